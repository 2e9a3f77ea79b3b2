/*
 * Scrolling list that draws either plain words or dictionary entries, in one or two columns; each
 * item shows text plus an action button, and taps on those buttons become callbacks. Entries
 * appear as name-and-hint pairs in the TWOSTRING layout, or as single translated lines with a flag
 * or plain button when displayMode is 1; otherwise words are drawn with a word button. updateSizes
 * derives row heights from the preferred word font size, and setSize then lays out buttons, the
 * column split and text width limits, so setSize must run after updateSizes. drawRow and
 * onRowClicked place buttons with the same offsets, so hit tests match what was drawn.
 */
package app.lists;

import app.catalog.GameCatalog;
import app.core.ColorPalette;
import app.core.GlobalContext;
import app.core.StringIds;
import app.keyboard.TextFitter;
import app.keyboard2.AppContext;
import app.screen.BaseScreen;
import dimension.DimensionIds;
import ui.list.ScrollList;
import ui.widgets.Button;
import ui.widgets.Component;

import java.util.ArrayList;

import app.graphics.Alignment;
import app.graphics.Canvas2;
import app.graphics.Label;

public abstract class WordListView extends ScrollList {
	private AppPreferences prefs;
	private PuzzleController listener;
	private SavedPuzzleListener callback;
	private Label wordPaint;
	private Label defPaint;
	private Button wordButton;
	private Button flagButton;
	private Button plainButton;
	private Button moreButton;
	private ArrayList<WordCount> words;
	private ArrayList<DictionaryEntry> entries;
	private TextLayout displayType;
	private SolverMode smartMode;
	/**
	 * rowHeight is used for single-line rows and twoLineRowHeight for TWOSTRING rows; updateSizes
	 * sets both, and they stay zero until it runs.
	 */
	private int rowHeight;
	private int twoLineRowHeight;
	private int itemPadding;
	private int textHeight;
	/**
	 * wordOffsetX is the button's x from the start of a column, and it also bounds how wide the
	 * text may be.
	 */
	private int wordOffsetX;
	private int wordOffsetY;
	private int flagOffsetY;
	/**
	 * Half the width: the x offset of the second column and the centre of the divider.
	 */
	private int midX;
	private int maxWordWidth;
	private int maxEntryWidth;
	private int maxDefWidth;
	private boolean twoColumns;
	private boolean numbered;
	private boolean showAll;
	/**
	 * 1 selects flagged single-line entries; 2 with ONESTRING keeps the word button's width in
	 * setSize.
	 */
	private int displayMode;

	private void drawSingle(Canvas2 canvas, int index, int offsetY, int offsetX) {
		WordCount word = this.words.get(index);
		// The text size is reset for every row because fitText leaves any reduced size on this
		// shared paint.
		this.wordPaint.setTextSize(this.textHeight);
		String text = word.toString();
		int width = this.wordPaint.measureWidth(text);
		if (width > this.maxWordWidth) {
			// The cap is one below textHeight because the text is already too wide at textHeight;
			// fitText sets the size that drawText then uses.
			TextFitter.fitText(text, this.maxWordWidth, this.textHeight - 1, this.wordPaint);
		}

		// With centre alignment, y at half the row height centres the text vertically.
		canvas.drawText(text, this.posX + offsetX + this.itemPadding, offsetY + this.cachedRowHeight / 2, this.wordPaint);
		this.wordButton.setLocation(this.posX + offsetX + this.wordOffsetX, offsetY + this.wordOffsetY);
		this.wordButton.draw(canvas);
	}

	private void drawFlagged(Canvas2 canvas, int index, int offsetY, int offsetX) {
		DictionaryEntry entry = this.entries.get(index);
		this.wordPaint.setTextSize(this.textHeight);
		// The row shows the translation, while a tap on the plain button passes the entry's name.
		String text = entry.getTranslation();
		int width = this.wordPaint.measureWidth(text);
		if (width > this.maxWordWidth) {
			TextFitter.fitText(text, this.maxWordWidth, this.textHeight - 1, this.wordPaint);
		}

		canvas.drawText(text, this.posX + offsetX + this.itemPadding, offsetY + this.cachedRowHeight / 2, this.wordPaint);
		// Exact entries get the flag button and others the plain button; onRowClicked uses the same
		// split.
		if (entry.isExact()) {
			this.flagButton.setLocation(this.posX + offsetX + this.wordOffsetX, offsetY + this.wordOffsetY);
			this.flagButton.draw(canvas);
		} else {
			this.plainButton.setLocation(this.posX + offsetX + this.wordOffsetX, offsetY + this.wordOffsetY);
			this.plainButton.draw(canvas);
		}

	}

