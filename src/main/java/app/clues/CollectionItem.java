package app.clues;

import app.dictionary.Dictionary;
import java.util.ArrayList;

/**
 * An album: its artists (flag bits 6-7 give how many, each a uint24 reference).
 */
public class CollectionItem extends BaseDescriptionBuilder {
    private int[] artistRefs;

    @Override
    public void readFields(Dictionary dictionary, int offset) {
        super.readFields(dictionary, offset);
        artistRefs = new int[flags >> 6 & 3];
        for (int i = 0; i < artistRefs.length; i++) {
            artistRefs[i] = readUint24();
        }
    }

    public int[] getArtistRefs() {
        return artistRefs;
    }

    /**
     * "album released by" one of the artists, or the plain description.
     */
    @Override
    public String render(Dictionary dictionary, ClueContext ctx) {
        ArrayList<int[]> parts = new ArrayList<int[]>();
        int[] codes = null;
        if (artistRefs.length > 0) {
            parts.add(artistRefs);
            codes = new int[] { 28 };
        }
        return generateText(this, dictionary, 34, codes, parts, ctx);
    }

    /**
     * An artist of the album "made the album".
     */
    @Override
    public int priorityFor(Clue clue, int slot, ClueContext ctx) {
        for (int ref : artistRefs) {
            if (ref == slot) {
                return 54;
            }
        }
        return 0;
    }
}
