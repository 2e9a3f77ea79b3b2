/*
 * Reads one dictionary entry out of the index's row bytes and turns it into clue text for a grid
 * word. load fixes the entry's kind, flags, fame level and optional extended fields by advancing a
 * cursor through a row buffer, and readFields continues from where load stopped. generateText
 * either returns modifier text, renders a plain description, or scans groups of linked entries for
 * a candidate that passes depth, history, filter, strictness and word-overlap checks before
 * rendering a linked phrase. ClueContext carries the puzzle state shared across calls: history
 * lists, sorted filters, the current GridWord, the dirty and solved flags, and output fields such
 * as pageIndex, span and resultCode.
 */
package app.clues;

import app.dictionary.Dictionary;
import app.index.store.WordIndex2;
import app.keyboard2.AppContext;
import app.keyboard2.ArticleKinds;
import app.keyboard2.Limits;
import app.text.TextFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import puzzle.GridWord;
import puzzle.ShortArrayTriple;

public abstract class Clue implements Comparable<Clue>, Item {
    /**
     * When set, generateText skips its random plain-render shortcut and keeps a chosen candidate
     * even if it shares a word with the grid word.
     */
    public static boolean verbose;
    /**
     * Per-kind weight table indexed by kind code 0..103, built once by the static initializer
     * through initWeights.
     */
    private static int[] weights;
    private int sortIndex;
    private int rank;
    protected ClueModifier modifier;
    /**
     * Entry index used as the position in every per-entry byte array of the index reader.
     */
    protected int thingIndex;
    /**
     * Load and render mode; the code branches on values 1, 2, 3 and 4.
     */
    protected int mode;
    /**
     * Cursor into buffer; every read helper advances it, so reads must follow the row layout in
     * order.
     */
    protected int readPos;
    protected String name;
    protected String alias;
    protected int fameRanking;
    protected int countryId;
    protected String country;
    /**
     * Stays 8192 unless readFields reads a value from the row; dump prints it as the year.
     */
    protected int maxLength = 8192;
    protected int maxWidth = 8192;
    protected int kindCode;
    protected String kindName;
    protected int subtype;
    protected String extraName;
    protected int genreCode;
    protected int extraValue;
    protected String genreName;
    protected String extraLabel;

    /**
     * Per-entry flag byte: bit 0 marks an extra value in mode 4, bit 2 a country and year block,
     * bit 3 an extended short, and the high nibble holds the modifier value for non-simple kinds.
     */
    protected byte flags;
    protected boolean hasExtended;
    protected boolean hasSpecial;
    protected short extendedValue;
    protected short rawShort;
    protected String summary;

    /**
     * Row data array taken from the index reader in load; every read helper indexes into it.
     */
    private byte[] buffer;
    /**
     * Stays -1 unless load reads the optional extra byte.
     */
    protected byte sentinel = -1;

    static {
        initWeights();
    }

    /**
     * Out-of-range kinds (below 0 or above 103) throw ArrayIndexOutOfBoundsException; kind 0 has
     * weight 0.
     */
    public static int weightOf(int kind) {
        if (kind == 0) {
            System.out.println("");
        }
        return weights[kind];
    }

    /**
     * Both strings are lowercased and hyphens and apostrophes become spaces before splitting on
     * single spaces, so "rock-n-roll" yields three words. The result is true at the first pair
     * whose WordPairClassifier.countMatchingChars count is non-zero.
     */
    public static boolean sharesWord(String a, String b) {

        String normA = a.toLowerCase().replace("-", " ").replace("'", " ");
        String normB = b.toLowerCase().replace("-", " ").replace("'", " ");

        String[] wordsA = normA.split(" ");
        String[] wordsB = normB.split(" ");

        for (int i = 0; i < wordsA.length; i++) {
            String wA = wordsA[i];
            for (int ii = 0; ii < wordsB.length; ii++) {

                String wB = wordsB[ii];

                if (WordPairClassifier.countMatchingChars(wA, wB) != 0) {
                    return true;
                }

            }
        }

        return false;
    }