	private void drawPair(Canvas2 canvas, int index, int offsetY, int offsetX) {
		DictionaryEntry entry = this.entries.get(index);
		// Numbering is 1-based: index 0 draws as "1. name".
		String text = this.numbered ? Integer.toString(index + 1) + ". " + entry.getName() : entry.getName();
		this.wordPaint.setTextSize(this.textHeight);
		int width = this.wordPaint.measureWidth(text);
		int defWidth;
		if (width > this.maxEntryWidth) {
			defWidth = this.textHeight - 1;
			TextFitter.fitText(text, this.maxEntryWidth, defWidth, this.wordPaint);
		}

		// The name sits on the upper quarter line; the hint, in the blue paint and indented by two
		// paddings, sits on the three-quarter line.
		canvas.drawText(text, this.posX + this.itemPadding + offsetX, offsetY + this.cachedRowHeight / 4, this.wordPaint);
		this.defPaint.setTextSize(this.textHeight);
		defWidth = this.defPaint.measureWidth(entry.getHint());
		if (defWidth > this.maxDefWidth) {
			int size = this.textHeight - 1;
			TextFitter.fitText(entry.getHint(), this.maxDefWidth, size, this.defPaint);
		}

		canvas.drawText(entry.getHint(), this.posX + this.itemPadding * 2 + offsetX, offsetY + this.cachedRowHeight * 3 / 4, this.defPaint);
		// flagOffsetY centres the button vertically in the taller two-line row.
		this.flagButton.setLocation(this.posX + offsetX + this.wordOffsetX, offsetY + this.flagOffsetY);
		this.flagButton.draw(canvas);
	}

	private boolean shouldUseTwoColumns() {
		// Fewer than two items always give one column; a null list falls through to the mode
		// check.
		if (this.displayType == TextLayout.TWOSTRING && this.entries != null && this.entries.size() < 2) {
			return false;
		} else if (this.displayType == TextLayout.ONESTRING && this.words != null && this.words.size() < 2) {
			return false;
		} else {
			int pixels;
			if (this.smartMode == SolverMode.Smart) {
				// Two columns only if a sample description still fits at nearly full size in half the width.
				this.defPaint.setTextSize(this.textHeight);
				pixels = TextFitter.fitText("American Writer (1910-1988)", this.width / 2 - this.flagButton.getWidth() - this.itemPadding * 3, this.textHeight, this.defPaint);
				// The returned value is a font size; for example, textHeight 20 needs a fitted
				// size of at least 18, so a fitted 17 keeps one column.
				return pixels >= (int) ((double) this.textHeight * 0.9);
			} else {
				// Outside Smart mode, only Two gives two columns.
				return this.smartMode == SolverMode.Two;
			}
		}
	}

	@Override
	protected int getRowCount() {
		int count = 0;
		// Words are counted unless the layout is TWOSTRING or displayMode is 1, the same split
		// getItemTotal uses.
		if (this.displayType != TextLayout.TWOSTRING && this.displayMode != 1) {
			if (this.words != null) {
				if (this.twoColumns) {
					int size = this.words.size();
					// For example, 5 words in two columns make ceil(2.5) = 3 rows, and the last
					// row holds one item.
					count = (int) Math.ceil((double) size / 2.0);
				} else {
					count = this.words.size();
				}
			}

			return count;
		} else {
			if (this.entries != null) {
				boolean columns = this.twoColumns;
				int size = this.entries.size();
				int totalItems = columns ? (int) Math.ceil((double) size / 2.0) : size;
				// When showAll is off, one extra row is added for the more button; a null list
				// counts as zero rows.
				int extraItems = !this.showAll ? 1 : 0;
				count = totalItems + extraItems;
			}

			return count;
		}
	}

