package app.economy;

import app.settings.GameSettings;
import app.settings.MultiSelectSetting;
import app.settings.SettingsValue;

/**
 * The genres of the puzzles, numbered 1 to 22: the setting that picks them and their text.
 */
public class ItemFactory {

    public static final int GENRE_COUNT = 22;

    /**
     * The genre choice, kept under the settings' "preferences.selectedGenres" (read back by
     * GameSettings.getSelectedGenres). The first argument does not change it.
     */
    public static SettingsValue createItem(boolean fromSettings, int textId, GameSettings settings) {
        MultiSelectSetting genres = new MultiSelectSetting();
        genres.setMaxChecked(GENRE_COUNT);
        for (int i = 1; i <= GENRE_COUNT; i++) {
            genres.addItemWithText(0, Integer.toString(i), describeItem(i));
        }
        return new SettingsValue(textId, settings.getPrefix() + "preferences.selectedGenres", genres);
    }

    /**
     * The genres have no names of their own, so a genre reads as its number.
     */
    public static String describeItem(int genre) {
        return Integer.toString(genre);
    }
}