    /**
     * Unlike sharesWord, the second string also loses <i> tags and the characters . , : ; and
     * words are compared with prefixMatch. Lowercasing runs first, so "<I>" tags added by
     * formatPartial are removed as well.
     */
    public static boolean matchesWords(String a, String b) {

        String normA = a.toLowerCase().replace("-", " ").replace("'", " ");
        String normB = b.toLowerCase().replace("-", " ").replace("'", " ")
            .replace("<i>", "").replace("</i>", "").replace(".", "").replace(",", "").replace(":", "").replace(";", "").replace("'", " ");

        String[] wordsA = normA.split(" ");
        String[] wordsB = normB.split(" ");

        for (int i = 0; i < wordsA.length; i++) {
            String wA = wordsA[i];
            for (int ii = 0; ii < wordsB.length; ii++) {

                String wB = wordsB[ii];

                if (prefixMatch(wA, wB)) {
                    return true;
                }

            }
        }

        return false;
    }

    /**
     * A null list counts as empty; the short is boxed, and contains compares by value.
     */
    public static final boolean isInHistory(ClueContext clueContext, short shortValue) {

        ArrayList<Short> history = clueContext.history;
        if (history != null && history.contains(shortValue)) {
            return true;
        }

        ArrayList<Short> pendingShorts = clueContext.pendingShorts;
        return pendingShorts != null && pendingShorts.contains(shortValue);
    }

    /**
     * The sum is cast to short, so it wraps on overflow; for example, lastCode 10 and value 5 look
     * up 15. filter.flags must be sorted ascending for binarySearch.
     */
    public static final boolean matchesOffset(ClueContext clueContext, short shortValue) {

        ShortArrayTriple filter = clueContext.filter;

        if (filter == null) {
            return false;
        }

        short offsetValue = (short) (clueContext.lastCode + shortValue);

        int res = Arrays.binarySearch(filter.flags, offsetValue);

        return res >= 0;
    }

    /**
     * Both xValues and yValues must be sorted ascending; with no filter, nothing matches.
     */
    public static final boolean matchesSet(ClueContext clueContext, short shortValue) {

        ShortArrayTriple filter = clueContext.filter;
        if (filter == null) {
            return false;
        }

        int res1 = Arrays.binarySearch(filter.xValues, shortValue);

        if (res1 >= 0) {
            return true;
        }

        int res2 = Arrays.binarySearch(clueContext.filter.yValues, shortValue);

        return res2 >= 0;
    }

    /**
     * Shorter words match only exactly: "paint" and "painter" match, but "art" and "artist" do
     * not, because "art" has fewer than 5 characters.
     */
    private static boolean prefixMatch(String word1, String word2) {

        if (word1.equals(word2)) {
            return true;
        }

        if (word1.length() < 5 || word2.length() < 5) {
            return false;
        }

        return word1.startsWith(word2) || word2.startsWith(word1);
    }

    /**
     * Builds a new 104-entry table: kind 0 weighs 0, kind 1 weighs 2, kinds 2..35 weigh 3, 36..93
     * weigh 4 and 94..103 weigh 1.
     */
    public static void initWeights() {

        weights = new int[104];

        weights[1] = 2;

        for (int i = 2; i <= 35; i++) {
            weights[i] = 3;
        }

        for (int i = 36; i <= 93; i++) {
            weights[i] = 4;
        }

        for (int i = 94; i <= 103; i++) {
            weights[i] = 1;
        }
    }

    /**
     * Mode 1 formats the name alone. Otherwise the rule byte at thingIndex decides. With bit 0
     * clear, bit 5 gives the bare formatted name, or the result is null. With bit 0 set, bit 1
     * fetches an alias and the collator's language prefix is prepended unless useCollatedOrdinal
     * is true. The method also overwrites the alias field, which getQualifiedName reads.
     */
    public String buildLabel(Dictionary dictionary, boolean useCollatedOrdinal) {

        if (mode == 1) {
            String formatAbbrev = TextFormatter.format(name, null);
            return formatAbbrev;
        }

        WordIndex2 wordIndex2 = dictionary.getReader();

        byte[] numArray = wordIndex2.getRuleBytes();

        int index = thingIndex;

        byte val = numArray[index];

        boolean flag1 = (val & 1) != 0;

        if (!flag1) {
            boolean flag = (val & 32) != 0;

            if (flag) {
                String formatAbbrev = TextFormatter.format(name, null);
                return formatAbbrev;
            }

            return null;
        }

        if ((val & 2) != 0) {
            alias = dictionary.getAbbrevFor(index);
        } else {
            alias = null;
        }

        String formatAbbrev = TextFormatter.format(name, alias);

        if (!useCollatedOrdinal) {

            app.keyboard2.Dictionary collator = dictionary.getCollator();

            String ordinal = collator.getPrefix(collator.getLanguageCode());

            formatAbbrev = ordinal + formatAbbrev;
        }

        return formatAbbrev;
    }

