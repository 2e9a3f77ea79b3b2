/*
 * Catalog entry for an app: sizes[i] is the expected archive length in bytes for langCodes[i].
 */
package app.dictionary;

public class DictionaryData {
	public String name;
	public String[] langCodes;
	public int[] sizes;
	
	public DictionaryData(String name, String[] langCodes, int[] sizes) {
		this.name = name;
		this.langCodes = langCodes;
		this.sizes = sizes;
	}
}
