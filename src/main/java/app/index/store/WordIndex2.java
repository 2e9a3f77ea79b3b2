/*
 * Keeps per-word arrays loaded through the setters and turns them into an inverted index and
 * per-word levels over BlockStore sections. buildIndex counts and then places each word number
 * under every section line that its id, or its provider word-store entry, points to, producing
 * offsets and items per line. computeLevels derives a level per word for a variant, lets two group
 * tables override it, and writes each line's minimum level into minLevels. collectEntries,
 * searchBlocks and BlockStore.buildRowLists read those results, so buildIndex and computeLevels
 * must run before them. Ids from 2000000 up resolve to length-prefixed UTF-8 strings in
 * stringBytes.
 */
package app.index.store;

import app.arrow.Candidate;
import app.arrow.Selector;
import app.bytes.ShortHash;
import app.catalog.CategoryChecks;
import app.catalog.GameCatalog;
import app.clues.Clue;
import app.clues.GroupEntry;
import app.clues.NameResolver;
import app.clues.SubItem;
import app.dictionary.Dictionary;
import app.lists.DictionaryEntry;
import app.lists.SearchCriteria;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Índice de palabras: niveles, bloques de índice y pistas asociadas
 **/
public class WordIndex2 {

    public static double[] ratesA = new double[] { 0.04, 0.03, 0.05, 0.09, 0.09, 0.1, 0.1, 0.15, 0.15, 0.2 };

    public static double[] ratesB = new double[] { 0.04, 0.03, 0.03, 0.05, 0.05, 0.05, 0.5, 0.1, 0.1, 0.5 };

    public static double[] ratesC = new double[] { 0.04, 0.04, 0.1, 0.12, 0.15, 0.15, 0.15, 0.15, 0.15, 0.15 };

    /**
     * computeLevels selects these tables by id. Each item is an int[] of word numbers that take
     * the item's position as their level. The primary table is applied after the secondary one, so
     * it wins.
     */
    private WordGroup[] primaryTables;
    private WordGroup[] secondaryTables;

    /**
     * This array runs parallel to tableFlags: restoreFlags writes tableFlags[i] to
     * levelBytes[tableOrder[i]].
     */
    private int[] tableOrder;

    private byte[] tableFlags;

    private int sectionCount;
    private int wordCount;
    private int variant;

    private int[] rowOffsets;
    private byte[] rowData;

    private int[] indexOffsets;

    private int[] stringOffsets;
    private byte[] stringBytes;

    private int[] classIndices;
    private int[] classTargets;
    private short[] shortValues;
    private byte[] keyBytes;
    private byte[] scoreBytes;
    private byte[] levelBytes;
    private int[] wordBlockIds;
    private short[] wordShorts;
    private byte[] flagBytes;
    private byte[] ruleBytes;

    /**
     * initLevels builds this map, and it is indexed by wordShorts values.
     */
    private int[] levelMap;
    /**
     * Holds the per-word result of computeLevels; index 0 is not used.
     */
    private byte[] levels;
    private int[] wordVariants;

    /**
     * Starts at -1, so without caching the first call runs for any variant other than -1.
     */
    private int lastVariant = -1;

    /**
     * Holds levels per variant and is used only when useCache is true.
     */
    private HashMap<Integer,byte[]> cache = new HashMap<Integer,byte[]>();
    private BlockStore store;

    private WordIndex provider;

    /**
     * Set once from GameCatalog.loaded at construction; a later change to that flag has no effect
     * here.
     */
    private boolean useCache;

    public WordIndex2(BlockStore store, WordIndex provider) {
        this.store = store;
        this.provider = provider;
        useCache = GameCatalog.loaded;
    }