    /**
     * Returns "N" only in mode 1 while isVisible holds; otherwise it returns an empty string.
     */
    public String getMarker(Dictionary dictionary) {

        String gridMarker = "";

        if (mode == 1) {

            if (isVisible()) {

                gridMarker += "N";
            }
        }

        return gridMarker;
    }

    public void load(Dictionary dictionary, int mode, int i) {

        if (i == 95373) {
            System.out.print("");
        }

        thingIndex = i;
        this.mode = mode;

        WordIndex2 wordIndex2 = dictionary.getReader();

        // From here the row is read in a fixed order: optional raw short, optional extended short,
        // optional extra value short, optional extra byte, optional 24-bit genre, optional 24-bit
        // type label. readFields carries on from the final position.
        this.readPos = wordIndex2.getRowOffset(i);
        this.name = dictionary.resolveText(i, -1, true);

        // Masking with 0xFF reads the byte as unsigned, so kinds span 0..255.
        int kind = wordIndex2.getKeyBytes()[i] & 0xFF;

        this.kindCode = kind;
        this.kindName = dictionary.getOptionalType(kind);

        this.subtype = wordIndex2.getScoreBytes()[i] & 0xFF;

        this.flags = wordIndex2.getFlagBytes()[i];

        this.buffer = wordIndex2.getRowData();

        this.hasExtended = ((this.flags & 8) != 0);

        // Without a level table, the fame level is 0.
        byte[] cachedLevels = wordIndex2.getCachedLevels(0);

        if (cachedLevels != null) {
            this.fameRanking = cachedLevels[i];
        } else {
            this.fameRanking = 0;
        }

        if (this.hasExtended) {

            // For special kinds, the first short's sign bit tells whether an extended short
            // follows. For example, 0x8003 reads one more short, while 0x0003 clears hasExtended,
            // so the modifier value is then taken from the flags.
            if (isSpecialKind(kind)) {

                this.rawShort = this.readShort();
                this.hasSpecial = true;

                if ((rawShort & Short.MIN_VALUE) != 0) {
                    this.extendedValue = this.readShort();
                } else {
                    this.hasExtended = false;
                }

            } else {
                this.extendedValue = this.readShort();
            }
        }

        int aByte;

        int value;

        // An extended short 0x0205 gives aByte 2 and value 5. For non-simple kinds, flags 0x35
        // gives value 3; the & 15 drops the sign bits from the byte shift. Simple kinds get value
        // 0, so no modifier is built.
        if (this.hasExtended) {

            aByte = extendedValue >> 8 & 255;
            value = extendedValue & 255;

        } else if (!isSimpleKind(mode, kind)) {

            aByte = 0;

            value = this.flags >> 4 & 15;

        } else {

            aByte = 0;
            value = 0;
        }

        boolean hasValue = (this.flags & 1) != 0;

        // This signed short is read only in mode 4 when flag bit 0 is set.
        if (mode == 4 && hasValue) {
            this.extraValue = readShort();
        }

        // The extra byte sits before the genre field, so it must be read first or later offsets
        // shift.
        if (value > 0 && needsExtraByte(kind)) {
            this.sentinel = this.readByte();
        }

        if (value > 0) {
            modifier = new ClueModifier(this);
            modifier.load(dictionary, value, aByte);
        }

        // The && binds tighter: mode 2 always reads a genre, and mode 4 reads one only for
        // same-source kinds. Code 0 means no genre.
        if (mode == 2 || mode == 4 && ClueKinds.isSameSource(kind)) {

            this.genreCode = this.readUint24();

            if (genreCode != 0) {
                this.genreName = dictionary.resolveText(this.genreCode, -1, true);
            } else {
                this.genreName = null;
            }
        }

        // The type label follows the genre field when both are present.
        if (mode == 4 && ClueKinds.isTypeOf(kind)) {

            int typeCode = this.readUint24();

            if (typeCode != 0) {
                this.extraLabel = dictionary.resolveText(typeCode, -1, true);
            } else {
                this.extraLabel = null;
            }
        }
    }

