/*
 * Renders a settings tree as a scrolling list and handles taps on its rows. setSettings flattens
 * groups into header and value rows, getRowHeight sizes them by screen class, and drawRow paints
 * each one according to its setting type. onRowClicked opens a nested settings page or a choice
 * list (with a filter box for filterable choices), flips a toggle, or notifies the item's menu.
 * setSize computes the position of the shared clear button, which drawRow paints and onRowClicked
 * hit-tests.
 */
package app.shop;

import java.util.ArrayList;

import app.core.ColorPalette;
import app.core.GlobalContext;
import app.core.ScreenMetrics;
import app.core.StringIds;
import app.catalog.AppState;
import app.catalog.TextUtils2;
import app.keyboard.ArrowDrawer;
import app.layout.LayoutPanel;
import app.screen.AdRequestHelper;
import app.screen.BaseScreen;
import app.screen.TitledInputScreen;
import app.settings.ChoiceList;
import app.settings.ColorChoices;
import app.settings.FilterableChoices;
import app.settings.PackSettingsList;
import app.settings.PreferenceBase;
import app.settings.PreferenceManager;
import app.settings.SettingItem;
import app.settings.SettingsGroup;
import app.settings.SettingsValue;
import app.settings.SummaryType;
import app.settings.ToggleSetting;
import app.settings.TypedSummary;
import keyboard.KeyboardRouter;
import app.graphics.Alignment;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.DrawStyle;
import app.graphics.FontStyle;
import app.graphics.Image;
import app.graphics.Label;
import ui.list.ScrollList;
import ui.widgets.Button;
import ui.widgets.Component;
import ui.widgets.TextInputWidget;
import ui.widgets.TextListener;

/** Settings list screen controller and renderer. */
public class SettingsPage extends ScrollList {
	/**
	 * Flattened rows in display order: a SettingsGroup header for each titled group, followed by
	 * its SettingsValue items.
	 */
	private ArrayList<Object> items = new ArrayList<>();
	private Label rowBar, outlinePaint, fillPaint;
	private app.settings.SettingsPage settings;
	/**
	 * Only one image is cached, keyed by size alone; clearBitmap forces the next draw to reload
	 * it.
	 */
	private Image bitmapCache;
	private int textMargin;
	private int gap;
	private int padding;
	private Label textPaint;
	private Label checkPaint;
	/**
	 * One clear-value button is shared by every filterable choice row and is moved to each row
	 * before it is drawn.
	 */
	private Button toggle;
	/**
	 * Row-relative button position, computed in setSize.
	 */
	private int switchX;
	private int switchY;

	public SettingsPage(Component p) {
		// Uses the extra view of the current game context as the settings source.
		this(p, AdRequestHelper.instance.getGameContext().getExtraView());
	}

	public SettingsPage(Component p, PreferenceBase pref) {
		this(p, pref.getExtraView());
	}

	public SettingsPage(Component parent, app.settings.SettingsPage settings) {
		super(parent);
		textMargin = GlobalContext.platform.getScreenMetrics().toPixelsY(5);
		gap = GlobalContext.platform.getScreenMetrics().toPixelsY(3);
		padding = GlobalContext.platform.getScreenMetrics().toPixelsY(15);
		rowBar = GlobalContext.platform.createLabel();
		rowBar.setColor(ColorPalette.colorLightBlue);
		textPaint = GlobalContext.platform.createLabel();
		textPaint.setAlignment(Alignment.LEFT);
		textPaint.setVerticalAlignment(Alignment.CENTER);
		textPaint.setFontStyle(FontStyle.BOLD);
		checkPaint = GlobalContext.platform.createLabel();
		checkPaint.setColor(ColorPalette.colorGreen);
		outlinePaint = GlobalContext.platform.createLabel();
		outlinePaint.setStyle(DrawStyle.STROKE);
		outlinePaint.setColor(ColorPalette.colorBlack);
		fillPaint = GlobalContext.platform.createLabel();
		fillPaint.setStyle(DrawStyle.FILL);
		toggle = new Button(this, StringIds.clearValueButton);
		toggle.setTextColor(ColorPalette.colorGreen);
		toggle.setCompact(true);
		setSettings(settings);
	}

	/** @see ScrollList#getRowCount() */
	public int getRowCount() {
		return items.size();
	}


