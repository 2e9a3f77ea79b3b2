/*
 * Shows the choices of one setting as a scrolling popup list and writes a tapped choice back into
 * that setting. openSettingsList builds the popup and setModel binds the held value and its
 * ChoiceList. onSizeChanged then fixes columns, indent, tick and icon sizes before measureItems
 * fills the per-item line flags, split lines and text sizes. drawRow reads those arrays for each
 * row, and getRowHeight reads them for plain rows, so measuring must happen after every width or
 * column change and before drawing. onRowClicked maps a tap to an item index and stores it on the
 * held value.
 */
package app.shop;

import app.catalog.GameCatalog;
import app.core.ColorPalette;
import app.core.GlobalContext;
import app.core.ScreenMetrics;
import app.keyboard.TextFitter;
import app.screen.AdRequestHelper;
import app.screen.BaseScreen;
import app.screen.TitledInputScreen;
import app.settings.ChangeListener;
import app.settings.ChoiceList;
import app.settings.ColorChoices;
import app.settings.FontChoices;
import app.settings.MultiSelectSetting;
import app.settings.PackSettingsList;
import app.settings.SettingsValue;
import app.settings.SummaryType;
import ui.list.ScrollList;
import java.util.HashMap;
import app.graphics.Alignment;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.DrawStyle;
import app.graphics.FontStyle;
import app.graphics.Image;
import app.graphics.Label;
import ui.widgets.Component;

/**
 * List of choices for one setting, drawn in one or more columns. Each row shows an optional tick,
 * an optional icon and a label that is either single-line or split into two lines. itemWidths
 * holds text sizes, not pixel widths: drawRow passes them to setTextSize.
 */
public class SettingsListView extends ScrollList {
	/**
	 * Per item: 1 means the label is drawn on one line and 2 means it is drawn as
	 * firstLines/secondLines; items shrunk by the fit-whole-text path stay 0, which getRowHeight
	 * treats like a two-line row.
	 */
	private int[] singleLineFlags;
	private int[] itemWidths;
	private boolean hasIcon;
	private int indent;
	private Label textPaint;
	private SettingsValue selectionHolder;
	/**
	 * Text sizes taken from largeRowHeight, for example 70 px gives 45 for one-line labels and 38
	 * for two-line labels.
	 */
	private int largeTextWidth;
    private int smallTextWidth;
    private String[] firstLines;
    private String[] secondLines;
    private int largeRowHeight;
    private int smallRowHeight;
	/**
	 * Item index of the single selection, or -1 for multi-select lists, which keep their checked
	 * state in the model.
	 */
	private int selectedIndex;

	private ChoiceList model;
	private boolean showTicks = true;
	private int tickMaxSize;
	private Image tickOnImage;
	private Image tickOffImage;
	private Label selectedTextPaint;
	private int iconSize;
	private int iconPadding;
	private Label strokePaint;
	private Label fillPaint;
	private int columns = 1;
	/**
	 * Pack images keyed by file name; an entry is replaced when the cached image's size no longer
	 * matches the cell.
	 */
	private HashMap<String, Image> bitmapCache = new HashMap<String, Image>();

	public SettingsListView(Component container) {
		super(container);
		ScreenMetrics metrics = GlobalContext.platform.getScreenMetrics();
		// Heights are in screen units converted with toPixelsY; the two-line row height is the
		// taller one so that both lines fit.
		largeRowHeight = metrics.toPixelsY(metrics.screenType == ScreenMetrics.ScreenType.LARGE_TABLET ? 50 : 35);
		smallRowHeight = metrics.toPixelsY(metrics.screenType == ScreenMetrics.ScreenType.LARGE_TABLET ? 85 : 65);
		largeTextWidth = (int) (largeRowHeight * 0.65);
		smallTextWidth = (int) (largeRowHeight * 0.55);
		textPaint = GlobalContext.platform.createLabel();
		textPaint.setColor(ColorPalette.colorBlack);
		textPaint.setFontStyle(FontStyle.BOLD);
		textPaint.setTextSize(largeTextWidth);
		textPaint.setAlignment(Alignment.LEFT);
		textPaint.setVerticalAlignment(Alignment.CENTER);
		selectedTextPaint = GlobalContext.platform.createLabel();
		selectedTextPaint.setColor(ColorPalette.colorBlue);
		strokePaint = GlobalContext.platform.createLabel();
		strokePaint.setStyle(DrawStyle.STROKE);
		strokePaint.setStrokeWidth(2);
		fillPaint = GlobalContext.platform.createLabel();
		fillPaint.setStyle(DrawStyle.FILL);
	}
	