    /**
     * Reads the fields that follow the common header in the row data: flag bit 2 announces a
     * country byte (an entry of the name table) and a year short. Subclasses read their own
     * fields after these.
     */
    public void readFields(Dictionary dictionary, int offset) {
        // Runs after load because it reads from the position load left. Country id 0 leaves
        // country null, and the year short replaces the 8192 default.
        if ((flags & 4) != 0) {
            countryId = readByte() & 0xFF;
            country = countryId != 0 ? dictionary.getNameAt(countryId) : null;
            maxLength = readShort();
        }
    }

    public void dump(Dictionary dictionary) {

        System.out.println("Index: " + this.thingIndex);
        System.out.println("Name: " + this.name);

        // Country and year are printed only outside mode 1, which never reads them.
        if (mode != 1) {

            String nationAsString;

            if (this.country != null) {
                nationAsString = this.country + " (" + this.countryId + ")";
            } else {
                nationAsString = String.valueOf(this.countryId);
            }

            System.out.println("country: " + nationAsString);
            System.out.println("year: " + this.maxLength);
        }

        String kindAsString;

        if (this.kindName != null) {
            kindAsString = this.kindName + " (" + this.kindCode + ")";
        } else {
            kindAsString = String.valueOf(this.kindCode);
        }

        System.out.println("kind: " + kindAsString);

        String genreAsString;

        if (this.genreName != null) {
            genreAsString = this.genreName + " (" + this.genreCode + ")";
        } else {
            genreAsString = String.valueOf(this.genreCode);
        }

        System.out.println("genre: " + genreAsString);
        System.out.println("fameRanking: " + this.fameRanking);
    }

    /**
     * Only the first call for a pending-free GridWord sets stepY; for example, stepX 100 with kind
     * 43 gives 143, and later calls keep that value. wordFound is set whenever stepY lies in the
     * filter's x or y values.
     */
    public void updateFlags(ClueContext clueContext1) {

        GridWord letterContext = clueContext1.cellState;

        if (!letterContext.pending) {
            letterContext.stepY = (short) (letterContext.stepX + kindCode);
            letterContext.pending = true;
        }

        if (matchesSet(clueContext1, letterContext.stepY)) {
            clueContext1.wordFound = true;
        }
    }

    /**
     * Orders by sortIndex ascending, then by name; a null name throws NullPointerException.
     */
    @Override
    public int compareTo(Clue o) {

        int one = this.sortIndex;
        int two = o.sortIndex;

        if (one < two) {
            return -1;
        } else if (one > two) {
            return 1;
        }

        return this.name.compareTo(o.name);
    }

    /**
     * Uppercases the first character through the collator; an empty description makes substring(0,
     * 1) throw.
     */
    public void setSummaryFrom(Dictionary dictionary, NameResolver nameResolver) {
        summary = nameResolver.describe(dictionary, this);

        app.keyboard2.Dictionary collator = dictionary.getCollator();

        String firstChar = summary.substring(0, 1);
        firstChar = String.valueOf(collator.toUpperChar(firstChar.charAt(0)));

        String lastChars = summary.substring(1);

        summary = firstChar + lastChars;
    }

    /**
     * The alias comes from buildLabel; underscores become spaces and the result is trimmed before
     * appending.
     */
    public String getQualifiedName() {

        String name;

        if (alias != null) {
            name = this.name + " " + alias.replace("_", " ").trim();
        } else {
            name = this.name;
        }

        return name;
    }

    /**
     * Slot -1 gives null. Text with no letter or digit, such as "--", is logged and also gives
     * null. All kinds except 44 and 50 are wrapped in <I> tags.
     */
    public String formatPartial(Dictionary dictionary, int slot) {

        if (slot == -1) {
            return null;
        }

        String partialName = dictionary.resolveText(this.thingIndex, slot, true);

        boolean foundText = false;

        for (int i = 0; i < partialName.length(); i++) {
            char c = partialName.charAt(i);
            if (!Character.isLetterOrDigit(c)) {
                continue;
            }
            foundText = true;
            break;
        }

        if (!foundText) {
            System.out.println("Removed odd partial: " + partialName);
            return null;
        }

        if (this.kindCode != 44 && this.kindCode != 50) {
            partialName = "<I>" + partialName + "</I>";
        }

        return partialName;
    }

    /**
     * The article kind used in front of the description for a render mode.
     */
    public int getKind(int renderMode) {
        // The base class returns kindTwo for every render mode.
        return ArticleKinds.kindTwo;
    }

    public int priorityFor(Clue clue, int i, ClueContext clueContext) {
        return 0;
    }