	/** @see ScrollList#drawRow(Canvas2, int, int) */
	public void drawRow(Canvas2 g, int k, int y) {
		String string, s;
		Object item = items.get(k);

		int h = getRowHeight(k);
		if (item instanceof SettingsGroup) {
			// Header rows are a light-blue bar with the group title at 65% of the row height; a
			// title id of 0 draws an empty string.
			g.drawRect(posX, y, width, h, rowBar);
			int id = ((SettingsGroup)item).getTitleId();
			string = (id == 0 ? "" : GlobalContext.platform.getString(id));
			textPaint.setColor(ColorPalette.colorBlack);
			textPaint.setTextSize((int) (h * .65));
			g.drawText(string, posX + textMargin, y + h / 2, textPaint);
		} else {
			SettingsValue sv = (SettingsValue) item;
			TypedSummary s0;
			boolean isBitmap = false;
			if (sv.getType() instanceof PackSettingsList) {
				s0 = ((PackSettingsList) sv.getType()).findByKey(sv.getKey());
				if (s0 != null && s0.getType() == SummaryType.BITMAP_NAME)
					isBitmap = true; 
			}
			s = GlobalContext.platform.getString(sv.getDisplayId());
			// The title uses the top 60% of the row: for a 50-pixel row, textHeight is 30 and the
			// font size is 19.
			int textHeight = (int) (h * 0.6);
			int iconWidth = 0, iconHeight = 0, textLength = 0;
			int textSize = (int)(textHeight * 0.65);
			textPaint.setTextSize(textSize);
			textPaint.setColor(ColorPalette.colorBlack);
			if (! (sv.getType() instanceof ToggleSetting) && !isBitmap)
				g.drawText(s, posX + padding, y + textHeight / 2, textPaint);
			else {
				// Toggle and bitmap rows reserve room on the right, so their title may need two
				// lines.
				int maxWidth = (int)(h * 0.8);
				int textWidth = width;
				if (isBitmap) {
					iconHeight = (int) (h * 0.9);
					iconWidth = (int)(iconHeight * 1.7);
					// For a 50-pixel row the icon is 45 high and 76 wide; if half the row width
					// fits the icon, the title gets the rest after padding and gap, otherwise it
					// gets half the width.
					textWidth = width / 2 >= iconWidth ? width - padding - gap - iconWidth : width / 2;
				} else {
					textWidth = textWidth - padding - gap - maxWidth;
				}
				textLength = textPaint.measureWidth(s);
				// Only a title containing a space is split; a title without one is drawn on a
				// single line even if it overflows.
				if (textLength > textWidth && s.contains(" ")) {
					String[] parts = TextUtils2.splitLabel(s);
					textPaint.setTextSize(textSize);
					// draw two lines
					g.drawText(parts[0], posX + padding, y + h / 2 - textSize / 2, textPaint);
					g.drawText(parts[1], posX + padding, y + h / 2 + textSize / 2, textPaint);
					// textLength becomes the wider of the two lines so that the bitmap is placed
					// after it.
					textLength = Math.max(textPaint.measureWidth(parts[0]),
							textPaint.measureWidth(parts[1]));
				} else {
					g.drawText(s, posX + padding, y + textHeight / 2, textPaint);
				}
			}
			int offset = h / 20;
			// Space left under the title for the value swatch: 50 - 30 - 2 = 18 pixels for a
			// 50-pixel row.
			int space = h - textHeight - offset;
			if (sv.getType() instanceof ColorChoices) {
				Color fill = ((ColorChoices) sv.getType()).getSelectedColor(sv.getKey());
				fillPaint.setColor(fill);
				g.drawRect(posX + padding, y + textHeight, width / 2, space, fillPaint);
			} else if (sv.getType() instanceof PackSettingsList) {
				s0 = ((PackSettingsList) sv.getType()).findByKey(sv.getKey());
				if (s0 != null) {
					if (s0.getType() == SummaryType.GENERIC_COLOR) {
						fillPaint.setColor((Color) s0.getValue());
						g.drawRect(posX + padding, y + textHeight, width / 2, space, fillPaint);
					} else if (s0.getType() == SummaryType.BITMAP_NAME) {
						// The icon shrinks when the title leaves less room than the icon's full
						// width.
						iconWidth = Math.min(iconWidth, width - padding * 2 - gap - textLength);
						// The image is reloaded only when the wanted size differs from the cached
						// one.
						if (bitmapCache == null || bitmapCache.getWidth() != iconWidth || bitmapCache.getHeight() != iconHeight)
							bitmapCache = GlobalContext.platform.loadImage((String) s0.getValue(), iconWidth, iconHeight); 
						offset = (h - iconHeight) / 2;
						g.drawImage(bitmapCache, posX + textLength + padding * 2, y + offset);						
					}
				}
			} else if (sv.getType() instanceof ChoiceList) {
				textPaint.setColor(ColorPalette.colorBlue);
				textPaint.setTextSize((int) ((h - textHeight) * 0.65));
				s = sv.getText();
				// Choice values are drawn in blue below the title, at 1.3 times the title band
				// height.
				g.drawText(s, posX + padding, y + (int)(textHeight * 1.3), textPaint);
				if (sv.getType() instanceof FilterableChoices
						&& sv.getValue() != 0) {
					// The clear button is shown only for a filterable choice with a nonzero value,
					// offset into this row.
					toggle.setLocation(posX + switchX, y + switchY);
					toggle.draw(g);
				}
			} else if (sv.getType() instanceof SettingItem) {
				textPaint.setColor(ColorPalette.colorBlue);
				SettingItem to = (SettingItem) sv.getType();
				textPaint.setTextSize((int)((double) (h - textHeight) * to.getScale()));
				s = to.getTitle();
				g.drawText(s, posX + padding, y + (int)(textHeight * 1.3), textPaint);
			} else if (sv.getType() instanceof ToggleSetting) {
				ToggleSetting checkItem = (ToggleSetting) sv.getType();
				// The check box is a square 80% of the row height, inset 10% from the row top: 40
				// and 5 pixels for a 50-pixel row.
				offset = (int)(h * 0.8);
				int right = posX + width - offset - gap;
				int inset = (int)(h * 0.1);
				int top = y + inset;
				g.drawRect(right, top, offset, offset, outlinePaint);
				// The stored preference wins; the item's own checked state is only the default.
				if (PreferenceManager.getInstance().getDefaultPrefs().getBoolean(sv.getKey(), checkItem.isChecked())) {
					int m = h / 2;
					int gap = (int)(0.5 * h);
					// The check mark is drawn only when checked, sized to half the row height.
					ArrowDrawer.drawArrow(g, posX + width - m, y + m + (int)(0.3 * gap), gap, inset, false, checkPaint);
				}
			}
		}
	}

