/*
 * Singleton that saves and restores the user's dictionary LanguageChoice in the "DictionaryInfo"
 * preference store. The choice is kept as a language code and a StorageLocation ordinal, under
 * keys prefixed by PreferenceBase.getDefaultText().
 */
package app.dictionary;

import app.settings.PreferenceBase;
import app.settings.PreferenceManager;
import app.settings.PreferenceStore;

public class DictionaryInfoStore {
	private static DictionaryInfoStore instance;
	private PreferenceStore prefs;

	private DictionaryInfoStore() {
		PreferenceManager pm = PreferenceManager.getInstance();
		prefs = pm.getPrefs("DictionaryInfo");
	}
	
	public static DictionaryInfoStore getInstance() {
		if (instance == null) {
			instance = new DictionaryInfoStore();
		}
		return instance;
	}

	/**
	 * Returns null when no language was saved. A missing location defaults to SDCard. The stored
	 * ordinal indexes StorageLocation.values(), so reordering that enum changes what saved values
	 * mean.
	 */
	public LanguageChoice loadChoice() {
		String langCode;
		int location;

		langCode = prefs.getString(PreferenceBase.getDefaultText() + "langCode", null);

		if (langCode == null) {
			return null;
		}

		StorageLocation choices[] = StorageLocation.values();
		location = prefs.getInt(PreferenceBase.getDefaultText() + "location", StorageLocation.SDCard.ordinal());
		return new LanguageChoice(langCode, choices[location]);
	}

	public void saveChoice(LanguageChoice choice) {
		prefs.setString(PreferenceBase.getDefaultText() +  "langCode", choice.getLangCode());
		prefs.putInt(PreferenceBase.getDefaultText() +  "location", choice.getLocation().ordinal());
		prefs.commit();
	}
}