    /**
     * Without a modifier, this returns null rather than an empty array.
     */
    public final int[] getBonusIndices() {

        if (modifier != null) {
            return modifier.getBonusIndices();
        }

        return null;
    }

    public abstract String render(Dictionary dictionary, ClueContext clueContext);

    /**
     * Builds the clue text in stages: modifier text first, then a plain render when there are no
     * candidates or the random shortcut fires, and otherwise a scan over the candidate groups in
     * indices. arr[i] is the group id paired with indices.get(i), so arr must be at least as long
     * as indices.
     */
    public String generateText(Clue clue1, Dictionary dictionary, int index, int[] arr, ArrayList<int[]> indices, ClueContext clueContext) {

        ClueModifier modifier = this.modifier;

        if (modifier != null) {
            String line = modifier.buildText(dictionary, clue1.getMode(), clueContext);

            // Any of the three context flags returns the modifier's result even when it is null;
            // otherwise a null result falls through to normal rendering.
            if (line != null || clueContext.showHints || clueContext.fullRender || clueContext.dirty) {
                return line;
            }
        }

        String partialName = this.formatPartial(dictionary, clueContext.slot);

        Random random = clueContext.random;

        if (arr == null || indices.size() <= 0) {
            clueContext.pageIndex = index;
        } else {
            clueContext.pageIndex = arr[0];
        }

        // For example, depth 2 and span 5 increment the counter, while span 6 does not.
        if (clueContext.cellState.span <= clueContext.depth + 3) {
            clueContext.counter++;
        }

        updateFlags(clueContext);

        String kindNameUsed = this.kindName;

        // For kinds 43, 45 and 57, extraName replaces the kind name when present.
        if (kindCode == 43 || kindCode == 45 || kindCode == 57) {
            if (extraName != null) {
                kindNameUsed = extraName;
            }
        }

        String genreNameUsed = this.genreName;

        // Codes below 2000000 are records (see isRealIndex). A kind 57 entry whose genre record
        // has kind 54, or a kind 88 entry whose genre record has extra value 2 or 3, shows the
        // genre name as its kind and drops the genre.
        if (genreNameUsed != null && kindCode == 57) {
            if (this.genreCode < 2000000) {

                Clue originRecord = dictionary.getReader().getRecord(dictionary, this.genreCode);

                if (originRecord.kindCode == 54) {
                    kindNameUsed = genreNameUsed;
                    genreNameUsed = null;
                }
            }
        } else if (genreNameUsed != null && kindCode == 88) {

            if (genreCode < 2000000) {
                Clue characterRecord = dictionary.getReader().getRecord(dictionary, genreCode);

                int v = characterRecord.getExtraValue();


                if (v == 3 || v == 2) {
                    kindNameUsed = genreNameUsed;
                    genreNameUsed = null;
                }
            }
        }

        // Kind 47 always uses the quotation group, kind 43 keeps the caller's index, and every
        // other kind switches to 8 half of the time.
        if (this.kindCode == 47) {
            index = NameResolver.quotationGroup;
        } else if (this.kindCode != 43) {

            if (random.nextBoolean()) {
                index = 8;
            }
        }

        GridWord letterContext = clueContext.cellState;

        String currentText = letterContext.getWord(false);

        // With no candidates, the plain render is returned; dirty is set when it matches the grid
        // word, and span becomes the fame level.
        if (arr == null || indices.size() == 0) {
            String context = clueContext.renderer.renderPlain(clue1, kindCode, partialName, index, maxLength, maxWidth, this.countryId, genreNameUsed, kindNameUsed, false, clueContext);

            if (matchesWords(currentText, context)) {
                clueContext.dirty = true;
            }

            clueContext.cellState.span = (short) this.fameRanking;

            return context;
        }

        // Fires when nextInt(10) is below cursorPos; for example, cursorPos 3 gives a 30% chance,
        // and it also needs a genre and a partial name, kind other than 47, and verbose off.
        if (this.kindCode != 47 && this.genreName != null && partialName != null && random.nextInt(10) < clueContext.cursorPos && !verbose) {

            String context = clueContext.renderer.renderPlain(clue1, kindCode, partialName, index, maxLength, maxWidth, this.countryId, genreNameUsed, kindNameUsed, false, clueContext);

            if (matchesWords(currentText, context)) {
                clueContext.dirty = true;
            }

            clueContext.cellState.span = (short) this.fameRanking;

            return context;
        }

        WordIndex2 recordIndex = dictionary.getReader();

        // In strict mode, text entries and records with rule bit 4 set are marked wouldSkip; they
        // can still be chosen as a fallback, but never accepted outright.
        boolean strictMode = !AppContext.getInstance().getSettings().isPermissive();

        // selectedEmpty true means no fallback has been chosen yet; depth 99 lies above any level
        // byte.
        int selectedGroup = 0;
        int selectedIndex = 0;
        int selectedKindCode = 0;
        int selectedDepth = 99;
        short selectedScore = 0;
        String selectedName = null;

        boolean selectedSkipped = false;
        boolean selectedSharesWord = false;
        boolean selectedSeenOrFiltered = false;
        boolean selectedInHistory = false;
        boolean selectedEmpty = true;

        byte[] cachedLevels = recordIndex.getCachedLevels(clueContext.clueOffset);
        byte[] typeBytes = recordIndex.getRuleBytes();

        outer:
        for (int i = 0; i < indices.size(); i++) {

            int[] group = indices.get(i);
            int indexLen = group.length;

            // Strategy 0..3 (40%) starts at 0, 4..6 starts at 1 when the group has at least 2
            // entries, 7 starts at 2 when it has at least 3, and anything else picks a uniform
            // start. For a one-entry group with strategy 5, nextInt(1) gives 0.
            int strategy = random.nextInt(10);

            int arrayStart;

            if (strategy <= 3) {
                arrayStart = 0;
            } else if (strategy <= 6 && indexLen >= 2) {
                arrayStart = 1;
            } else if (strategy == 7 && indexLen >= 3) {
                arrayStart = 2;
            } else {
                arrayStart = random.nextInt(indexLen);
            }

            boolean maxReached = false;
            int arrayIndex = arrayStart;

            boolean keepIt = false;

            // Visits each position once; for length 3 starting at 1, the order is 1, 2, 0, then
            // stop.
            for (; ; ) {

                // wrap around once and stop when back at the start
                if (arrayIndex == indexLen) {
                    arrayIndex = 0;
                    maxReached = true;
                    continue;
                }

                if (maxReached && arrayIndex == arrayStart) {
                    break;
                }

                boolean isRecord;
                int code = group[arrayIndex];

                // Non-record codes resolve to plain text with subtype 0 and a fixed level of 2.
                isRecord = code < 2000000;

                Clue r = null;

                String text;
                int subtype;

                if (isRecord) {

                    r = recordIndex.getRecord(dictionary, code);

                    // Nameless records and null text are passed over without touching the
                    // selection.
                    if (r.getName() == null) {
                        arrayIndex++;
                        continue;
                    }

                    text = r.getStyledName();
                    subtype = r.kindCode;
                } else {

                    text = dictionary.resolveText(code, -1, true);
                    subtype = 0;
                }

                if (text == null) {
                    arrayIndex++;
                    continue;
                }

                byte level;

                if (isRecord) {
                    level = cachedLevels != null ? cachedLevels[code] : 0;
                } else {

                    level = 2;
                }

                short shortValue = recordIndex.getScore(code);

                boolean inHistory = isInHistory(clueContext, shortValue);

                boolean seenOrFiltered = inHistory || matchesSet(clueContext, shortValue);
                seenOrFiltered = seenOrFiltered || matchesOffset(clueContext, shortValue);

                boolean wouldSkip;

                // For non-records the left side is already true, so typeBytes is indexed only with
                // record codes.
                if (strictMode && (!isRecord || (typeBytes[code] & 0b10000) != 0)) {
                    wouldSkip = true;
                } else {
                    wouldSkip = false;
                }

                boolean sharesCurrentWord = sharesWord(currentText, text);

                // A candidate that passes all five checks is taken at once and ends every group.
                // Otherwise the first candidate seen fills the empty selection, and later ones
                // never replace it if they are in history. Replacement order: not sharing a word
                // beats sharing, then not skipped beats skipped, then a lower level wins while the
                // selection is above depth, and finally any candidate replaces one in history, or
                // a filtered one if it is unfiltered itself.
                if ((level <= clueContext.depth) && !seenOrFiltered && !inHistory && !wouldSkip && !sharesCurrentWord) {
                    keepIt = true;
                } else if (selectedEmpty || inHistory) {
                    // pass
                } else {

                    // replace the current selection if this candidate is better
                    if (selectedSharesWord && !sharesCurrentWord) {
                        selectedEmpty = true;
                    } else if (!selectedSharesWord && sharesCurrentWord) {
                        // pass
                    } else if (selectedSkipped && !wouldSkip) {
                        selectedEmpty = true;
                    } else if (!selectedSkipped && wouldSkip) {
                        // pass
                    } else if (selectedDepth > clueContext.depth && level < selectedDepth) {
                        selectedEmpty = true;
                    } else if (selectedDepth > clueContext.depth && level > selectedDepth) {

                        // pass

                    } else if (selectedInHistory || (selectedSeenOrFiltered && !seenOrFiltered)) {
                        selectedEmpty = true;
                    }
                }

                if (keepIt || selectedEmpty) {

                    selectedGroup = arr[i];

                    selectedDepth = level;
                    selectedScore = shortValue;
                    selectedName = text;
                    selectedIndex = code;

                    selectedKindCode = subtype;

                    selectedSkipped = wouldSkip;
                    selectedInHistory = inHistory;
                    selectedSeenOrFiltered = seenOrFiltered;
                    selectedSharesWord = sharesCurrentWord;

                    selectedEmpty = false;
                }

                if (keepIt) {
                    break outer;
                }

                arrayIndex++;
            }
        }

        // A fallback sharing a word with the grid word is dropped: solved is set and dirty
        // cleared. Kind 47 then returns null, and other kinds render plainly.
        if (selectedIndex > 0 && selectedSharesWord && !verbose) {
            clueContext.solved = true;
            selectedIndex = 0;
            selectedSharesWord = false;
            clueContext.dirty = false;
            if (this.kindCode == 47) {
                return null;
            }
        }

        String line;

        if (selectedIndex > 0) {

            clueContext.expanded = true;

            if (letterContext.partialNameInClue) {

                letterContext.span = (short) this.fameRanking;

            } else {

                // For example, fame 2 with level 5 gives ceil(3.5) = 4, so span is 4; fame 6 with
                // level 2 gives 4, so span stays 6.
                int max = (int) Math.ceil((this.fameRanking + selectedDepth) / 2.0);

                letterContext.span = (short) (Math.max(this.fameRanking, max));
            }

            clueContext.resultCode = selectedScore;

            clueContext.lineIndex = selectedIndex;

            if (this.kindCode == 47) {
                line = clueContext.renderer.renderQuote(selectedGroup, partialName, clueContext.currentText, selectedName);
            } else {

                int selectedGroupNew = selectedGroup;

                // Group 14 with kind 43 maps to 31 for cs, fi, hu and ru. Other languages get 35
                // two times in three and 31 otherwise.
                if (selectedGroup == 14 && selectedKindCode == 43) {

                    String languageIsoCode = dictionary.getCollator().getLanguageCode();

                    if (languageIsoCode.equals("cs") || languageIsoCode.equals("fi") || languageIsoCode.equals("hu") || languageIsoCode.equals("ru")) {
                        selectedGroupNew = 31;
                    } else {

                        if (random.nextInt(3) != 0) {
                            selectedGroupNew = 35;
                        } else {
                            selectedGroupNew = 31;
                        }
                    }
                }

                line = clueContext.renderer.renderLinked(this, this.kindCode, selectedGroupNew, selectedName, partialName, 8, this.maxLength, this.maxWidth, this.countryId, genreNameUsed, kindNameUsed, clueContext);
            }
        } else {

            letterContext.span = (short) this.fameRanking;

            line = clueContext.renderer.renderPlain(this, this.kindCode, partialName, index, this.maxLength, this.maxWidth, this.countryId, genreNameUsed, kindNameUsed, false, clueContext);
        }

        // selectedSharesWord may still be true here when verbose suppressed the discard above.
        if (selectedSharesWord || sharesWord(currentText, line)) {
            clueContext.dirty = true;
        }

        return line;
    }