    /**
     * A criterion of -1 is switched off. Mode 2 clues are checked against maxLength by genre code
     * and against minWords by country code. Mode 3 clues are checked against minLength by kind
     * code. Other modes are never excluded.
     */
    private boolean isExcluded(Clue clue, SearchCriteria criteria) {
        if (clue.getMode() == 2 && 
            criteria.maxLength != -1 && clue.getGenreCode() != criteria.maxLength) {
            return true;            
        }
        if (clue.getMode() == 2 && 
                criteria.minWords != -1 && clue.getCountryId() != criteria.minWords) {
            return true;            
        }
        if (clue.getMode() == 3 && 
                criteria.minLength != -1 && clue.getKindCode() != criteria.minLength) {
            return true;            
        }
        return false;
    }

    private void initLevels(Dictionary dict, int variant) {
        // levelMap[i] starts as i for every dictionary entry, and then a few indices are
        // redirected. getEntryCount() must be at least 190, and at least 283 for variants 76 and
        // 64, or the fixed writes go out of bounds.
        levelMap = new int[dict.getEntryCount() + 1];
        for (int i = 1; i < levelMap.length; i++) levelMap[i] = i;
        // Índices que comparten nivel
        levelMap[12] = 4;
        levelMap[43] = 4;
        levelMap[190] = 4;
        levelMap[128] = 4;
        // In computeLevels, an entry that maps to the current variant selects the high nibble.
        // With variant 64, the wordShorts values 283, 76 and 64 all do so.
        if (variant == 76 || variant == 64) {
            levelMap[283] = variant;
            levelMap[76] = variant;
            levelMap[64] = variant;
        }
        if (variant == 3 || variant == 26) {
            levelMap[42] = variant;            
        }
    }

    /**
     * Reúne las entradas de un índice con el peso indicado
     */
    public ArrayList<DictionaryEntry> collectEntries(Dictionary dict, int thingIndex, int level, boolean matchFirstLetter, SearchCriteria criteria) {
        ArrayList<DictionaryEntry> result = new ArrayList<DictionaryEntry>();
        NameResolver resolver = new NameResolver(dict);
        // With matchFirstLetter, only the entry for thingIndex itself is returned. Its summary is
        // filled only when its weight is not 1, and SubItem clues also carry their two labels.
        if (matchFirstLetter) {
            Clue clue = getRecord(dict, thingIndex);
            boolean needSummary = (Clue.weightOf(keyBytes[clue.getThingIndex()]) != 1);
            if (needSummary) {
                clue.setSummaryFrom(dict, resolver);
            }
            DictionaryEntry item = new DictionaryEntry(clue.getThingIndex(), clue.getMode(), clue.getName(), clue.getSummary(), 
                    clue.getQualifiedName(), clue.isVisible());
            result.add(item);
            if (clue instanceof SubItem) {
                SubItem sclue= (SubItem) clue;
                item.setLabels(sclue.getFirstLabel(), sclue.getSecondLabel());
            }
            return result;
        }
        // Otherwise, the words that buildIndex listed under the thingIndex line are scanned; begin
        // and end bound that line's slice of section.items.
        int blockIdx = store.blockOf(thingIndex);
        IndexLine section = store.getSections()[blockIdx];
        int line = thingIndex - section.startId;
        int begin = section.offsets[line];
        int end = section.offsets[line + 1];
        // At level 1, slot 0 is seeded with the plain resolved string so that a later set(0) has a
        // slot to replace.
        if (level == 1) {
            result.add(new DictionaryEntry(thingIndex, dict.resolveString(thingIndex, true)));
        }
        boolean hasFilter = criteria.isFiltered();
        // Premium categories need the levels for GameCatalog.sortOrder, and the dictionary loads
        // them when the cache lacks them.
        boolean reordered = CategoryChecks.isPremiumCategory(GameCatalog.getCurrentApp().categoryId);
        byte[] reorderedLevels = null;
        if (reordered) {
            if (getCachedLevels(GameCatalog.sortOrder) == null) {
                dict.loadEntry(GameCatalog.sortOrder);
            }
            reorderedLevels = getCachedLevels(GameCatalog.sortOrder);
        }
        for (int idx = begin; idx < end; idx++) {
            int ti = section.items[idx];
            boolean fromBin = wordBlockIds[ti] >= 6000000;
            Clue clue = getRecord(dict, ti);
            byte levelValue = keyBytes[clue.getThingIndex()];
            // Only words whose keyBytes weight equals the requested level go on.
            if (Clue.weightOf(levelValue) != level) {
                continue;
            }
            // Words beyond the end of that level array are kept.
            if (reordered && ti < reorderedLevels.length && reorderedLevels[ti] > 7) {
                // Omitir entradas con valor de orden mayor que 7
                continue;
            }
            if (hasFilter && isExcluded(clue, criteria)) {
                continue;
            }
            DictionaryEntry item = new DictionaryEntry(clue.getThingIndex(), clue.getMode(), clue.getName(), clue.getSummary(), 
                    clue.getQualifiedName(), clue.isVisible());
            // At level 1, each word not from a provider store replaces slot 0, so the last such
            // word wins; provider-store words are appended.
            if (!fromBin && level == 1) {
                result.set(0, item);
            }
            else {
                result.add(item);
                // Other levels get a hint from the clue's summary. Level 2 casts to SubItem, so
                // every level-2 clue reached here must be one.
                if (level != 1) {
                    clue.setSummaryFrom(dict, resolver);
                    item.setHint(clue.getSummary());
                    // Captions
                    if (level == 2) {
                        SubItem sclue= (SubItem) clue;
                        item.setLabels(sclue.getFirstLabel(), sclue.getSecondLabel());
                    }
                }
            }
        }
        // Sorting uses DictionaryEntry's own ordering, so the final order, including where the
        // level-1 entry lands, comes from that comparison and not from scan order.
        Collections.sort(result);
        return result;
    }