	@Override
	protected void drawRow(Canvas2 canvas, int index, int y) {
		int rowH = this.getRowHeight(index);
		// When showAll is off, the last row of an entry list shows the more button instead of an
		// item.
		if (!this.showAll && this.displayType != TextLayout.ONESTRING && index >= this.getRowCount() - 1) {
			this.moreButton.setLocation(this.posX + this.itemPadding, y + this.wordOffsetY);
			this.moreButton.draw(canvas);
		} else if (this.twoColumns) {
			if (this.displayType == TextLayout.TWOSTRING) {
				// Row index*2 fills the left column at offset 0.
				this.drawPair(canvas, index * 2, y, 0);
			} else if (this.displayMode == 1) {
				this.drawFlagged(canvas, index * 2, y, 0);
			} else {
				this.drawSingle(canvas, index * 2, y, 0);
			}

			// The divider is two units wide, centred on midX, and spans the full row height.
			int lineW = GlobalContext.platform.getScreenMetrics().toPixelsY(2);
			canvas.drawRect(this.midX - lineW / 2, y, lineW, rowH, this.dividerPaint);
			int secondIndex = index * 2 + 1;
			// With an odd item count, the last row has no right-hand item.
			if (secondIndex < this.getItemTotal()) {
				if (this.displayType == TextLayout.TWOSTRING) {
					this.drawPair(canvas, secondIndex, y, this.midX);
				} else if (this.displayMode == 1) {
					this.drawFlagged(canvas, secondIndex, y, this.midX);
				} else {
					this.drawSingle(canvas, secondIndex, y, this.midX);
				}
			}
		} else if (this.displayType == TextLayout.TWOSTRING) {
			this.drawPair(canvas, index, y, 0);
		} else if (this.displayMode == 1) {
			this.drawFlagged(canvas, index, y, 0);
		} else {
			this.drawSingle(canvas, index, y, 0);
		}

	}

	@Override
	public void onRowClicked(int row, int x, int y) {
		int count = this.getRowCount();
		if (!this.showAll && this.displayType != TextLayout.ONESTRING && row >= this.getRowCount() - 1) {
			// Button positions here leave out the row's y, so y is matched relative to the row
			// top, while x keeps posX as drawRow does.
			this.moreButton.setLocation(this.posX + this.itemPadding, this.wordOffsetY);
			if (this.moreButton.contains(x, y)) {
				this.onItemChanged();
			}
		} else if (row < count) {
			// Checks one column, or two in two-column mode; the index runs past the end only on
			// the last row of an odd count.
			for (int column = 0; column < (this.twoColumns ? 2 : 1); ++column) {
				int itemIndex;
				if (this.twoColumns) {
					itemIndex = row * 2 + column;
				} else {
					itemIndex = row;
				}

				if (itemIndex >= this.getItemTotal()) {
					break;
				}

				if (this.displayType == TextLayout.TWOSTRING) {
					this.flagButton.setLocation(this.posX + this.wordOffsetX + (column == 1 ? this.midX : 0), this.displayType == TextLayout.TWOSTRING ? this.flagOffsetY : this.wordOffsetY);
					if (this.flagButton.contains(x, y)) {
						DictionaryEntry entry = this.entries.get(itemIndex);
						// Starts a new puzzle from the entry's number, level and name, with the
						// selected app's language and the context language.
						this.listener.onNewPuzzle(GameCatalog.getSelectedApp().language, AppContext.getLanguage(), entry.getNumber(), entry.getLevel(), entry.getName());
						break;
					}
				} else if (this.displayMode == 1) {
					DictionaryEntry entry = this.entries.get(itemIndex);
					this.flagButton.setLocation(this.posX + this.wordOffsetX + (column == 1 ? this.midX : 0), this.displayType == TextLayout.TWOSTRING ? this.flagOffsetY : this.wordOffsetY);
					this.plainButton.setLocation(this.posX + this.wordOffsetX + (column == 1 ? this.midX : 0), this.displayType == TextLayout.TWOSTRING ? this.flagOffsetY : this.wordOffsetY);
					// Exact entries answer only on the flag button and other entries only on the
					// plain button, the same split drawFlagged draws.
					if (entry.isExact() && this.flagButton.contains(x, y)) {
						this.listener.onNewPuzzle(GameCatalog.getSelectedApp().language, AppContext.getLanguage(), entry.getNumber(), entry.getLevel(), entry.getName());
						break;
					}

					if (!entry.isExact() && this.plainButton.contains(x, y)) {
						// Spaces become underscores, e.g. "New York" → "New_York"; the parent must
						// be a BaseScreen for the cast below.
						String name = entry.getName().replace(" ", "_");
						this.callback.onItemSelected((BaseScreen) this.getParent(), name);
						break;
					}
				} else {
					this.wordButton.setLocation(this.posX + this.wordOffsetX + (column == 1 ? this.midX : 0), this.wordOffsetY);
					if (this.wordButton.contains(x, y)) {
						// Word taps go to the subclass through onWordSelected.
						this.onWordSelected(this.words.get(itemIndex));
						break;
					}
				}
			}
		}

	}

