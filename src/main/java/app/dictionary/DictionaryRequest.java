/*
 * Mutable state of one dictionary download: the language, the host index being tried (raised by
 * fetchDictionary after each failure) and a builtIn flag. The dictionary field is only stored and
 * returned.
 */
package app.dictionary;

public class DictionaryRequest {
	private int site;
	private boolean builtIn;
	private String langCode;
	private Dictionary dictionary;

	public DictionaryRequest(String langCode, int site, boolean builtIn) {
		this.langCode = langCode;
		this.site = site;
		this.builtIn = builtIn;
	}

	public boolean isBuiltIn() {
		return builtIn;
	}

	public Dictionary getDictionary() {
		return dictionary;
	}

	public String getLangCode() {
		return langCode;
	}

	public int getSite() {
		return site;
	}

	public void setDictionary(Dictionary dictionary) {
		this.dictionary = dictionary;
	}

	public void setSite(int site) {
		this.site = site;
	}
}