    public short getShort(int index) {
        // Ids below 5000000 are offsets into stringBytes after subtracting 2000000, and higher ids
        // go through stringOffsets. Either way the result is the ShortHash of the string's bytes.
        return (index < 5000000) ? getShortValue(index) : getLongString(index);
    }

    public String getString(int index) {
        // Uses the same id split as getShort but decodes the text.
        return index < 5000000 ? getText(index) : getLongText(index);
    }

    /**
     * With newStyle, index names a word-store entry whose listed ids are checked. The result is
     * false as soon as one id's flag equals level, and true otherwise, including for an empty
     * entry or an unsupported dictionary, which has no flags. Without newStyle, only the flag of
     * index itself is compared.
     */
    public boolean hasNoMatch(int index, byte level, boolean newStyle) {
        if (newStyle) {
            // The provider store is picked by id block: index 150000 reads store 2, at entry
            // 150000 - startIndex.
            int blockIdx = index / 100000 + 1;
            WordStore wordStore = provider.getStores()[blockIdx];
            int[] offsets = wordStore.entryStarts;
            int startIdx = offsets[index - wordStore.startIndex];
            int entryCount = offsets[index - wordStore.startIndex + 1] - startIdx;
            int[] items = wordStore.hashes;
            for (int i = 0; i < entryCount; i++) {
                int thingIndex = items[startIdx+i];
                // Ids outside 0 to 1999999 have no section line and are skipped.
                if (thingIndex < 0 || 
                        thingIndex >= 2000000) {
                    continue;
                }
                int blockNumber = store.blockOf(thingIndex);
                IndexLine section = store.getSections()[blockNumber];
                if (section.flags != null && section.flags[thingIndex - section.startId] == level) {
                    return false;
                }                
            }

            return true;
        }
        int blockNumber = store.blockOf(index);
        IndexLine section = store.getSections()[blockNumber];
        return section.flags == null || section.flags[index - section.startId] != level;
    }

    public void restoreFlags() {
        // Writes each saved flag back to its word's slot in levelBytes; tableFlags must be at
        // least as long as tableOrder.
        for (int i = 0; i < tableOrder.length; i++) {
            levelBytes[tableOrder[i]] = tableFlags[i];
        }
    }

