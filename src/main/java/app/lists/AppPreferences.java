/*
 * Reads and writes keyboard, word-list and fetch settings in the shared preference store. Keys use
 * two prefixes: this.prefix for per-app keys, and PreferenceBase's default text for common keys.
 * initDefaults seeds font and keyboard sizes by screen type, uppercase, a keyboard layout chosen
 * from a language, the fetch count and the column count. addSettings exposes the same keys as
 * choice and toggle items. migrateSettings normalises stored values, and the getters parse the
 * stored strings with fallbacks.
 */
package app.lists;

import app.catalog.AppState;
import app.catalog.CategoryChecks;
import app.catalog.GameCatalog;
import app.catalog.LanguageManager;
import app.core.GlobalContext;
import app.core.StringIds;
import app.keyboard2.AppContext;
import app.keyboard2.KeyboardLayouts;
import app.keyboard2.LayoutData;
import app.settings.ChoiceSetting;
import app.settings.GameSettings;
import app.settings.PreferenceBase;
import app.settings.SettingsGroup;
import app.settings.SettingsValue;
import app.settings.ToggleSetting;
import dimension.DimensionIds;

public abstract class AppPreferences extends GameSettings {
	@Override
	public void initDefaults() {
		super.initDefaults();
		LanguageManager.getInstance().initDefaults();
		String language;
		// Runs only when no word font size is stored; every listed screen type gets keyboard size
		// "24", and other screen types write nothing.
		if (prefs.getString(PreferenceBase.getDefaultText()
				+ "preferences.wordFontSize", null) == null) {
			switch (GlobalContext.platform.getScreenMetrics().screenType) {
			case LARGE_TABLET:
				prefs.putString(this.prefix + "preferences.keyboardSize",
						"24");
				break;
			case SMALL_TABLET:
				prefs.putString(this.prefix + "preferences.keyboardSize",
						"24");
				break;
			case LARGE_PHONE:
				prefs.putString(this.prefix + "preferences.keyboardSize",
						"24");
				break;
			case SMALL_PHONE:
				prefs.putString(this.prefix + "preferences.keyboardSize",
						"24");
				break;
			default:
				break;
			}
		}

		// This block must stay after the keyboard-size block, because it writes wordFontSize, the
		// key that block tests.
		if (prefs.getString(PreferenceBase.getDefaultText()
				+ "preferences.wordFontSize", null) == null) {
			switch (GlobalContext.platform.getScreenMetrics().screenType) {
			case LARGE_TABLET:
				prefs.putString(PreferenceBase.defaultText
						+ "preferences.wordFontSize", "28");
				break;
			case SMALL_TABLET:
				prefs.putString(PreferenceBase.defaultText
						+ "preferences.wordFontSize", "22");
				break;
			case LARGE_PHONE:
				prefs.putString(PreferenceBase.defaultText
						+ "preferences.wordFontSize", "18");
				break;
			case SMALL_PHONE:
				prefs.putString(PreferenceBase.defaultText
						+ "preferences.wordFontSize", "18");
				break;
			default:
				break;
			}

			prefs.putBoolean(PreferenceBase.defaultText
					+ "preferences.keyboardUppercase", true);
			// The language comes from AppContext when logging is enabled, otherwise from the
			// platform language normalised by LanguageManager.
			if (AppState.isLoggingEnabled) {
				language = AppContext.getLanguage();
			} else {
				language = LanguageManager.getInstance()
						.normalizeLanguage(GlobalContext.platform.getLanguage());
			}

			if (language != null) {
				// Stores the language field of the layout KeyboardLayouts returns, not the raw
				// language string; a null language falls back to "en".
				LayoutData layout = KeyboardLayouts.forLanguage(language);
				prefs.putString(PreferenceBase.defaultText
						+ "preferences.keyboardType", layout.language);
			} else {
				prefs.putString(PreferenceBase.defaultText
						+ "preferences.keyboardType", "en");
			}
		}
		// Unlike the blocks above, the fetch count and column count are overwritten on every
		// initDefaults call: "500" for premium categories, else "50".
		prefs.putString(this.prefix
				+ "preferences.numberOfMatchesToFetch",
				CategoryChecks.isPremiumCategory(GameCatalog.getSelectedApp().categoryId) ? "500" : "50");
		prefs.putString(this.prefix + "preferences.numOfColumns", "3");
	}