    /**
     * Returns the byte signed; callers mask with 0xFF when they need 0..255.
     */
    protected byte readByte() {
        return this.buffer[this.readPos++];
    }

    /**
     * Big-endian unsigned: bytes 01 02 03 give 66051, and the range is 0..16777215.
     */
    protected int readUint24() {

        byte[] data = this.buffer;
        int pos = this.readPos;
        int genreCode = (data[pos] & 255) << 16 | (data[pos + 1] & 255) << 8 | data[pos + 2] & 255;

        this.readPos = pos + 3;

        return genreCode;
    }

    /**
     * Reads eight bytes big-endian into one long and advances the cursor by 8.
     */
    protected long readLong() {

        long value = 0;

        for (int offset = 0; offset < 8; ++offset) {
            value = (value << 8 | (long) (this.buffer[this.readPos + offset] & 255));
        }

        this.readPos += 8;

        return value;
    }

    /**
     * Mode 4 names are wrapped in <I> tags; other modes return the name unchanged.
     */
    public String getStyledName() {

        String quoted;

        if (mode == 4) {
            quoted = "<I>" + name + "</I>";
        } else {
            quoted = name;
        }

        return quoted;
    }

    /**
     * The first byte stays signed, so FF 10 gives -256 + 16 = -240.
     */
    protected short readShort() {

        byte[] data = this.buffer;
        int pos = this.readPos;
        int value = data[pos] * 256 + (data[pos + 1] & 255);

        this.readPos += 2;

        return (short) value;
    }