    public void clearBuffers() {
        // After this, getRecord, collectEntries, computeLevels and getRowOffset need their arrays
        // set again.
        keyBytes = scoreBytes = levelBytes = null;
        rowOffsets = null;
        rowData = null;
    }

    public void computeLevels(Dictionary dict, int variant) {
        // With caching, a variant already in the cache is skipped; without caching, only a repeat
        // of the last variant is skipped. Either skip leaves minLevels as the last full run wrote
        // them.
        if (useCache) {
            if (cache.get(variant) != null) return;
        }
        else if (lastVariant == variant) {
            return;
        }
        lastVariant = variant;
        initLevels(dict, variant);
        levels = new byte[sectionCount + 1];
        for (int i = 1; i < levels.length; i++) {
            // A levelBytes value of -1, or a set 0x10 bit in ruleBytes, marks the word 99, which
            // later steps keep. Words past wordCount have no rule byte and take the whole byte as
            // their level.
            byte lov = levelBytes[i];
            byte rules = (i <= wordCount) ? ruleBytes[i] : 0x00;
            if (lov != -1 && (rules & 0x10) == 0x00) {
                if (i > wordCount) {
                    levels[i] = lov;
                }
                else {
                    // Nibble alto o bajo según la variante
                    byte alt = (byte) ((lov >> 4) & 0x7);
                    byte level = (byte) ((lov) & 0x7);
                    // Bits 4 to 6 are used when the word's wordShorts value maps to the current
                    // variant, and bits 0 to 2 otherwise. For example, lov 0x53 gives 5 or 3.
                    if (levelMap[wordShorts[i]] == lastVariant) {
                        levels[i] = alt;
                    }
                    else {
                        levels[i] = level;
                    }
                }
            }
            else {
                levels[i] = 99;
            }
        }
        // Only table ids 1, 4, 10 and 13 are looked up: 34 becomes 13, and any id other than 1, 4
        // or 13 becomes 10.
        int tableId = variant;
        if (tableId == 34) {
                tableId = 13;
        }
        else if (tableId != 1 && tableId != 4 && tableId != 13) {
                tableId = 10;
        }
        WordGroup gr;
        gr = null;
        // Every word in item i of the secondary table gets level i, cut to a byte, except words
        // already at 99. If no table has the id, levels stay as computed.
        for (int i = 0; i < secondaryTables.length; i++) {
            if (secondaryTables[i].getId() == tableId) {
                gr = secondaryTables[i];
                break;
            }
        }
        if (gr != null) {
            ArrayList arr = gr.getItems();
            for (int i = 0; i < arr.size(); i++) {
                int[] indices = (int[]) arr.get(i);
                for (int j = 0; j < indices.length; j++) {
                    // Entries marked 99 keep their value
                    if (levels[indices[j]] == 99) continue;
                    levels[indices[j]] = (byte) (i & 255);
                }
            }
        }
        gr = null;
        // The primary table is applied second, so its positions replace the secondary ones for
        // words that appear in both.
        for (int i = 0; i < primaryTables.length; i++) if (primaryTables[i].getId() == tableId) {
        	gr = primaryTables[i];
            break;
        }
        if (gr != null) {
            ArrayList arr = gr.getItems();
            for (int i = 0; i < arr.size(); i++) {
                int[] indices = (int[]) arr.get(i);
                for (int j = 0; j < indices.length; j++) {
                    // Entries marked 99 keep their value
                    if (levels[indices[j]] == 99) continue;
                    levels[indices[j]] = (byte) (i & 255);
                }
            }          
        }
        // Compute minimum levels
        IndexLine[] sections = dict.getIndexHolder().getSections();
        // Each line of sections 1 to 20 stores the smallest unsigned level among its items; for
        // example, items at levels 4, 2 and 7 give 2. Empty lines, and lines whose levels are all
        // 99 or more, get 99. These sections belong to the dictionary's BlockStore, and their
        // offsets and items must already exist.
        for (int i = 1; i <= 20; i++) {
            IndexLine idxGrp = sections[i];
            idxGrp.minLevels = new byte[idxGrp.count];
            // curIdx starts at 0, which matches offsets[0] as buildIndex writes it.
            int curIdx = 0;
            int minLevel = 99;
            for (int bn = 0; bn < idxGrp.count; bn++) {
                int endIdx = idxGrp.offsets[bn+1];
                if (endIdx - curIdx > 0) {
                    minLevel = 99;
                    for (int j = curIdx; j < endIdx; j++) {
                        int ti = idxGrp.items[j];
                        int pv = (int) levels[ti] & 0xFF;
                        if (pv < minLevel) {
                            minLevel = pv;
                        }
                    }
                    idxGrp.minLevels[bn] = (byte) minLevel;
                }
                else {
                    idxGrp.minLevels[bn] = 99;
                }
                curIdx = endIdx;
            }
        }
        if (useCache) {
            // The cache keeps this array itself, not a copy.
            cache.put(variant, levels);
        }
    }

