/*
 * Immutable pair of a language code and where its dictionary is stored, persisted by
 * DictionaryInfoStore.
 */
package app.dictionary;

public class LanguageChoice {
	private String langCode;
	private StorageLocation location;

	public LanguageChoice(String langCode, StorageLocation location) {
		this.langCode = langCode;
		this.location = location;
	}

	public String getLangCode() { return langCode; }
	public StorageLocation getLocation() { return location; }
}