	private void measureItems() {
		int itemCount = model.getItemCount();
		singleLineFlags = new int[itemCount];
		firstLines = new String[itemCount];
		secondLines = new String[itemCount];
		itemWidths = new int[itemCount];
		// These models shrink an overlong label rather than splitting it.
		boolean fitWholeText = (model instanceof ColorChoices || model instanceof PackSettingsList || model instanceof FontChoices);
		// All items are measured against the height of row 0, the same base that onSizeChanged
		// uses for the tick size.
		int h = getRowHeight(0);
		int iconWidth = (int) Math.round(iconSize * model.getScale());
		int checkSize = Math.min(tickMaxSize, (int) (h * 0.8));
		// Text space left in one column, e.g. width 600, 2 columns, indent 15, row height 50,
		// tickMaxSize 30: 300 - 30 - (30 + 5*2) = 230 px.
		int maxTextWidth = width / columns - indent * 2 - (showTicks ? checkSize + (int) (h * 0.1) * 2 : 0) - (hasIcon ? iconWidth + iconPadding * 2 : 0);
		for (int i = 0; i < itemCount; i++) {
			String item = model.getItemLabel(i);
			
			if (model instanceof FontChoices) {
				String name = ((FontChoices)model).getValueAt(i);
				// Font choices are measured in their own face so that the width matches what
				// drawRow paints.
				textPaint.setFontFace(name);
			}
			textPaint.setTextSize(largeTextWidth);
			int w = textPaint.measureWidth(item);
			// A single-character label counts as fitting even when it is wider.
			boolean fits = w <= maxTextWidth || item.length() == 1;
			if (fits) {
				itemWidths[i] = largeTextWidth;
				singleLineFlags[i] = 1;
			} else if (fitWholeText)
				itemWidths[i] = TextFitter.fitText(item, maxTextWidth, largeTextWidth, textPaint);
			else {
				// Break at the last space; failing that, just after the last slash, so the slash
				// stays on the first line.
				int spaceIndex = item.lastIndexOf(" ");
				if (spaceIndex == -1 && item.indexOf("/") != -1)
					spaceIndex = item.lastIndexOf("/") + 1;
				// A label with no break point that overflows by less than 30% (under 299 px for
				// 230) is shrunk onto one line instead of split.
				if (spaceIndex == -1 && w < (int) (maxTextWidth * 1.3)) {
					itemWidths[i] = TextFitter.fitText(item, maxTextWidth, largeTextWidth, textPaint);
					singleLineFlags[i] = 1;
				} else {
					singleLineFlags[i] = 2;
					if (spaceIndex == -1) {
						// For an unbroken label, the break is searched near the middle, e.g.
						// position 5 for 9 characters.
						int mid = (int)Math.ceil(item.length() / 2.0);
						spaceIndex = GameCatalog.session.findWordBreak(item, mid);
					}
					firstLines[i] = item.substring(0, spaceIndex).trim();
					secondLines[i] = item.substring(spaceIndex).trim();
					// Both lines start at the small size; the second fit starts from the size the
					// first line settled on, so one size is shared by the pair.
					int textWidth = smallTextWidth;
					textPaint.setTextSize(textWidth);
					int w1 = textPaint.measureWidth(firstLines[i]);
					if (w1 > maxTextWidth)
						textWidth = TextFitter.fitText(firstLines[i], maxTextWidth, textWidth, textPaint);
					w1 = textPaint.measureWidth(secondLines[i]);
					if (w1 > maxTextWidth)
						textWidth = TextFitter.fitText(secondLines[i], maxTextWidth, textWidth, textPaint);
					itemWidths[i] = textWidth;
				}
			}
		}
	}

	/**
	 * The list is added to the popup and bound to its value before the title and parent screen are
	 * set; the popup is switched in last.
	 */
	public static void openSettingsList(SettingsValue selectionHolder, BaseScreen screen) {
	    AdRequestHelper.instance.setOverlay(null);
		TitledInputScreen popup = new TitledInputScreen("SettingsList", null);
		SettingsListView settingsList = new SettingsListView(popup);
		popup.setContent(settingsList);
		settingsList.setModel(selectionHolder);
		popup.setTitleSize(selectionHolder.getDisplayId());
		popup.setParentScreen(screen);
		settingsList.setScreen(screen);
		AdRequestHelper.instance.switchScreen(popup);
	}
	
	/**
	 * Pack lists always stay at the top. Otherwise, with 5 visible rows the limit becomes 5, and a
	 * selection on row 8 scrolls to 8 - 2 = 6 so that it sits mid-view; rows already visible cause
	 * no scroll.
	 */
	private void scrollToSelection() {
		int visibleCount = getVisibleRows() + 1;
		int row;
		if (selectionHolder.getType() instanceof PackSettingsList)
			row = 0;
		else if (selectedIndex != -1)
			row = selectedIndex / columns;
		else
			row = -1;
		if (row != -1 && row >= --visibleCount)
			scrollTo(row - (visibleCount / 2));
	}