    /**
     * Construye los desplazamientos y elementos de cada sección
     */
    public void buildIndex(Dictionary dict, boolean blind) {
        IndexLine[] sections = store.getSections();
        // The first pass accumulates the per-line counts and the per-section total.
        for (int sectionId = 1; sectionId <= 20; sectionId++) {
            IndexLine section = sections[sectionId];
            section.counts = new int[section.count];
            section.total = 0;
        }
        // keys maps each provider word-store entry back to the word number that uses it; stores 1
        // to 21 are reset.
        for (int sectionId = 1; sectionId <= 21; sectionId++) {
            WordStore store = provider.getStores()[sectionId];
            store.keys = new int[store.numberOfEntries];
        }
        // Lines whose flag equals cutLevel receive no words; unsupported dictionaries have no
        // flags. Blind mode raises the cutoff to 100.
        int cutLevel = blind ? 100 : 10;
        // The first pass counts, for each line, the words that point at it, either directly by id
        // or through every id listed in their provider word-store entry.
        for (int word = 1; word <= sectionCount; word++) {
            int thingIndex = wordBlockIds[word];
            // Ids from 6000000 up name a provider entry after 6000000 is subtracted, and the store
            // is picked by id block, as in hasNoMatch.
            boolean fromBin = thingIndex >= 6000000;
            if (fromBin) {
                thingIndex -= 6000000;
                int blockNumber = thingIndex / 100000 + 1;
                WordStore store = provider.getStores()[blockNumber];
                int wordId = thingIndex - store.startIndex; 
                store.keys[wordId] = word;
                int[] offsets = store.entryStarts;
                int startIdx = offsets[wordId];
                int endIdx = offsets[wordId + 1];
                int[] items = store.hashes;
                for (int subIdx = startIdx; subIdx < endIdx; subIdx++) {
                    int ppp = items[subIdx];
                    // Listed ids of 2000000 or more have no section line and are skipped, as are
                    // direct ids at that size further down.
                    if (ppp >= 10000000 || ppp >= 2000000) {
                        continue;
                    }
                    IndexLine section = sections[ppp / 100000 + 1];
                    if (section.flags == null || section.flags[ppp - section.startId] != cutLevel) {
                        section.counts[ppp - section.startId]++;
                        section.total++;
                    }
                }
            }
            else {
                if (thingIndex >= 2000000) {
                    continue;
                }
                IndexLine section = sections[thingIndex / 100000 + 1];
                if (section.flags == null || section.flags[thingIndex - section.startId] != cutLevel) {
                    section.counts[thingIndex - section.startId]++;
                    section.total++;
                }
            }
        }
        // Compute offsets
        for (int sectionId = 1; sectionId <= 20; sectionId++) {
            IndexLine section = sections[sectionId];
            // Offsets are running totals: counts 2, 0, 3 give offsets 0, 2, 2, 5, so line i owns
            // items from offsets[i] up to offsets[i+1]. counts is then zeroed so it can serve as
            // the fill cursor.
            section.offsets = new int[section.count + 1];
            section.items = new int[section.total];
            section.total = 0;
            int total = 0;
            for (int i=0; i < section.count; i++) {
                section.offsets[i] = total;
                total += section.counts[i];
                section.counts[i] = 0;
            }
            section.offsets[section.count] = total;
        }
        // The second pass repeats the first pass's choices exactly, so each line's slice fills to
        // its counted size. Words are visited in ascending order, so each slice is sorted by word
        // number.
        for (int word = 1; word <= sectionCount; word++) {
            int thingIndex = wordBlockIds[word];
            boolean fromBin = thingIndex >= 6000000;
            if (fromBin) {
                thingIndex -= 6000000;
                int blockNumber = thingIndex / 100000 + 1;
                WordStore store = provider.getStores()[blockNumber];
                int wordId = thingIndex - store.startIndex;
                int[] offsets = store.entryStarts;
                int startIdx = offsets[wordId];
                int endIdx = offsets[wordId + 1];
                int[] items = store.hashes;
                for (int subIdx = startIdx; subIdx < endIdx; subIdx++) {
                    int ppp = items[subIdx];
                    if (ppp >= 10000000 || ppp >= 2000000) {
                        continue;
                    }
                    IndexLine section = sections[ppp / 100000 + 1];
                    int linePos = ppp - section.startId;
                    if (section.flags == null || section.flags[linePos] != cutLevel) {
                        // A word whose entry lists the same id twice is placed twice, matching its
                        // double count.
                        section.items[section.offsets[linePos] + section.counts[linePos]] = word;
                        section.counts[linePos]++;
                    }
                }
            }
            else {
                if (thingIndex >= 2000000) {
                    continue;
                }
                IndexLine section = sections[thingIndex / 100000 + 1];
                // blockNumber here is the line's position inside the section.
                int blockNumber = thingIndex - section.startId;
                if (section.flags == null || section.flags[blockNumber] != cutLevel) {
                    section.items[section.offsets[blockNumber] + section.counts[blockNumber]] = word;
                    section.counts[blockNumber]++;
                }
            }
        }
        // The fill cursors are dropped once filling ends.
        for (int sectionId = 1; sectionId <= 20; sectionId++) {
            IndexLine section = sections[sectionId];
            section.counts = null;
        }

    }