	@Override
	public void onRowClicked(int row, int x, int y) {
		String s;
		boolean rowObj;
		Object item = items.get(row);
		if (item instanceof SettingsGroup) {
			int id = ((SettingsGroup)item).getTitleId();
			s = (id == 0 ? "" : GlobalContext.platform.getString(id));
		} else {
			s = GlobalContext.platform.getString(((SettingsValue)item).getDisplayId());
		}
		// Logs the title of the tapped row.
		System.out.println("Selected settings: " + s);
		rowObj = item instanceof SettingsValue;
		if (rowObj) {
			SettingsValue sv = (SettingsValue) item;
			if (sv.getType() instanceof app.settings.SettingsPage) {
				// A nested settings page opens as a new screen holding another SettingsPage, whose
				// parent is this list's screen.
				TitledInputScreen optionsPage = new TitledInputScreen("Settings", null);
				SettingsPage list  = new SettingsPage(this);
				list.setSettings((app.settings.SettingsPage)sv.getType());
				optionsPage.setContent(list);
				optionsPage.setTitleSize(sv.getDisplayId());
				optionsPage.setParentScreen(getScreen());
				list.setScreen(optionsPage);
				AdRequestHelper.instance.switchScreen(optionsPage);
			} else if (sv.getType() instanceof ChoiceList) {
				if (sv.getType() instanceof FilterableChoices
						&& sv.getValue() != 0) {
					// The button is placed at row-relative coordinates for the hit test, unlike
					// drawRow, which adds posX and the row top.
					toggle.setLocation(switchX, switchY);
					if (toggle.contains(x, y)) {
						// A tap on the clear button resets the value to 0 and returns without
						// opening the choice list.
						sv.setValue(0);
						return;
					}
				}
				TitledInputScreen settingsPage = new TitledInputScreen("SettingsList", null);
				SettingsListView list = new SettingsListView(settingsPage);
				// Filterable choices get their filter reset and a text field above the list, so
				// earlier filter text does not carry over; other choices show the list alone.
				if (sv.getType() instanceof FilterableChoices) {
					((FilterableChoices)sv.getType()).resetFilter();
					KeyboardRouter kb = settingsPage.createKeyboard(null);
					TextInputWidget filter = new TextInputWidget(settingsPage, kb);
					filter.setTouchable(true);
					filter.setTextListener(new TextListener() {
						
						// Each edit reapplies the filter, lays out the list again and redraws.
						@Override
						public void onTextChanged(String text, boolean pressedOK) {
							((FilterableChoices)sv.getType()).applyFilter(text);
							list.updateLayout();
							AdRequestHelper.instance.beginTransition();
							}
					});
					LayoutPanel co = new LayoutPanel(settingsPage, true);
					// The filter field sits above the list in a vertical layout.
					co.addChild(filter, 40, 2);
					co.addChild(list, 100, 1);
					settingsPage.setContent(co);
				} else {
					settingsPage.setContent(list);
				}
				list.setModel(sv);
				settingsPage.setTitleSize(sv.getDisplayId());
				BaseScreen parentScreen = getScreen();
				settingsPage.setParentScreen(parentScreen);
				// The list's screen is set to this page's screen, not to the new choice screen.
				list.setScreen(parentScreen);
				AdRequestHelper.instance.switchScreen(settingsPage);
			} else if (sv.getType() instanceof ToggleSetting) {
				((ToggleSetting)sv.getType()).toggle(sv.getKey());
				// Flips the stored value and starts a redraw so the check mark updates.
				AdRequestHelper.instance.beginTransition();
			} else if (sv.getType().getMenu() != null) {
				sv.getType().getMenu().onChanged(sv.getType());
			}
		} else {
			// Header rows do nothing but trigger a redraw.
			AdRequestHelper.instance.beginTransition();
		}
	}