    /**
     * These kinds start their extended block with the raw short that load checks for a sign bit.
     */
    public static boolean isSpecialKind(int kindCode) {
        return kindCode == 1 || kindCode == 43 || kindCode == 45 || kindCode == 47 || kindCode == 57 || kindCode == 88;
    }

    /**
     * True for basic kinds, any weight-3 kind (2..35) and the listed codes. A kind above 103
     * reaches weightOf and throws.
     */
    public static boolean needsExtraByte(int kindCode) {

        if (isBasicKind(kindCode)) {
            return true;
        } else if (weightOf(kindCode) == 3) {
            return true;
        } else if (kindCode == 36) {
            return true;
        } else if (kindCode == 37) {
            return true;
        } else if (kindCode == 44) {
            return true;
        } else if (kindCode == 68) {
            return true;
        } else if (kindCode == 74) {
            return true;
        } else if (kindCode == 49) {
            return true;
        } else if (kindCode == 50) {
            return true;
        } else if (kindCode == 61) {
            return true;
        } else if (kindCode == 62) {
            return true;
        } else if (kindCode == 80) {
            return true;
        } else if (kindCode == 81) {
            return true;
        }

        return false;
    }

    public static boolean isBasicKind(int kindCode) {
        return isStandardKind(kindCode) || kindCode == 1;
    }