	@Override
	public int getRowCount() {
		// Rounds up so a partly filled last row is kept, e.g. 7 items in 3 columns give 3 rows.
		return columns == 1 ? model.getItemCount() : (int)Math.ceil(model.getItemCount() / (double)columns);
	}

	@Override
	public void updateLayout() {
		// Items are measured first because row heights used by the base layout depend on the
		// flags.
		measureItems();
		super.updateLayout();
	}

	/**
	 * index is a row; the column branches turn it into item n = index * columns + x, while colour
	 * and font lists treat it as the item itself.
	 */
	@Override
	public void drawRow(Canvas2 g, int index, int y) {
		int h = getRowHeight(index);
		if (model instanceof ColorChoices) {
			Color color = ((ColorChoices)model).getColorAt(index);
			fillPaint.setColor(color);
			g.fillRect(posX, y, width, h, fillPaint);
		} else if (model instanceof PackSettingsList) {
			int xOffset = 0;
			for (int x = 0; x < columns; x++) {
				int n = index * columns + x;
				if (n >= model.getItemCount() || n >= itemWidths.length)
					break;
				SummaryType type = ((PackSettingsList)model).getTypeAt(n);
				Object param = ((PackSettingsList)model).getValueAt(n);
				// Each cell gets an equal share of the width left after the gaps between columns.
				int elemWidth = (width - itemSpacing * (columns - 1)) / columns;
				if (type == SummaryType.GENERIC_COLOR) {
					fillPaint.setColor((Color)param);
					g.fillRect(posX + xOffset, y, elemWidth, h, fillPaint);
				} else if (type == SummaryType.BITMAP_NAME) {
					String name = (String)param;
					// Images without "full" in the name are square and drawn twice side by side
					boolean pixelFill = !name.contains("full");
					int w = pixelFill ? h : elemWidth;
					Image bmp = bitmapCache.get(name);
					// Reloads when the cell size changed since the image was cached.
					if (bmp == null || bmp.getWidth() != w || bmp.getHeight() != h) {
						bmp = GlobalContext.platform.loadImage(name, w, h);
						bitmapCache.put(name, bmp);
					}
					g.drawImage(bmp, posX + xOffset, y);
					if (pixelFill)
						g.drawImage(bmp, posX + xOffset + w, y);
				}
				xOffset += elemWidth + itemSpacing;
			}
		} else if (model instanceof FontChoices) {
			String name = ((FontChoices)model).getValueAt(index);
			String item = ((FontChoices)model).getItemLabel(index);
			// The font selection is read from the model on every draw instead of from
			// selectedIndex.
			boolean selected = ((FontChoices)model).getSelectedIndex(selectionHolder.getKey()) == index;
			textPaint.setColor(selected ? ColorPalette.colorBlue : ColorPalette.colorBlack);
			textPaint.setFontFace(name);
			textPaint.setTextSize(itemWidths[index]);
			g.drawText(item, posX + indent, y + h / 2, textPaint);
		} else {
			int xOffset = 0;
			for (int x = 0; x < columns; x++) {
				int n = index * columns + x;
				if (n >= model.getItemCount() || n >= itemWidths.length)
					break;
				// Multi-select lists ask the model whether item n is checked; single-select lists
				// compare with the stored index.
				boolean selected = model instanceof MultiSelectSetting ? ((MultiSelectSetting) selectionHolder.getType()).isChecked(n) : selectedIndex == n;
				if (showTicks) {
					int checkSize = Math.min(tickMaxSize, (int) (h * 0.8));
					int sourcePadding = (int) (h * 0.1);
					xOffset += sourcePadding;
					g.drawImage(
							selected ? tickOnImage : tickOffImage,
							posX + xOffset,
							y + (int)((h - checkSize) * 0.4));
					xOffset += checkSize + sourcePadding;
				}
				if (hasIcon) {
					int normalIconWidth = (int) Math.round(iconSize * model.getScale());
					Image icon = model.createStyle(n, normalIconWidth, iconSize);
					g.drawImage(icon, posX + xOffset + iconPadding, y + iconPadding);
					xOffset += normalIconWidth + iconPadding * 2;
				}

				textPaint.setColor(selected ? ColorPalette.colorBlue : ColorPalette.colorBlack);
				textPaint.setTextSize(itemWidths[n]);
				if (singleLineFlags[n] == 1)
					g.drawText(model.getItemLabel(n), posX + indent + xOffset, y + h / 2, textPaint);
				else {
					// Two lines are placed around the middle, 0.85 of the text size apart: h 65
					// and size 36 give a gap of 30, with lines at y + 17 and y + 47.
					int textHeight = (int) (itemWidths[n] * 0.85);
					int startHeight = (h - textHeight) / 2;
					int endHeight = (textHeight + h) / 2;
					g.drawText(firstLines[n], posX + indent + xOffset, y + startHeight, textPaint);
					g.drawText(secondLines[n], posX + indent + xOffset,
							y + startHeight + (endHeight - startHeight),
							textPaint);
				}
				// Jumps to the start of the next column, so the space taken by tick and icon does
				// not carry over: with width 600 and 2 columns, the second column starts at 300.
				xOffset = width / columns * (x + 1);
			}
		}
	}

