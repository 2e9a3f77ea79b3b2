/*
 * Shares one two-choice setting, built when the class loads from the option one and two labels
 * with the strings "1" and "2"; createDefaultSettings builds a separate new list on every call.
 */
package app.settings;

import app.core.StringIds;

public class SettingsFactory {
	
	public static final ChoiceList defaultSettings = createDefaultSettings();
	
	public static ChoiceList createDefaultSettings() {
		ChoiceSetting defaultSettings = new ChoiceSetting();
        defaultSettings.addIntKeyChoice(StringIds.optionOneLabel, "1");
        defaultSettings.addIntKeyChoice(StringIds.optionTwoLabel, "2");
        return defaultSettings;
	}
	
}