	/** @see ScrollList#getRowHeight(int) */
	public int getRowHeight(int row) {
		int h, h2;
		ScreenMetrics metrics;
		
		metrics = GlobalContext.platform.getScreenMetrics();
		// Base height is 80, 60 or 50 units for large tablets, small tablets or other screens;
		// headers get half, e.g. 25 units on a phone, before conversion to pixels.
		h = metrics.screenType == ScreenMetrics.ScreenType.LARGE_TABLET ?
				80 :
					metrics.screenType == ScreenMetrics.ScreenType.SMALL_TABLET ? 60 : 50;
		h2 = items.get(row) instanceof SettingsGroup ? h / 2 : h;
		return metrics.toPixelsX(h2);
	}

	public void clearBitmap() {
		bitmapCache = null; 
	}
	/** Rebuild the settings item list from settings groups. */
	public void reloadSettings() {
		setSettings(settings);
	}
	/** Populate the list with settings groups and items. */
	public void setSettings(app.settings.SettingsPage settings) {
		this.settings = settings;
		items.clear();
		for (SettingsGroup group : settings.getGroups()) {
			// A group with title id 0 gets no header row, but its items are still listed.
			if (group.getTitleId() != 0)
				items.add(group);
			for (SettingsValue item : group.getItems())
				items.add(item);
		}
		updateLayout();
	}

	/** @see Component#setSize(int, int) */
	public void setSize(int width, int height) {
		super.setSize(width, height);
		// Rebuilds the rows on every resize, so changes in the settings model appear after a
		// layout pass.
		reloadSettings();
		if (AppState.isLoggingEnabled) {
			// Spacing is recomputed from the current screen metrics only when logging is enabled.
			textMargin = GlobalContext.platform.getScreenMetrics().toPixelsY(5);
			gap = GlobalContext.platform.getScreenMetrics().toPixelsY(3);
			padding = GlobalContext.platform.getScreenMetrics().toPixelsY(15);
			updateLayout();
		}
		// The clear button is 75% of row 1's (or the only row's) height and centred in it, e.g. 50
		// gives 37, with a top offset of 6.
		if (items.isEmpty())
			return;
		int height2 = getRowHeight(Math.min(1, items.size() - 1));
		int h = (int)(height2 * 0.75);
		toggle.setHeight(h);
		toggle.layoutLabel();
		// The button sits 5 units in from the right edge of the list.
		switchX = width - toggle.getWidth() - GlobalContext.platform.getScreenMetrics().toPixelsX(5);
		switchY = (height2 - h ) / 2;
	}
}
