/*
 * Represents one loaded dictionary and turns its numeric ids into text. The constructor links a
 * BlockStore, a WordIndex and a WordIndex2 so they share storage. Ids are routed by numeric range
 * to long texts, short texts, cached phrases, or compressed blocks that the collator decodes.
 * setInfo sets the collator, which decoding, equals and isSupported rely on. setIndexArray
 * installs arrays that map field positions to string ids, and the getters resolve those ids
 * through getString. Pages, keys, values, rules and metadata are filled in by setters after
 * construction, and the entry objects are built on the first call to getEntry.
 */
package app.dictionary;

import app.arrow.AbstractGridFiller;
import app.catalog.AppInfo;
import app.clues.AcrossCell;
import app.clues.Clue;
import app.clues.GroupEntry;
import app.clues.SaveFile;
import app.index.store.BlockStore;
import app.index.store.ExceptionTable;
import app.index.store.KeyOffsets;
import app.index.store.RawBlob;
import app.index.store.TextEntry;
import app.index.store.WordIndex;
import app.index.store.WordIndex2;
import app.keyboard2.AppContext;

import java.io.File;
import java.util.ArrayList;


public class Dictionary implements Comparable<Dictionary>{
    /**
     * keys and values are parallel arrays: getAbbrevFor finds a key and reads the text id stored
     * at the same position in values.
     */
    private int keys[];
    private int values[];
    /**
     * Filled by setIndexArray according to its type code. Each array maps a position to a string
     * id for getString, and -1 in relatedIds or typeIds marks an absent value.
     */
    private int relatedIds[];
    private int typeIds[];
    private int wordIds[];
    private int abbrevIds[];
    private int labelIds[];
    private int noteIds[];
    private int tagIds[];

    /**
     * Mapping tables indexed by the exception id that decodeText finds; they stay null until
     * setPages is called.
     */
    private RawBlob pages[] = null;

    private AppInfo config;
    private BlockStore indexHolder;
    private WordIndex cache;
    private WordIndex2 reader;
    private String version;
    private int id;

    private AbstractGridFiller.CountRow primaryRules[];
    private AbstractGridFiller.CountRow secondaryRules[];
    private AbstractGridFiller.LetterStats headers[];
    private String displayName;
    private String shortName;
    private int titleIds[];
    private int nameIds[];
    private int valueIds[];
    private int descIds[];
    private int posIds[];
    private int entryIds[];

    private ArrayList<KeyOffsets> entryList;
    private int indexCount;
    private ArrayList<TextEntry> modifiers;
    private int revision;
    private StorageLocation storage;
    private File file;
    private int count;
    private FileInfo info;

    /**
     * Ids below 2000000 go through the word block table, ids of 5000000 and up are long texts, and
     * the range in between holds short texts. For example, if table slot 12 holds 6000005, then
     * blockId 12 yields phrase 5 from the cache.
     */
    public String resolveText(int blockId, int wordId, boolean ll) {
        if (blockId < 2000000) {
            // A table value of 0 means the slot has no text, so the method returns null instead of
            // decoding.
            int id = reader.getWordBlockIds()[blockId];
            if (id == 0) return null;
            // ids from 6000000 upwards refer to phrases
            if (id >= 6000000) {
                return cache.getPhrase(this, id-6000000, wordId, ll);
            }

            return resolveString(id, ll);
        }
        if (blockId >= 5000000) {
            return reader.getLongText(blockId);
        }
        return reader.getText(blockId);
    }