    public void searchBlocks(Dictionary dict, Selector selector, byte[] label, int begin, int end, int level, ArrayList<Integer> matchList, ArrayList<Integer> levelList) {
        BlockStore blockStore = dict.getIndexHolder();
        // The label's length picks the section, and rows there are compared with it byte for byte.
        final int wordLength = label.length;
        IndexLine section = blockStore.getSections()[wordLength];
        byte[] minLevels = section.minLevels;
        int sectionLength = section.count;
        if (sectionLength == 0) {
            return;
        }
        Candidate arg = new Candidate();
        int lineIdx = 0;
        int posIdx = 0;
        // posIdx advances by the row length and lineIdx by one for each row.
        for (int idx = 0; idx < sectionLength; idx++) {
            int k = 0;
            boolean match = true;
            for (; k < wordLength; k++) {
                if (section.data[posIdx + k] != label[k]) {
                    match = false; break;
                }
            }
            // A matching row is offered to the selector only when its minLevels entry, written by
            // computeLevels, is within level.
            if (match && minLevels[lineIdx] <= level) {
                // arg carries the row's data array, its byte offset in hits, its length in misses,
                // its id in total and the level in offset.
                arg.pattern = section.data;
                arg.hits = posIdx;
                arg.misses = wordLength;
                arg.total = section.startId + lineIdx;
                arg.valid = true;
                arg.index = 0;
                arg.offset = level;
                int picked = -1;
                // The selector is asked repeatedly with index 0, 1, 2 and so on until it returns
                // -1, and each pick is appended together with the level the selector reports.
                // setLevel(-1) clears that level before each call.
                while (true) {
                    selector.setLevel(-1);
                    picked = selector.pick(arg);
                    if (picked == -1) {
                        break;
                    }
                    matchList.add(picked);
                    levelList.add(selector.getLevel());
                    arg.index++;
                }
            }
            lineIdx++;
            posIdx += wordLength;
        }

    }