	public void addSettings(SettingsGroup group) {
		ChoiceSetting fontSizes = new ChoiceSetting(GameSettings.FONT_SIZES);
		ChoiceSetting keyboardSizes = new ChoiceSetting(new int[]{10, 12, 14, 16, 18,
				20, 24, 28, 30, 32, 36, 40, 45, 50, 60});
		group.addItem(new SettingsValue(StringIds.wordFontSizeLabel, PreferenceBase
				.getDefaultText() + "preferences.wordFontSize", fontSizes));
		// Both fetch defaults, 50 and 500, appear among these choices.
		ChoiceSetting matchCounts = new ChoiceSetting(new int[]{25, 50, 100, 200, 500});
		group.addItem(new SettingsValue(DimensionIds.matchesToFetchLabel, this.prefix
				+ "preferences.numberOfMatchesToFetch", matchCounts));
		// The column count is stored as a 1-based number that getColumnMode maps onto SolverMode.
		group.addItem(new SettingsValue(DimensionIds.numOfColumnsLabel, this.prefix
				+ "preferences.numOfColumns", SolverMode.options));
		group.addItem(new SettingsValue(StringIds.keyboardSizeLabel, this.prefix
				+ "preferences.keyboardSize", keyboardSizes));
		group.addItem(new SettingsValue(StringIds.keyboardTypeLabel,
				PreferenceBase.defaultText + "preferences.keyboardType",
				app.settings.KeyboardLayouts.layouts));
		group.addItem(new SettingsValue(StringIds.keyboardUppercaseLabel,
				PreferenceBase.defaultText + "preferences.keyboardUppercase",
				new ToggleSetting()));
	}

	public int getKeyboardSize() {
		// Integer.parseInt throws NumberFormatException if the stored text is not a number.
		return Integer.parseInt(prefs.getString(this.prefix
				+ "preferences.keyboardSize", "24"));
	}

	public String getKeyboardType() {
		return prefs.getString(PreferenceBase.defaultText
				+ "preferences.keyboardType", "en");
	}

	public int getMatchLimit() {
		return Integer.parseInt(prefs.getString(this.prefix
				+ "preferences.numberOfMatchesToFetch", "50"));
	}

	public SolverMode getColumnMode() {
		int columns = Integer.parseInt(prefs.getString(this.prefix
				+ "preferences.numOfColumns", "1"));
		// The stored count is 1-based: "1" selects values()[0] and "3" selects values()[2]; a
		// number outside 1..values().length throws ArrayIndexOutOfBoundsException.
		return SolverMode.values()[columns - 1];
	}

	public int getWordFontSize() {
		String value = prefs.getString(PreferenceBase.getDefaultText()
				+ "preferences.wordFontSize", null);
		// When unset, the value is taken from listFontSize (default "20") and written back as
		// wordFontSize, so later calls read it directly.
		if (value == null) {
			value = prefs.getString(PreferenceBase.getDefaultText()
					+ "preferences.listFontSize", "20");
			prefs.setString(PreferenceBase.getDefaultText()
					+ "preferences.wordFontSize", value);
		}

		return Integer.parseInt(value);
	}

	public void migrateSettings() {
		String value = prefs.getString(PreferenceBase.defaultText
				+ "preferences.keyboardType", null);
		// A missing keyboard type sets "en" and uppercase on, and this branch commits at once.
		if (value == null) {
			prefs.putString(PreferenceBase.defaultText
					+ "preferences.keyboardType", "en");
			prefs.putBoolean(PreferenceBase.defaultText
					+ "preferences.keyboardUppercase", true);
			prefs.commit();
		}

		value = prefs.getString(this.prefix
				+ "preferences.keyboardSize", null);
		String size;
		// Ensures a size exists, so the read just below is non-null unless the store drops the
		// write.
		if (value == null) {
			size = "24";
			prefs.setString(this.prefix
					+ "preferences.keyboardSize", size);
		}

		value = prefs.getString(this.prefix
				+ "preferences.keyboardSize", null);
		if (value != null) {
			int parsed = Integer.parseInt(value);
			// Stored values below 10 are mapped to a keyboard font size.
			if (parsed < 10) {
				// Small stored codes become font sizes: 1 or less → "18", 2 → "24", 3 to 9 → "32";
				// values of 10 and up are left unchanged.
				if (parsed <= 1) {
					size = "18";
				} else if (parsed == 2) {
					size = "24";
				} else {
					size = "32";
				}

				prefs.setString(this.prefix
						+ "preferences.keyboardSize", size);
			}
		}

		value = prefs.getString(PreferenceBase.getDefaultText()
				+ "preferences.standardWordRank", null);
		// A rank of "10" is filled in only for category 1 and only when none is stored.
		if (value == null && GameCatalog.getSelectedApp().categoryId == 1) {
			prefs.setString(PreferenceBase.getDefaultText()
					+ "preferences.standardWordRank", "10");
		}

	}

	public boolean isUppercase() {
		// Uppercase is on unless it was stored as false.
		return prefs.getBoolean(PreferenceBase.defaultText
				+ "preferences.keyboardUppercase", true);
	}

	public AppPreferences(String name) {
		super(name);
	}
}