    public AcrossCell[] getPrimaryEntries() {
        // Byte 'O' marks a primary record, and its position doubles as the record index. Records
        // with a null value or failing isValid are dropped.
        byte keys[] = reader.getKeyBytes();
        ArrayList<AcrossCell> found = new ArrayList<>();
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == 'O') {
                AcrossCell entry = (AcrossCell) reader.getRecord(this, i);
                if (entry.getValue() == null) continue;
                if (entry.isValid())
                    found.add(entry);
            }
        }
        return found.toArray(new AcrossCell[0]);
    }

    public String getNameAt(int i) {
        return getEntry(i).getName(this);
    }

    public String getLabel(int index, int wordId, boolean ll) {
        // With ll set, wordId is taken as a phrase number with no word id. Otherwise it is decoded
        // as a string id, always with ll true.
        if (ll) {
            return cache.getPhrase(this, wordId, -1, true);
        }
        return resolveString(wordId, true);
    }

    public String getDescText(int which) {
        return getString(descIds[which]);
    }

    public String[] getTypeNames()  {
        ArrayList<String> all = new ArrayList<>();

        // Scans type ids 1 to 103 in ascending order and keeps those whose Clue weight is 3 and
        // that this dictionary names; getTypeIds applies the same filter, so both arrays line up
        // by position.
        for (int i = 1; i <= 103; i++) {
            if (Clue.weightOf(i) == 3 && getOptionalType(i) != null)
                all.add(getOptionalType(i));
        }
        return  all.toArray(new String[0]);

    }
    /**
     * Applies the same filter as getTypeNames, so result i is the type id whose name is entry i
     * there. getOptionalType indexes typeIds directly, so typeIds needs at least 104 slots.
     */
    public int[] getTypeIds()  {
        ArrayList<Integer> all = new ArrayList<>();

        for (int i = 1; i <= 103; i++) {
            if (Clue.weightOf(i) == 3 && getOptionalType(i) != null)
                all.add(i);
        }
        int arr[] = new int[all.size()];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = all.get(i);
        }
        return  arr;
    }

    public AcrossCell[] getSecondaryEntries() {
        // Same scan as getPrimaryEntries, but byte 'T' selects the secondary records.
        byte keys[] = reader.getKeyBytes();
        ArrayList<AcrossCell> found = new ArrayList<>();
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == 'T') {
                AcrossCell entry = (AcrossCell) reader.getRecord(this, i);
                if (entry.getValue() == null) continue;
                if (entry.isValid())
                    found.add(entry);
            }
        }

        return found.toArray(new AcrossCell[0]);
    }

    public String getPosText(int which) {
        return getString(posIds[which]);
    }
    public String getWordName(int which) {
        // When the word id array is missing or too short, the method falls back to "Word" instead
        // of throwing.
        if (wordIds == null || wordIds.length <= which) return "Word";
        return getString(wordIds[which]);
    }

    public TextEntry findModifier(String name) {
        // Returns the first modifier whose text matches exactly, or null when there is no list or
        // no match.
        if (modifiers == null) return null;
        for (int i = 0; i < modifiers.size(); i++) {
            TextEntry mm = modifiers.get(i);
            if (!mm.getText().equals(name)) continue;
            return mm;
        }
        return null;
    }

    public String getValueText(int which) {
        return getString(valueIds[which]);
    }

    public String getAbbrevFor(int inx) {
        // Returns the text for the first matching key. The value is read with getText, so values
        // must hold ids in the short text range. Returns null if the key is absent.
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == inx) {
                return reader.getText(values[i]);
            }
        }
        return null;
    }

    /**
     * Unlike resolveText, ids below 2000000 are decoded straight from their storage block, with no
     * table lookup. For example, id 2500000 is short text, while id 1500 is read from the block
     * that blockOf reports.
     */
    public String resolveString(int id, boolean ll) {
        if (id >= 5000000) {
            return reader.getLongText(id);
        }
        if (id >= 2000000) {
            return reader.getText(id);
        }

        int inx = indexHolder.blockOf(id);

        byte data[] = indexHolder.readBlock(inx, id);

        // The block index is passed as decodeText's section and the string id as its level, which
        // selects any exception mapping.
        return decodeText(data, 0, inx, id, ll);
    }

    public void setIndexArray(Dictionary dict, int type, int[] array) {
        // Codes 0 to 12 choose the array to store. Codes 13 to 20 are ignored, and codes above 20
        // only print the array.
        if (type == 0)
            entryIds = array;
        else if (type == 1)
            relatedIds = array;
        else if (type == 2)
            typeIds = array;
        else if (type == 3)
            wordIds = array;
        else if (type == 4)
            abbrevIds = array;
        else if (type == 5)
            labelIds = array;
        else if (type == 6)
            noteIds = array;
        else if (type == 7)
            tagIds = array;
        else if (type == 8)
            titleIds = array;
        else if (type == 9)
            nameIds = array;
        else if (type == 10)
            valueIds = array;
        else if (type == 11)
            descIds = array;
        else if (type == 12)
            posIds = array;
        if (type > 20) {
            // Printing starts at 1 because slot 0 is not a real entry, as in initEntries.
            for (int i = 1; i < array.length; i++) {
                System.out.println(i+": "+dict.getString(array[i]));
            }
        }
    }
    public void clearCaches() {
        indexHolder.clear();
        cache.clearStores();
        reader.clearBuffers();
    }

    public Dictionary(AppInfo info) {
        config = info;
        // The order matters: WordIndex needs the store, WordIndex2 needs both, and only then can
        // the cache be pointed back at the reader.
        indexHolder = new BlockStore();
        cache = new WordIndex(indexHolder);
        reader = new WordIndex2(indexHolder, cache);
        cache.setStore(reader);
    }

    public static String buildZipName(AppInfo mm, String langId){
        // The build number is padded with zeros, so language "en" with build 7 gives
        // "en_<edition>_007.zip", and build 42 gives "…_042.zip".
        String name = langId+"_"+mm.edition+"_";
        if(mm.build<10)
            return name+"00"+mm.build+".zip";
        return name+"0"+mm.build+".zip";
    }

    @Override
    public int compareTo(Dictionary other) {
        // Orders by numeric id first and uses the display name only to break ties.
        if(this.id<other.id)
            return -1;
        if(this.id>other.id)
            return 1;
        return displayName.compareTo(other.displayName);
    }

    public boolean isSameSource() {
        // Matches the current dictionary of the manager by file name; returns false when no
        // dictionary is current.
        if (DictionaryManager.getInstance().getCurrent() == null)
            return false;
        return getInfo().getName().equals(DictionaryManager.getInstance().getCurrent().getInfo().getName());
    }

    public KeyOffsets findEntry(String text) {
        // Linear search for the first key that matches exactly. The list must have been set
        // through setIndexes.
        for (KeyOffsets ko : entryList)
            if (ko.getKey().equals(text))
                return ko;
        return null;
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends only on the collator, so two dictionaries that share a collator are
        // equal even when their ids differ.
        Dictionary other = (Dictionary)o;
        return collator.equals(other.collator);
    }

    public String getShortName() {
        // Computed once and cached; if there are no abbreviations, the cached value is the
        // "abbrev" default.
        if (shortName == null)
            shortName = getAbbrevAt(1);
        return shortName;
    }

    public String getLabelText(int var) {
        return getString(labelIds[var]);
    }

    public String getOptionalText(int var) {
        // A value of -1 marks a field this dictionary does not have, so the method returns null.
        if ((relatedIds[var]) != -1)
            return getString(relatedIds[var]);
        return null;
    }

    public String getNoteText(int var) {
        return getString(noteIds[var]);
    }

    public String getTagText(int var) {
        return getString(tagIds[var]);
    }

    /**
     * The collator is looked up by file name here, so setInfo must run before any decoding or
     * language check.
     */
    public final void setInfo(FileInfo i) {
        info = i;
        collator = AppContext.getInstance().getDictionary(info.getName());

    }

    public SaveFile getEntry(int which) {
        // The entry array is built on first use, which requires entryIds (type 0) to be set.
        if (entries == null)
            initEntries();
        return entries[which];
    }

    public String getEntryRef(int var) {
        if (entryIds == null) return null;
        return getString(entryIds[var]);
    }

    private SaveFile[] entries;

    public void setDisplayName(String s, app.keyboard2.Dictionary dict) {
        // s must not be empty. A lowercase first letter is raised with the collator's own rule, so
        // "english" becomes "English".
        char firstChar = s.charAt(0);
        if (Character.isLowerCase(firstChar)) {
            displayName = dict.toUpperChar(firstChar) + s.substring(1);
        } else
            displayName = s;
    }

    public String getAbbrevAt(int i) {
        // Index 1 is the one getShortName uses; missing data gives "abbrev" here and 0 in
        // getAbbrevRaw.
        if (abbrevIds == null || abbrevIds.length <= i) return "abbrev";
        return getString(abbrevIds[i]);
    }

    public int getAbbrevRaw(int i) {
        if (abbrevIds == null || abbrevIds.length <= i) return 0;
        return abbrevIds[i];
    }

    public String getTitleText(int var) {
        return getString(titleIds[var]);
    }

    public String getNameText(int var) {
        return getString(nameIds[var]);
    }

    public String getOptionalType(int var) {
        if ((typeIds[var]) != -1)
            return getString(typeIds[var]);
        return null;
    }

    public void initEntries() {
        // Slot 0 stays null; each slot from 1 up is created with kind 3 from the matching entry
        // id.
        entries = new SaveFile[entryIds.length];
        for (int i = 1; i < entryIds.length; i++) {
            entries[i] = (SaveFile)GroupEntry.create(this, 3, entryIds[i]);
        }
    }

    public String getString(int which) {
        // Long text ids are read directly. Any other id goes through resolveText, so ids below
        // 2000000 are indexes into the word block table, not raw string ids.
        if (which >= 5000000) {
            return reader.getLongText(which);
        }
        return resolveText(which, -1, true);
    }

    public String decodeText(byte data[], int offset, int id, int level, boolean ll) {
        int exId = 0;
        // The section's exception table maps the level to a page. A result of 0 means no mapping,
        // so plain decoding is used.
        ExceptionTable t = indexHolder.getSections()[id].exceptions;
                    if (t != null) {
                exId = t.getValue(level);
                if (exId != 0) {
                    byte[]
                            cls = pages[exId].data;
                    // The mapped page's bytes serve as the decode table; pages must have been set
                    // whenever exceptions exist.
                    return collator.decodeMapped(data, offset, id, cls, ll);

                }
            }

        return collator.decode(data, offset, id);
    }

    public RawBlob[] getPageArray() {
        return pages;
    }
    public void setIndexes(ArrayList<KeyOffsets> list) {
        entryList = list;
    }

    public WordIndex getCache() {
        return cache;
    }

    public void setHeaders(AbstractGridFiller.LetterStats ls[]) {
        headers = ls;
    }

    public final int getLastFieldIndex() {
        // Gives the highest valid index, so callers can loop from 1 up to and including it.
        return relatedIds.length-1;
    }

    public int getEntryCount() {
        // The count includes slot 0, which initEntries leaves empty.
        return entryIds.length;
    }

    public final int getLastSecondaryIndex() {
        return typeIds.length-1;
    }

    public final AbstractGridFiller.CountRow[] getPrimaryRules() {
        return primaryRules;
    }

    public int[] getEmptyIds() {
        // A fresh empty array is returned on every call.
        return new int[0];
    }

    public final AbstractGridFiller.CountRow[] getSecondaryRules() {
        return secondaryRules;
    }

    public WordIndex2 getReader() {
        return reader;
    }

    public String getId() {
        return code;
    }

    public AbstractGridFiller.LetterStats[] getHeaders() {
        return headers;
    }

    public BlockStore getIndexHolder() {
        return indexHolder;
    }

    public boolean isSupported() {
        // Supported when the category is 1 or 33, the config code is "CB", or the collator's
        // language is English.
        if (config.categoryId == 1) return true;
        if (config.code.equals("CB")) return true;
        if (collator.getLanguageCode().equals("en"))return true;
        if (config.categoryId == 33) return true;
        return false;
    }

    public void loadEntry(int var) {
        reader.computeLevels(this, var);
    }

    public boolean isTypeOf(int key) {
        return config.categoryId == key;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isOverlay(int var) {
        // True when the slot maps into the phrase range that resolveText hands to the cache.
        int wordId = reader.getWordBlockIds()[var];
        if (wordId >= 6000000) return true;
        return false;
    }

    public boolean differsFrom(int size) {
        // Compares the stored file size with the given one, so any difference counts as a change.
        return getInfo().getSize() != size;
    }

    public app.keyboard2.Dictionary getCollator() {
        return collator;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setStorage(StorageLocation storageLocation) {
        this.storage = storageLocation;
    }

    public void setVersion(String var) {
        this.version = var;
    }

    public File getFile() {
        return file;
    }

    public void setCount(int var) {
        count = var;
    }

    public final FileInfo getInfo() {
        return info;
    }

    public void setEnabled(boolean e) {
        enabled = e;
    }

    public StorageLocation getStorage() {
        return storage;
    }

    public void setRevision(int rev) {
        this.revision = rev;
    }

    public String getVersion() {
        return version;
    }

    public int getCount() {
        return this.count;
    }

    public final void setIndexCount(int count) {
        indexCount = count;
    }

    public void setPages(RawBlob[] pages) {
        this.pages = pages;
    }

    public final void setPrimaryRules(AbstractGridFiller.CountRow[] rules) {
        primaryRules = rules;
    }

    public void setId(int a) {
        this.id = a;
    }

    public final void setSecondaryRules(AbstractGridFiller.CountRow[] rules) {
        secondaryRules = rules;
    }

    public void setKeys(int[] r) {
        this.keys = r;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Set only in setInfo; decoding, equals and isSupported read it.
     */
    private app.keyboard2.Dictionary collator;
    private boolean enabled;
    private String code;

    public final int getIndexCount() {
        return indexCount;
    }

    public final void setModifiers(ArrayList<TextEntry> modifiers) {
        this.modifiers = modifiers;
    }

    public void setValues(int[] r) {
        this.values = r;
    }
}