	/**
	 * Called when the more button is tapped; it does nothing here, so a subclass overrides it to
	 * load more.
	 */
	public void onItemChanged() {
	}

	@Override
	public int getRowHeight(int row) {
		// Every row in the list has the same height, chosen by the display type.
		return this.displayType == TextLayout.TWOSTRING ? this.twoLineRowHeight : this.rowHeight;
	}

	public final ArrayList<WordCount> getWords() {
		return this.words;
	}

	public final ArrayList<DictionaryEntry> getEntries() {
		return this.entries;
	}

	protected int getItemTotal() {
		// Must pick the same list as drawRow: entries for TWOSTRING or displayMode 1, words
		// otherwise. The chosen list must not be null.
		return this.displayType != TextLayout.TWOSTRING && this.displayMode != 1 ? this.words.size() : this.entries.size();
	}

	/**
	 * Receives the word whose word button was tapped.
	 */
	public abstract void onWordSelected(WordCount word);

	@Override
	public void setSize(int newWidth, int newHeight) {
		// shouldUseTwoColumns below reads this.width rather than newWidth, so the base call comes
		// first.
		super.setSize(newWidth, newHeight);
		// Each button is as wide as its label measured at half the row height; buttons are three
		// quarters of the row high.
		this.wordPaint.setTextSize(this.rowHeight / 2);
		int buttonWidth = this.wordPaint.measureWidth(GlobalContext.platform.getString(StringIds.wordButtonLabel));
		this.wordButton.setSize(buttonWidth, this.rowHeight * 3 / 4);
		this.wordPaint.setTextSize(this.twoLineRowHeight / 2);
		int flagWidth = this.wordPaint.measureWidth(GlobalContext.platform.getString(StringIds.flagButtonLabel));
		// In displayMode 1, entries use single-line rows, so the flag and plain buttons use
		// rowHeight.
		this.flagButton.setSize(flagWidth, (this.displayMode == 1 ? this.rowHeight : this.twoLineRowHeight) * 3 / 4);
		int plainWidth = this.wordPaint.measureWidth(GlobalContext.platform.getString(DimensionIds.plainButtonLabel));
		this.plainButton.setSize(plainWidth, (this.displayMode == 1 ? this.rowHeight : this.twoLineRowHeight) * 3 / 4);
		// Mode 1 uses the wider of flag and plain so either fits; ONESTRING with mode 2 keeps the
		// word button width; all other cases use the flag width.
		if (this.displayMode == 1) {
			buttonWidth = Math.max(flagWidth, plainWidth);
		} else if (this.displayMode != 2 || this.displayType != TextLayout.ONESTRING) {
			buttonWidth = flagWidth;
		}

		this.twoColumns = this.shouldUseTwoColumns();
		this.midX = newWidth / 2;
		// These offsets centre the buttons vertically, e.g. rowHeight 40 with a 30-pixel button
		// gives 5.
		this.wordOffsetY = (this.rowHeight - this.wordButton.getCurrentHeight()) / 2;
		this.flagOffsetY = (this.twoLineRowHeight - this.flagButton.getCurrentHeight()) / 2;
		// Example: width 600, button 100, padding 10 in two columns gives midX 300, wordOffsetX
		// 190, maxWordWidth 180, maxDefWidth 170; one column gives wordOffsetX 490.
		if (this.twoColumns) {
			this.wordOffsetX = this.midX - buttonWidth - this.itemPadding;
			this.maxWordWidth = this.wordOffsetX - this.itemPadding;
			this.maxEntryWidth = this.wordOffsetX - this.itemPadding;
			this.maxDefWidth = this.wordOffsetX - this.itemPadding * 2;
		} else {
			this.wordOffsetX = newWidth - buttonWidth - this.itemPadding;
			this.maxWordWidth = this.wordOffsetX - this.itemPadding;
			this.maxEntryWidth = this.wordOffsetX - this.itemPadding;
			this.maxDefWidth = this.wordOffsetX - this.itemPadding * 2;
		}

		// The more button spans the full width minus padding on both sides.
		this.moreButton.setSize(newWidth - this.itemPadding * 2, this.cachedRowHeight * 3 / 4);
		super.setSize(newWidth, newHeight);
	}