	@Override
	public void onRowClicked(int index, int x, int y) {
		// The tap position picks the column: x - posX = 450 in width 600 with 3 columns gives
		// 2.25, so column 2; on row 4 that is item 14.
		if (columns > 1)
			index = index * columns + (int)(((double)(x - posX)) / width * columns);
		// Taps on the empty cells of a partly filled last row are ignored.
		if (index >= model.getItemCount())
			return;
		selectionHolder.setValue(index);
		// The popup returns to its parent screen only for single-select lists whose model reports
		// not enabled; otherwise it stays open for more picks.
		if (!(model instanceof MultiSelectSetting || model.isEnabled())) {
            AdRequestHelper.instance.switchScreen(getScreen());
        }
	}

    @Override
    public void notifyItemAction() {
        // Passes the change to the model's secondary listener when one is set.
        ChangeListener source = model.getSecondaryListener();
        if (source != null)
            source.onChanged(model);
    }

    @Override
	public int getRowHeight(int index) {
		// Pack cells are wider than tall: width 600 with spacing 9 and 2 columns gives 591 / 3 =
		// 197 px; one column uses the full width.
		if (model instanceof PackSettingsList) {
			int vSpacing = width - itemSpacing * (columns - 1);
			return vSpacing / (int)(columns * 1.5);
		} else if (hasIcon) {
			return (int) Math.round(largeRowHeight * model.getSpacing());
		} else
			return index < singleLineFlags.length && singleLineFlags[index] == 1 ? largeRowHeight : smallRowHeight;
	}

	public void clearBitmapCache() {
		bitmapCache.clear();
	}

	/**
	 * Must run before onSizeChanged, which reads the model for columns, spacing and measuring.
	 */
	public void setModel(SettingsValue value) {
		selectionHolder = value;
		model = (ChoiceList) value.getType();
		// Multi-select lists load the saved picks and show ticks; single-select lists mark only
		// the selected label's colour.
		if (value.getType() instanceof MultiSelectSetting) {
			((MultiSelectSetting)model).loadSelection(value.getKey());
			selectedIndex = -1;
			showTicks = true;
		} else {
			selectedIndex = model.getSelectedIndex(value.getKey());
			showTicks = false;
		}
		// Searchable models draw an icon in each row and use no indent.
		hasIcon = model.isSearchable();
		if (hasIcon)
			indent = 0;
	}

	/**
	 * Order matters: columns, indent and icon and tick sizes are set before measuring, tick images
	 * are sized from the measured first row, and the scroll position is reset and restored only
	 * after the base class has the new size.
	 */
	@Override
	public void onSizeChanged(int w, int h) {
		width = w;
		ScreenMetrics metrics = GlobalContext.platform.getScreenMetrics();
		itemSpacing = metrics.toPixelsX(1);
		if (model instanceof PackSettingsList)
		    itemSpacing *= 3;
        // Column count comes from the model, choosing its primary or secondary count by the
        // helper's finished state.
        if (AdRequestHelper.instance.isFinished())
            columns = model.getPrimaryCount();
        else
            columns = model.getSecondaryCount();
        // The indent is 15 units but never more than a twentieth of the width.
        indent = hasIcon ? 0 : Math.min(metrics.toPixelsY(15), w / 20);
		tickMaxSize = metrics.toPixelsY(metrics.isTablet() ? 45 : 30);
		iconSize = (int) Math.round(largeRowHeight * model.getSpacing() * 0.8);
		iconPadding = metrics.toPixelsY(4);
		measureItems();
		updateLayout();
		scrollOffset = 0;
		if (showTicks) {
			int checkSize = Math.min(tickMaxSize, (int)(getRowHeight(0) * 0.8));
			// Tick images are reloaded only when the check size changed.
			if (tickOnImage == null || tickOnImage.getWidth() != checkSize) {
				tickOnImage = GlobalContext.platform.loadImage("base/tick_on.png", checkSize, checkSize);
				tickOffImage = GlobalContext.platform.loadImage("base/tick_off.png", checkSize, checkSize);
			}
		}
		super.onSizeChanged(w, h);
		scrollToSelection();
		if (model instanceof PackSettingsList) {
			rowBackground.setColor(ColorPalette.colorWhite);
		} else
			rowBackground.setColor(GameCatalog.locked ? ColorPalette.colorLightGray : ColorPalette.colorBlack);
	}
}
