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
		// The US crossword's other languages are downloaded; no such file is at hand, so their
		// sizes are not known.
		dataByAppCode.put("UC", new DictionaryData("UC", new String[] { "en", "fr", "de", "nl" }, new int[] { 902774, 0, 0, 0 }));
	}
}