	public final void setDisplayType(TextLayout displayType) {
		this.displayType = displayType;
		// Only the base sizing runs again; twoColumns and the offsets are not recomputed until
		// this class's setSize is called.
		super.setSize(this.width, this.height);
	}

	public final void setWords(ArrayList<WordCount> words) {
		// Only the reference is stored; the column choice is updated on the next setSize.
		this.words = words;
	}

	public final void setEntries(ArrayList<DictionaryEntry> entries) {
		this.entries = entries;
	}

	public void updateSizes() {
		int fontSize = this.prefs.getWordFontSize();
		// For example, a font size of 20 gives toPixelsX(40) for rowHeight and toPixelsX(50) for
		// twoLineRowHeight.
		this.rowHeight = GlobalContext.platform.getScreenMetrics().toPixelsX(fontSize * 2);
		this.twoLineRowHeight = GlobalContext.platform.getScreenMetrics().toPixelsX((int) ((double) fontSize * 2.5));
		// rowHeight / 2 is integer division before Math.ceil, so an odd height rounds down, e.g.
		// 45 → 22.
		this.textHeight = (int) Math.ceil(this.rowHeight / 2);
	}

	public final void setSmartMode(SolverMode smartMode) {
		this.smartMode = smartMode;
	}

	public final void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
		// The width is measured at whatever text size wordPaint last had.
		int flagWidth = this.wordPaint.measureWidth(GlobalContext.platform.getString(StringIds.flagButtonLabel));
		if (displayMode == 1) {
			this.flagButton.setSize(flagWidth, this.rowHeight * 3 / 4);
		} else {
			this.flagButton.setSize(flagWidth, this.twoLineRowHeight * 3 / 4);
		}

	}

	/**
	 * Row heights stay zero until updateSizes runs; the column mode comes from the stored
	 * preference, and showAll starts on, so no more row appears.
	 */
	public WordListView(Component parent, AppPreferences prefs, PuzzleController listener, SavedPuzzleListener callback) {
		super(parent);
		this.twoColumns = false;
		this.displayType = TextLayout.ONESTRING;
		this.showAll = true;
		this.prefs = prefs;
		this.listener = listener;
		this.callback = callback;
		this.wordPaint = GlobalContext.platform.createLabel();
		this.wordPaint.setVerticalAlignment(Alignment.CENTER);
		this.wordPaint.setColor(ColorPalette.colorBlack);
		this.defPaint = GlobalContext.platform.createLabel();
		this.defPaint.setVerticalAlignment(Alignment.CENTER);
		this.defPaint.setColor(ColorPalette.colorBlue);
		this.wordButton = new Button(this, StringIds.wordButtonLabel);
		this.wordButton.setCornerStyle(ui.widgets.CornerStyle.EDGED);
		this.wordButton.setBackgroundColor(ColorPalette.colorYellow);
		this.flagButton = new Button(this, StringIds.flagButtonLabel);
		this.flagButton.setCornerStyle(ui.widgets.CornerStyle.EDGED);
		this.flagButton.setBackgroundColor(ColorPalette.colorYellow);
		this.plainButton = new Button(this, DimensionIds.plainButtonLabel);
		this.plainButton.setCornerStyle(ui.widgets.CornerStyle.EDGED);
		this.plainButton.setBackgroundColor(ColorPalette.colorYellow);
		this.moreButton = new Button(this, DimensionIds.moreButtonLabel);
		this.itemPadding = GlobalContext.platform.getScreenMetrics().toPixelsX(8);
		this.smartMode = prefs.getColumnMode();
	}
}
