/*
 * Stores fixed-length byte words in sections of IndexLine rows and derives two things from them: a
 * 16-bit hash per row, and a shuffled list of rows per word length that pass level, hash and flag
 * filters. Rows of section n are n bytes each, laid end to end, so the row with id r starts at
 * byte (r - startId) * n. setSections must run first. buildHashes fills each section's hashes.
 * buildRowLists reads those hashes and the minLevels that WordIndex2.computeLevels writes, so it
 * must run after both.
 */
package app.index.store;

import app.dictionary.Dictionary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Bloques de datos relativos a indexación
 **/
public final class BlockStore {

    /**
     * A single zero-length array shared by every word length that has no surviving rows.
     */
    private static final int[] emptyBlock = new int[0];

    /**
     * The loops here read sections at indices 1 to 20, both as rows of that length and as id
     * blocks chosen by blockOf.
     */
    private IndexLine[] sections;
    /**
     * rowLists and listB hold one array per word length from 2 to 20, in that order, so length wl
     * sits at position wl - 2. listB holds the same rows as byte offsets into section.data.
     */
    private ArrayList<int[]> rowLists = new ArrayList<int[]>();
    private ArrayList<int[]> listB = new ArrayList<int[]>();
    /**
     * The generator is unseeded, so the column order differs between runs.
     */
    private Random random = new Random();
    HashMap<Integer,byte[]> cache = new HashMap<Integer,byte[]>();
    /**
     * Holds the positions of surviving rows; it is regrown when a section has more rows than it
     * can hold.
     */
    private int[] scratch = new int[10000];

    /**
     * For size 5 and startId 100, id 103 is copied from byte 15 of that section's data.
     */
    public void copyBlock(byte[] buffer, int off, int size, int idx) {
        IndexLine section = sections[size];
        System.arraycopy(section.data, (idx - section.startId) * size, buffer, off, size);
    }

    public void buildHashes() {
        if (sections == null) return;
        // Each row gets a polynomial hash with multiplier 31 over its signed bytes, seeded with a
        // fixed constant and cut to the low 16 bits. k runs across the whole data array, so row j
        // covers bytes j*i to j*i+i-1.
        for (int i = 1; i <= 20; i++) {
            IndexLine section = sections[i];
            // The array has one more slot than there are rows, and that last slot stays zero.
            short[] hashList = new short[section.count + 1];
            int k = 0;
            for (int j = 0; j < section.count; j++) {
                long code = 1125899906842597L;
                int endIdx = k + i;
                for (; k < endIdx; k++) {
                    code = code * 31 + (section.data[k]);
                }
                hashList[j] = (short) (int) (code & 0xFFFFL);
            }
            section.hashes = hashList;
        }
    }

    // Precomputes viable word lists for each letter count
    public void buildRowLists(Dictionary dict, int levelCap, int variant, boolean[] ignored) { 
        rowLists.clear(); listB.clear();
        // The value is 0 when the dictionary is unsupported, and otherwise 1 or 2, depending on
        // whether the collator accepts variant as a level. Rows whose flag equals this value are
        // dropped, as are rows flagged 10.
        int acceptsAccents = dict.isSupported() ? (dict.getCollator().isValidLevel(variant) ? 1 : 2) : 0;
        for (int wl = 2; wl <= 20; wl++) {
            IndexLine section = sections[wl];
            byte[] lev = section.minLevels;
            byte[] flags = section.flags;
            short[] subHashlist = section.hashes;
            int sectionLength = section.count;
            if (sectionLength > scratch.length) {
                scratch = new int[sectionLength + 1];
            }
            int k = 0;
            for (int psn = 0; psn < sectionLength; psn++) {
                // ignored is indexed by the unsigned 16-bit hash, so it needs 65536 entries.
                // minLevels and hashes must already be built.
                if (lev[psn] > levelCap || (ignored[subHashlist[psn] & 0xFFFF])) continue;
                if (flags != null) {
                    int flag = flags[psn];
                    if (flag == acceptsAccents || flag == 10) {
                        continue;
                    }
                }
                scratch[k++] = psn;
            }
            if (k == 0) {
                rowLists.add(emptyBlock);
                listB.add(emptyBlock);
                continue;
            }
            int[] subIndices = new int[k];
            int[] subOffsets = new int[k];
            // Survivors are laid out as subSize interleaved columns of span rows each. For
            // example, k = 10 gives subSize 3, span 3 and surplus 1.
            int subSize = Math.max((int) Math.sqrt(k), 1);
            int span = k / subSize;
            int surplus = k - subSize * span;
            int[] shuffled = new int[subSize];
            ArrayList<Integer> pool = new ArrayList<Integer>();
            for (int i = 0; i < subSize; i++) {
                pool.add(i);
            }
            // Drawing subSize column numbers without replacement gives a random permutation of
            // them.
            for (int i = 0; i < subSize; i++) {
                int idx = random.nextInt(pool.size());
                shuffled[i] = pool.get(idx);
                pool.remove(idx);
            }
            // Shuffle lines
            int alt = 0;
            // Column shuffled[i] takes the next span survivors in order, at positions shuffled[i],
            // shuffled[i]+subSize, and so on. With k = 10 and shuffled = {2,0,1}, survivors 0, 1
            // and 2 land at positions 2, 5 and 8.
            for (int i = 0; i < subSize; i++) {
                for (int j = 0; j < span; j++) {
                    int pos = j * subSize + shuffled[i];
                    subOffsets[pos] = (subIndices[pos] = scratch[alt++]) * wl;
                }
            }
            // Survivors past subSize*span keep their own positions at the end.
            for (int i = k - surplus; i < k; i++) {
                subOffsets[i] = (subIndices[i] = scratch[i]) * wl;
            }

            rowLists.add(subIndices); 
            listB.add(subOffsets);
        }
    }

    /**
     * Returns a new wl-byte array holding the row for wordId.
     */
    public byte[] readBlock(int wl, int wordId) {
        IndexLine section = sections[wl];
        byte[] result = new byte[wl];
        System.arraycopy(section.data, (wordId - section.startId) * wl, result, 0, wl);
        return result;
    }

    /**
     * After this, buildHashes returns without work, while the other methods that index sections
     * need setSections again.
     */
    public void clear() {
        sections = null;
    }

	/**
	 * Returns the live list of byte-offset arrays that buildRowLists fills, not a new list.
	 */
	public final ArrayList<int[]> getRowListsCopy() {
		return listB;
	}

	public final ArrayList<int[]> getRowLists() {
		return rowLists;
	}

    /**
     * Ids 0 to 99999 map to 1 and ids 100000 to 199999 map to 2. For example, 250000 gives 3.
     */
    public int blockOf(int thingIndex) {
        return thingIndex / 100000 + 1;
    }

    public IndexLine[] getSections() {
        return sections;
    }

    public void setSections(IndexLine[] sections) {
        this.sections = sections;
    }
}
