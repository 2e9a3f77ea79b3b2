package dictionary;

import app.dictionary.Dictionary;
import app.index.store.IndexLine;

import java.util.ArrayList;

/**
 * Finds the words of the index spelled like a text; record names are such words.
 */
public class Lookup {

    /**
     * The ids of the words with exactly these letters; none for an empty text or one longer than
     * the longest words (20 letters).
     */
    public static ArrayList<Integer> findIds(Dictionary dictionary, byte[] text) {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        int length = text.length;
        if (length == 0 || length > 20) {
            return ids;
        }
        IndexLine line = dictionary.getIndexHolder().getSections()[length];
        for (int row = 0; row < line.count; row++) {
            boolean same = true;
            for (int i = 0; i < length && same; i++) {
                same = line.data[row * length + i] == text[i];
            }
            if (same) {
                ids.add(line.startId + row);
            }
        }
        return ids;
    }
}
