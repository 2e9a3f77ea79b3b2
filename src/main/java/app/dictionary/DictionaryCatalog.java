package app.dictionary;

import java.util.HashMap;

/**
 * The dictionaries each app can download, by app code, with the byte size of each file. A
 * downloaded file whose length differs from its size by more than 2 bytes is rejected.
 */
public class DictionaryCatalog {
	public static final HashMap<String, DictionaryData> dataByAppCode = new HashMap<String, DictionaryData>();

	static {
		String[] crosswordApps = { "AC", "CC", "CH", "CW", "UC" };
		for (String code : crosswordApps) {
			dataByAppCode.put(code, new DictionaryData(code, new String[] { "en" }, new int[] { 902774 }));
		}
		// The crossword help's French and the US crossword's other languages, built in too
		// (ArchiveBuilder writes them).
		dataByAppCode.put("CH", new DictionaryData("CH", new String[] { "en", "fr" }, new int[] { 902774, 359250 }));
		dataByAppCode.put("UC", new DictionaryData("UC", new String[] { "en", "fr", "de", "nl" },
				new int[] { 902774, 359250, 385329, 404147 }));
	}
}