    public static boolean isStandardKind(int kindCode) {
        return kindCode == 39
                || kindCode == 43
                || kindCode == 45
                || kindCode == 47
                || kindCode == 57
                || kindCode == 88
                || kindCode == 93;
    }

    public static boolean isRealIndex(int index) {
        return index < 2000000;
    }

    /**
     * Modes 1 and 3 treat every kind as simple, so no modifier value is taken from the flag
     * nibble.
     */
    public static boolean isSimpleKind(int mode, int kindCode) {
        return isBasicKind(kindCode)
                || mode == 1 || mode == 3
                || kindCode == 36
                || kindCode == 37
                || kindCode == 62
                || kindCode == 68
                || kindCode == 74;
    }

    /**
     * Returns the shared array itself, so writes to it change weightOf results.
     */
    public static int[] getWeights() {
        return weights;
    }

    public String getExtraLabel() {
        return this.extraLabel;
    }

    public int getSubtype() {
        return subtype;
    }

    public String getExtraName() {
        return extraName;
    }

    public final int getThingIndex() {
        return thingIndex;
    }

    public final int getMode() {
        return mode;
    }

    public int getRank() {
        return rank;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public boolean isVisible() {
        return true;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * The base class ignores kindCode and returns the same limit for every kind.
     */
    public int getDefaultLimit(int kindCode) {
        return Limits.defaultLimit;
    }

    public int getCountryId() {
        return this.countryId;
    }

    public int getFameRanking() {
        return this.fameRanking;
    }

    public int getGenreCode() {
        return genreCode;
    }

    public final String getGenreName() {
        return this.genreName;
    }

    public int getExtraValue() {
        return this.extraValue;
    }

    public String getSummary() {
        return this.summary;
    }

    public final int getKindCode() {
        return this.kindCode;
    }

    public final String getKindName() {
        return this.kindName;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public String toString() {

        return this.getClass().getSimpleName()
                + " [thingIndex=" + thingIndex +
                ", name=" + this.name +
                ", kindAsString=" + this.kindName +
                ", genreAsString=" + this.genreName
                + "]";
    }
}