    public short getScore(int index) {
        // Ids from 2000000 up hash their string. Otherwise index is a word number mapped through
        // wordBlockIds, and the result comes from the provider store's hashCodes, a string hash,
        // or the section hashes built by BlockStore.buildHashes.
        if (index >= 2000000) return getShort(index);
        int thingIndex = wordBlockIds[index];
        boolean fromBin = thingIndex >= 6000000;
        if (fromBin) {
            thingIndex -= 6000000;
            int storeId = provider.getStoreId(thingIndex);
            WordStore store = provider.getStores()[storeId];
            int blockNumber = thingIndex - store.startIndex;
            return store.hashCodes[blockNumber];
        }
        else if (thingIndex >= 2000000) {
            return getShort(thingIndex);
        }
        int blockNumber = store.blockOf(thingIndex);
        IndexLine section = store.getSections()[blockNumber];
        return section.hashes[thingIndex - section.startId];
    }

    public short getLevel(int thingIndex, boolean fastStore) {
        // Does the same lookup as getScore, but on an id that is already mapped; fastStore chooses
        // the provider store without subtracting 6000000.
        if (fastStore) {
            int storeId = provider.getStoreId(thingIndex);
            WordStore store = provider.getStores()[storeId];
            int blockNumber = thingIndex - store.startIndex;
            return store.hashCodes[blockNumber];
        }
        else if (thingIndex >= 2000000) {
            return getShort(thingIndex);
        }
        int blockNumber = store.blockOf(thingIndex);
        IndexLine section = store.getSections()[blockNumber];
        return section.hashes[thingIndex - section.startId];
    }

    public final byte[] getCachedLevels(int variant) {
        // Without caching, this returns the last computed levels whatever variant is asked for.
        return useCache ? cache.get(variant) : levels;
    }

    public short getLongString(int offset) {
        int realOffset = stringOffsets[offset - 5000000];
        // The byte at the offset holds the length, from 0 to 255, and the string's bytes follow
        // it.
        return ShortHash.hash(stringBytes, realOffset + 1, stringBytes[realOffset] & 0xFF);
    }

