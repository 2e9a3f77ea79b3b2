package dictionary;

import app.dictionary.Dictionary;
import app.index.store.IndexLine;

import java.util.ArrayList;

/**
 * Finds the ids of the dictionary words spelled exactly like a text, for the clue search.
 */
public class Lookup {

    /**
     * The ids of the words of text's length whose letters equal text, in word order; none when no
     * section holds words that long.
     */
    public static ArrayList<Integer> findIds(Dictionary dictionary, byte[] text) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        IndexLine[] sections = dictionary.getIndexHolder().getSections();
        if (text.length == 0 || text.length >= sections.length || sections[text.length] == null) {
            return ids;
        }
        IndexLine section = sections[text.length];
        for (int line = 0; line < section.count; line++) {
            int start = line * text.length;
            int k = 0;
            while (k < text.length && section.data[start + k] == text[k]) {
                k++;
            }
            if (k == text.length) {
                ids.add(section.startId + line);
            }
        }
        return ids;
    }
}