    public String getLongText(int offset) {
        int realOffset = stringOffsets[offset - 5000000];
        // A table offset of 0 means no string, so null is returned.
        if (realOffset == 0) return null;
        int length = stringBytes[realOffset] & 0xFF;
        try {
            // Pre-incrementing realOffset skips the length byte before decoding.
            return new String(stringBytes, ++realOffset, length, "UTF-8");
        }
        catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public short getShortValue(int index) {
        // Index 2000010 reads its length at byte 10 and its bytes from byte 11.
        int realOffset = index - 2000000;
        return ShortHash.hash(stringBytes, realOffset + 1, stringBytes[realOffset] & 0xFF);
    }

    public String getText(int index) {
        int realOffset = index - 2000000;
        int length = stringBytes[realOffset] & 0xFF;
        try {
            return new String(stringBytes, realOffset + 1, length, "UTF-8");
        }
        catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public byte[] getBlockBytes(int index, int[] items, int length, int preferredBlock) {
        // Provider words are read through the provider, by length when one is given and otherwise
        // as a multi-part word built from items. Other words are read from BlockStore, which takes
        // preferredBlock as the row length.
        int thingIndex = wordBlockIds[index];
        boolean fromBin = thingIndex >= 6000000;
        if (fromBin && length != -1) {
            return provider.getWordBytes(thingIndex - 6000000, length, preferredBlock);
        }
        else if (fromBin) {
            return provider.getMultiWordBytes(thingIndex - 6000000, items);
        }        
        return store.readBlock(preferredBlock, thingIndex);
    }

    public final byte[] getLevelBytes() {
        return levelBytes;
    }

    public final int getRowOffset(int index) {
        return rowOffsets[index];
    }

    public final int[] getRowOffsets() {
        return rowOffsets;
    }

    public byte[] getScoreBytes() {
        return scoreBytes;
    }

    public byte[] getRuleBytes() {
        return ruleBytes;
    }

    public final void setShorts(short[] val) {
    	wordShorts = val;
    }

    public void setTableOrder(int[] offsets) {
        tableOrder = offsets;
    }

    public void setTableFlags(byte[] offsets) {
    	tableFlags = offsets;
    }

    public void setSecondaryTables(WordGroup[] val) {
    	secondaryTables = val;
    }

    public void setRuleBytes(byte[] ruleBytes) {
        this.ruleBytes = ruleBytes;
    }

    public void setPrimaryTables(WordGroup[] groups) {
    	primaryTables = groups;
    }

    public final void setFlagBytes(byte[] val) {
    	flagBytes = val;
    }

    public final void setWordBlockIds(int[] ids) {
    	wordBlockIds = ids;
    }

    public void setWordCount(int val) {
        wordCount = val;
    }

    public void setVariant(int val) {
    	variant = val;
    }

    public void setSectionCount(int val) {
    	sectionCount = val;
    }

    public void setClassTargets(int[] val) {
    	classTargets = val;
    }

    public void setClassIndices(int[] classIndices) {
    	this.classIndices = classIndices;
    }

    public void setIndexOffsets(int[] indexOffsets) {
        this.indexOffsets = indexOffsets;
    }

    public final void setRowData(byte[] tableData) {
    	rowData = tableData;
    }

    public final void setWordVariants(int[] offsets) {
        wordVariants = offsets;
    }

    public final void setKeyBytes(byte[] keyBytes) {
        this.keyBytes = keyBytes;
    }

    public final void setLevelBytes(byte[] readData) {
    	levelBytes = readData;
    }

    public final void setRowOffsets(int[] val) {
        rowOffsets = val;
    }

    public void setScoreBytes(byte[] val) {
    	scoreBytes = val;
    }

    public void setStringBytes(byte[] bn) {
        stringBytes = bn;
    }

    public void setStringOffsets(int[] val) {
    	stringOffsets = val;
    }

    public final short[] getWordShorts() {
        return wordShorts;
    }

    public boolean matchesFilter(int i, int variant, int curClass) {
        // A value of -1 for variant or for curClass matches anything.
        return ((variant == -1 || wordVariants[i] == variant) &&
                (curClass == -1 || wordShorts[i] == curClass));
    }

    public boolean hasLevel(int ti, int level) {
        return keyBytes[ti] == level;
    }

    public final int getWordVariant(int index) {
        return wordVariants[index];
    }

    public final byte[] getFlagBytes() {
        return flagBytes;
    }

    public byte[] getStringBytes() {
		return stringBytes;
	}

    public final int[] getWordBlockIds() {
        return wordBlockIds;
    }

    public final int getSectionCount() {
        return sectionCount;
    }

    public int[] getClassTargets() {
        return classTargets;
    }

    public int[] getClassIndices() {
        return classIndices;
    }

    public short[] getShortArray() {
		return shortValues;
	}

    public int[] getIndexOffsets() {
		return indexOffsets;
	}

    public Clue getRecord(Dictionary dict, int ti) {
        // The keyBytes value at ti chooses the kind of clue that GroupEntry builds.
        return GroupEntry.create(dict, keyBytes[ti], ti);
    }

    public final byte[] getRowData() {
		return rowData;
	}

    public final byte[] getKeyBytes() {
		return keyBytes;
	}


}
