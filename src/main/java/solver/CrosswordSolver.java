/*
 * Finds dictionary entries that fit a crossword-style letter pattern and turns them into sorted,
 * pageable SavedPuzzle results. solve or solveNext first runs parsePattern, which stores the known
 * letters and their positions, the word lengths on each side of a '-', and the letter pool in
 * fields that every later step reads. One-word patterns are scanned by scanSegment in the
 * fixed-width letter line for their length, and two-word patterns are paired across two such lines
 * by scanCrossing. '-' patterns are also matched against the multi-word store by searchWords, and
 * clue searches gather bonus words through collectWords. Each scanned range owns a Coordinate
 * cursor that holds how many results it gave and where to resume, and solveNext continues from
 * those cursors with sweepMode off.
 */
package solver;

import app.dictionary.Dictionary;

import app.index.store.WordIndex;
import app.index.store.WordIndex2;
import app.index.store.BlockStore;
import app.index.store.IndexLine;
import app.index.store.WordStore;
import app.index.store.ExceptionTable;

import app.clues.Clue;
import app.clues.ConditionalClue;
import app.clues.AcrossCell;

import app.lists.PuzzleKind;
import app.lists.LanguageCodes;
import app.lists.SavedPuzzle;
import app.lists.Coordinate;
import app.lists.SolveResult;
import app.lists.SearchCriteria;

import dictionary.Lookup;

import app.catalog.CountryRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Holds one dictionary and the parsed state of the current search. parsePattern, reached through
 * solve or solveNext, must fill the pattern, pool and length fields before addPatternMatches or
 * searchWords read them.
 */
public class CrosswordSolver {

    //  Weight of each letter a..z; the heaviest pool letter is used to pre-filter crossing searches
    static int[] letterWeights = {1,6,5,5,1,6,6,5,2,7,6,5,5,5,2,4,8,4,1,4,3,7,7,9,6,9};

    //  Letters of the left and right word lines, and the rank bytes of the line being scanned
    private byte[] lineLetters, crossLetters, cellFlags;

    //  Right-hand entries that passed the pre-filter: entry index and letter offset
    private int[] matchIndexes, matchOffsets;

    /**
     * Resume points. Entries 0 and 1 cover the single-word ranges before line.loaded and from it
     * on, and entries 0 to 7 form four left/right pairs for two-word crossings. In each
     * Coordinate, row holds the results found so far in its range and column holds the index to
     * resume at.
     */
    ArrayList<Coordinate> cursors;
    /**
     * firstLength and secondLength are the letter counts on each side of the '-' (secondLength is
     * 0 for one word). fixedCount and crossCount count the known letters of each side, poolCount
     * counts pool letters, and slotLimit caps the results taken per range.
     */
    private int firstLength, secondLength, fixedCount, crossCount, poolCount, slotLimit;
    /**
     * sweepMode is true for a fresh solve, which scans every range from its start, and false in
     * solveNext, which resumes at the cursors. hasDigits is set when a codeword pattern contains
     * digits.
     */
    private boolean sweepMode, hasDigits;
    /**
     * Filled by parseSegments for searchWords: the number of '-'-separated segments and the number
     * of known letters recorded.
     */
    private int segmentCount, wordLetterCount;
    /**
     * The letter line scanScanSegment is scanning, also read by containsExcludedChar so both
     * decode the same bytes.
     */
    private byte[] gridBytes;
    /**
     * While this is true, words containing the collator's excluded characters are kept in
     * single-word scans.
     */
    private boolean letterSetDisabled = true;
    /**
     * Length of each pattern segment, and below it the joined letters of the words matched so far;
     * both hold at most 20.
     */
    private int[] segmentLengths = new int[20];
    private byte[] segmentLetters = new byte[20];
    /**
     * initialized becomes true once parsePattern has run on this instance, so solveNext parses
     * only when it has not.
     */
    private boolean nonSwissMode = false, initialized = false;
    private Dictionary context;
    /**
     * scratch holds a word or a joined pair that pool checks zero letter by letter. The 20-long
     * arrays cap the known letters per side, and poolLetters caps the pool at 40 letters.
     */
    private byte[] scratch, patternLetters, crossPattern, poolLetters;
    /**
     * Offsets of the known letters within their word, the digit at each codeword pattern position
     * ('?' where there is none), and the letter bound to each digit 0 to 9 during a codeword
     * check.
     */
    private int[] patternPositions, crossPositions, codewordIndices, codewordMap;
    private byte[] segmentChars;
    private int[] segmentPositions;
    /**
     * Flag value marking index entries that scans skip: 1 when the collator accepts the given
     * level, 2 when it does not, and 0 if the dictionary is unsupported.
     */
    private byte languageCode;
    /**
     * Built only in CH mode; buildEntry selects from it by language index minus 3.
     */
    private String[] languageNames;


    /**
     * Allocates the fixed-size buffers reused by every search. For the CH variant it also reads
     * localized names for English, German, French, Italian, Latin and Spanish, in the order that
     * buildEntry's language index minus 3 selects.
     */
    public CrosswordSolver(Dictionary dictionary, int collatorIndex, String variantCode) {

        context = dictionary;
        scratch = new byte[60];
        patternLetters = new byte[20];
        crossPattern = new byte[20];
        poolLetters = new byte[40];
        patternPositions = new int[20];
        crossPositions = new int[20];
        codewordIndices = new int[20];
        codewordMap = new int[10];
        segmentChars = new byte[20];
        segmentPositions = new int[20];
        if (dictionary.isSupported()) {
            languageCode = (dictionary.getCollator().isValidLevel(collatorIndex)) ? (byte) 1 : (byte) 2;
        }
        //  nonSwissMode is false only for the "CH" variant, which gets the list of language names.
        nonSwissMode = !(variantCode.equals("CH"));
        dictionary.getEmptyIds();
        if (!nonSwissMode) {
            languageNames = new String[6];
            languageNames[0] = dictionary.getNameAt(CountryRegistry.languageId("en"));
            languageNames[1] = dictionary.getNameAt(CountryRegistry.languageId("de"));
            languageNames[2] = dictionary.getNameAt(CountryRegistry.languageId("fr"));
            languageNames[3] = dictionary.getNameAt(CountryRegistry.languageId("it"));
            // Latin gets no registry lookup here; latinName chooses its spelling from the
            // dictionary's own language code.
            languageNames[4] = latinName(dictionary.getInfo().getName());
            languageNames[5] = dictionary.getNameAt(CountryRegistry.languageId("es"));
        }
    }

    /**
     * Adds the bonus words of one index record whose encoded, case-adjusted form matches text.
     * Only a positive block id whose record is a ConditionalClue, or an AcrossCell of non-standard
     * kind, is used; any other record adds nothing.
     */
    private  void collectWords(ArrayList<SavedPuzzle> output, WordIndex2 wordIndex, int blockId, String text,
                               int value, boolean forceAdd) {

        boolean used, specialWord, overflow;
        String word, label = context.getWordName(1);
        byte[] expected, fromStore = context.getCollator().encode(text);
        Clue clue;

        if (blockId > 0) {
            clue = wordIndex.getRecord(context, blockId);
            if (clue instanceof AcrossCell) {
                if (Clue.isStandardKind(clue.getKindCode())) {
                    return;
                }
            } else if (!(clue instanceof ConditionalClue)) {
                return;
            }
        } else {
            return;
        }
        // A null or empty bonus list means there is nothing to add.
        int[] words = clue.getBonusIndices();
        if ((words == null) || (words.length == 0)) {
            return;
        }
        for (int loop = 0; loop < words.length; loop++) {
            int c = words[loop];
            // Ids under 2,000,000 are looked up in the block table, where a block id of 6,000,000
            // or more marks them as overflow. Overflow words, like ids from 2,000,000 up, are
            // stored with id -1.
            specialWord = (c < 2000000);
            overflow = (specialWord) && (wordIndex.getWordBlockIds()[c] >= (10 * 600000));
            word = context.resolveText(c, -1, true);
            // Words over 20 characters cannot fit any pattern, so they are dropped.
            if (((word != null) && (word.length() <= 20))) {
                expected =  context.getCollator().encode(context.getCollator().applyCase(word));
                // An empty text accepts every word. Otherwise matchesPattern needs equal length
                // and letter-for-letter agreement, with '?' matching any non-space.
                boolean isMatching = ((text.length() <= 0) || (matchesPattern(expected, fromStore)));
                if (isMatching) {
                    // A word already present by title is not added again, so repeated calls on the
                    // same output list, as addIndexedEntries makes, add no duplicates.
                    used = false;
                    for (SavedPuzzle entry : output) {
                        if (entry.getTitle().equals(word)) {
                            used = true;
                            break;
                        }
                    }
                    if (!used) {
                        output.add(new SavedPuzzle(context.getCollator(), word, ((specialWord) && (!overflow)) ? c: -1,1, label, expected));
                   }
                }
            }
        }
    }


    /**
     * Decodes width bytes of gridBytes from start back to text and reports whether any of the
     * collator's excluded characters occurs in it. With no excluded list it answers false.
     */
    private boolean containsExcludedChar(int start, int width) {

        String text;
        char[] excluded = context.getCollator().getSettings().getExcludedChars();

        if ((excluded != null) && (excluded.length > 0)) {
             text = context.getCollator().decode(gridBytes, start, width);
            for (int loop = 0; loop < excluded.length; loop++) {
                if (text.indexOf(excluded[loop] ) != -1) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Builds one result for a two-word pair. Each half is decoded with its own exception mapping,
     * the title joins the halves with a space, and the sort key concatenates both raw byte runs.
     * row1 and row2 are overwritten by the exception lookup, so the values callers pass are not
     * used.
     */
    private SavedPuzzle buildJoinedEntry(BlockStore store, IndexLine seg1, int start1, int length1, int column1, int row1, IndexLine seg2, int start2, int length2, int column2, int row2) {

        String label1, label2, final_label, final_title;
        ExceptionTable lookup;
        byte[] dictEntry1 = null, dictEntry2 = null, concatBytes;
        boolean loc1, loc2;
        SavedPuzzle entry;

        lookup = seg1.exceptions;
        // A nonzero exception value for the absolute entry id (column plus startId) names a page
        // whose data changes the decoding; zero means plain decoding.
        if ((lookup != null) && ((row1 = lookup.getValue(column1 + seg1.startId)) != 0)) {
            dictEntry1 = context.getPageArray()[row1].data;
        }
        label1 = context.getCollator().decodeMapped(seg1.data, start1, length1, dictEntry1, false);
        lookup = seg2.exceptions;
        if ((lookup != null) && ((row2 = lookup.getValue(column2 + seg2.startId)) != 0)) {
            dictEntry2 = context.getPageArray()[row2].data;
        }
        label2 = context.getCollator().decodeMapped(seg2.data, start2, length2, dictEntry2, false);
        loc1 = (seg1.keyFlags[column1] == 'c');
        loc2 = (seg2.keyFlags[column2] == 'c');
        // If either half is flagged 'c' the pair gets abbreviation label 8, otherwise word-kind
        // name 1.
        final_label = (((loc1) ||(loc2)) ? context.getAbbrevAt(8) : context.getWordName(1));
        concatBytes = new byte[length1 + length2];
        System.arraycopy(seg1.data, start1, concatBytes, 0, length1);
        System.arraycopy(seg2.data, start2, concatBytes, length1, length2);
        final_title = label1 + " " + label2;
        // Id -1 and kind 0 mark the pair as not tied to a single index record.
        entry = new SavedPuzzle(context.getCollator(), final_title, - 1, 0, final_label, concatBytes);
        entry.setStarted(true);
        return entry;
    }


    /**
     * Builds the result for one letter-line entry. column is its index within the line, row is its
     * absolute id (used for the exception lookup and stored in the entry), and kindCode is the
     * index kind it was found as.
     */
    private SavedPuzzle buildEntry(BlockStore store, IndexLine line, int start,
                   int length, int column, int row, int kindCode) {

        byte languageIndex;
        int page;
        String result, resultTitle;
        byte[] dictEntry = null, concatBytes;
        boolean isLanguage = false;
        SavedPuzzle entry;
        ExceptionTable lookup = line.exceptions;

        if ((lookup != null) && ((page = lookup.getValue(row)) != 0)) {
            dictEntry = context.getPageArray()[page].data;
        }
        // scanSegment, the only caller, sets gridBytes to line.data, so formatting and the byte
        // copy read the same data.
        result = context.getCollator().decodeMapped(gridBytes, start, length, dictEntry, false);
        resultTitle = context.getWordName(kindCode);
        // A line without flags gives language index 0, which never selects a language name.
        languageIndex = ((line.flags == null) ? 0 : line.flags[column]);
        // A kind-1 word flagged with a language index takes that language's name as its title,
        // with index 3 mapping to languageNames[0]. Such entries are marked finished and carry the
        // index as their progress.
        if ((kindCode == 1) && (LanguageCodes.isLanguageIndex(languageIndex))) {
            if (languageIndex != 0) {
                resultTitle = languageNames[languageIndex - 3];
                isLanguage = true;
            }
        } else if ((kindCode == 1) && (line.keyFlags != null) && (line.keyFlags[column] == 'c')) {
            resultTitle = context.getAbbrevAt(8);
        }
        concatBytes = new byte[length];
        // The raw bytes, not the decoded text, become the entry's sort key.
        System.arraycopy(line.data, start, concatBytes, 0, length);
        entry = new SavedPuzzle(context.getCollator(), result, row, kindCode, resultTitle, concatBytes);
        if (isLanguage) {
            entry.setFinished(isLanguage);
            entry.setProgress(languageIndex);
        }
        return entry;
    }


    /**
     * Builds a result for a multi-word index entry that has no record id. Its label comes from
     * kindCode and groupSize, and groupSize is also kept as the score.
     */
    private SavedPuzzle makeSyntheticEntry(byte[] concatBytes, int groupSize, int kindCode) {

        int posn;
        boolean acceptable = false;
        String text, title;
        SavedPuzzle entry;

        text = context.getLabel(kindCode, groupSize, true);
        //  Capitalise a lower-case label when a later word starts with a capital
        if ((text.contains(" ")) && (Character.isLowerCase(text.charAt(0)))) {
            posn = text.indexOf(" ");
            // Walks each space in turn and stops at the first word that starts in capitals.
            // Example: "new York" finds 'Y' after the space at 3, so the label becomes "New York",
            // while "new york" stays as it is.
            while ((posn != -1) && (posn < text.length() - 1)){
                posn++;
                acceptable = Character.isUpperCase(text.charAt(posn));
                if (acceptable) {
                    break;
                }
                posn = text.indexOf(" ", posn);
            }
            if (acceptable) {
                text = context.getCollator().toUpperChar(text.charAt(0)) + text.substring(1);
            }
        }
        title = context.getWordName(kindCode);
        entry = new SavedPuzzle(context.getCollator(), text, 0, kindCode, title, concatBytes);
        // The score holds groupSize, which searchWords passes as the entry's position plus
        // dLine.startIndex.
        entry.setScore(groupSize);
        entry.setStarted(true);
        return entry;
    }


    /**
     * Works like makeSyntheticEntry, but the text comes from resolveText for record id value and
     * the id is kept in the entry. No score or started flag is set here; searchWords sets started
     * afterwards.
     */
    private SavedPuzzle makeEntryFromText(byte[] concatBytes, int value, int imageType) {

        int posn;
        String text;
        SavedPuzzle entry;
        String title;
        boolean acceptable = false;

        text = context.resolveText(value, - 1, false);
        // Same capitalisation rule as makeSyntheticEntry: a lower-case first letter is raised only
        // when a later word starts upper-case.
        if ((text.contains(" ")) && (Character.isLowerCase(text.charAt(0)))) {
            posn = text.indexOf(" ");
            while ((posn != -1) && (posn < text.length() - 1)){
                posn++;
                acceptable = Character.isUpperCase(text.charAt(posn));
                if (acceptable) {
                    break;
                }
                posn = text.indexOf(" ", posn);
            }
            if (acceptable) {
                text = context.getCollator().toUpperChar(text.charAt(0)) + text.substring(1);
            }
        }
        title = context.getWordName(imageType);
        entry = new SavedPuzzle(context.getCollator(), text, value, imageType, title, concatBytes);
        return entry;
     }


    /**
     * Adds pattern hits from the letter lines. A two-word pattern runs four crossing scans, one
     * for each pairing of left and right ranges, each with its own cursor pair. A one-word pattern
     * scans the line of its length in two ranges: before line.loaded, and from it on.
     */
    private void addPatternMatches(ArrayList<SavedPuzzle> results, SearchCriteria criteria) {

        BlockStore store;
        IndexLine line;
        int row, col, tot, count;

        // Two-word crossings run only in CH mode, and only when common or uncommon words are
        // wanted.
        if (secondLength > 0) {
            if (nonSwissMode) {
                return;
            } else if ((!criteria.includeCommon) && (!criteria.excludeUsed)) {
                return;
            }
            // This needs eight cursors; solve adds six to the first two before calling here, and
            // solveNext reuses them.
            scanCrossing(results, criteria, true, true, cursors.get(0), cursors.get(1));
            scanCrossing(results, criteria, true, false, cursors.get(2), cursors.get(3));
            scanCrossing(results, criteria, false, true, cursors.get(4), cursors.get(5));
            scanCrossing(results, criteria, false, false, cursors.get(6), cursors.get(7));
         } else {
            store = context.getIndexHolder();
            // Sections are indexed by word length, and each holds entries of exactly firstLength
            // bytes back to back, so entry i starts at byte firstLength * i.
            line = store.getSections()[firstLength];
            tot = line.loaded;
            if (sweepMode) {
                // Fresh scans start at the range start with a limit of slotLimit + 1. Resumed
                // scans start at the cursor's column and take only what is still missing. Example:
                // slotLimit 100 with 40 already found in this range gives a limit of 61.
                col = slotLimit + 1;
                row = 0;
            } else {
                col = slotLimit - cursors.get(0).row + 1;
                row = cursors.get(0).column;
            }
            // count is the number of entries in the line; a cursor at or past it means the range
            // is used up and is not scanned.
            count = line.endId - line.startId;
            if (row < count) {
                scanSegment(results, criteria, store, line, firstLength * row,
                            row, tot, firstLength, col, cursors.get(0));
            }
            // The second range runs from line.loaded up to line.count.
            tot = line.count;
            if (sweepMode) {
                col = slotLimit + 1;
                row = line.loaded;
            } else {
                col = slotLimit - cursors.get(1).row + 1;
                row = cursors.get(1).column;
            }
            if (row < count) {
                scanSegment(results, criteria, store, line, firstLength * row,
                    row, tot, firstLength, col, cursors.get(1));
            }
        }
    }


    /**
     * Scans entries index up to maxIndex of one line, stride bytes apart, adding a result for each
     * accepted entry and index kind until col results are found. On return, coordTemp.row has
     * grown by the results found and coordTemp.column holds the next entry to scan, so a later
     * call resumes there.
     */
    private void scanSegment(ArrayList<SavedPuzzle> results, SearchCriteria criteria, BlockStore store,
                             IndexLine line, int position, int index, int maxIndex,
                             int stride, int col, Coordinate coordTemp) {

        int row, found = 0, posn, spacelessSize, pref, ref, wordId, loBound, hiBound, digit;
        boolean[] flagMask = new boolean[5];
        boolean match, continueFlag, flagsOnly, isUncommon, unconstrained, contained;
        byte[] expected;
        WordIndex2 wordIndex;
        int[] wordBlockIds;
        byte[] keyBytes;
        SavedPuzzle s_;

        // gridBytes and cellFlags are fields so that buildEntry and containsExcludedChar read the
        // same line as this scan.
        gridBytes = line.data;
        cellFlags = line.keyFlags;
        expected = line.flags;
        wordIndex = context.getReader();
        wordBlockIds = line.items;
        keyBytes = wordIndex.getKeyBytes();
        // A line without offsets has no index records, so each matching entry is tried once, as
        // kind 1.
        unconstrained = (line.offsets == null);
        for (row = index; row < maxIndex; row++, position += stride) {
            match = true;
            for (int loop = 0; loop < fixedCount; loop++) {
                if (gridBytes[patternPositions[loop] + position] != patternLetters[loop]) {
                    match = false;
                    break;
                }
            }
            // A resultLimit of 10 turns the rank filter off. Otherwise entries whose rank byte
            // exceeds it are skipped.
            if ((!match) || ((criteria.resultLimit != 10) &&
                ((cellFlags != null) && (cellFlags[row] > criteria.resultLimit)))) {
                continue;
            }
            if ((poolCount != 0) || ((hasDigits))){
                if (((criteria.puzzleType == PuzzleKind.CRYPTIC) ||
                        (criteria.puzzleType == PuzzleKind.ANAGRAM))) {
                    if ((criteria.puzzleType == PuzzleKind.CRYPTIC) && (criteria.caseSensitive)) {
                        //  The pool must appear inside the word, or the word inside the pool
                        contained = false;
                        // Example: pool "ant" and word "giant" try start offsets 0 to 2, and
                        // offset 2 matches, so the word is kept. When the pool is longer than the
                        // word, the word must lie inside the pool instead.
                        if (firstLength >= poolCount) {
                            for (int loop = 0; loop < firstLength - poolCount + 1; loop++) {
                                posn = 0;
                                while ((posn < poolCount) && (gridBytes[position + loop + posn] == poolLetters[posn])) {
                                    posn = posn + 1;
                                }
                                if (posn == poolCount) {
                                    contained = true;
                                    break;
                                }
                            }
                        } else {
                            for (int loop = 0; loop < poolCount - firstLength + 1; loop++) {
                                posn = 0;
                                while ((posn < firstLength) && (poolLetters[loop + posn] == gridBytes[position + posn])) {
                                    posn = posn + 1;
                                }
                                if (posn == firstLength) {
                                    contained = true;
                                    break;
                                }
                            }
                        }
                        if (!contained) {
                            continue;
                        }
                    } else {
                        // Multiset check: each pool letter cancels one equal letter of the word,
                        // zeroing it in scratch, and the word may miss at most poolCount minus
                        // firstLength pool letters. Example: word "tone" with pool "notes" misses
                        // only 's'; 1 is not over 1, so the word is kept.
                        spacelessSize = ((firstLength < poolCount) ? poolCount - firstLength : 0);
                        System.arraycopy(line.data, position, scratch, 0, stride);
                        pref = 0;
                        for (int loop = 0; loop < poolCount; loop++) {
                            posn = 0;
                            while (posn < firstLength) {
                                if (poolLetters[loop] == scratch[posn]) {
                                    scratch[posn] = (byte) 0;
                                    break;
                                }
                                posn = posn + 1;
                            }
                            if ((posn == firstLength) && (++pref > spacelessSize)) {
                                match = false;
                                break;
                            }
                        }
                    }
                } else if (criteria.puzzleType == PuzzleKind.CODEWORD) {
                    // Codeword rule: outside the known-letter positions, the word may not use any
                    // pool letter. pref steps through patternPositions, which parsePattern fills
                    // in ascending order.
                    if (poolCount > 0) {
                        pref = 0;
                        for (int loop = 0; (match) && (loop < firstLength); loop++) {
                            if ((fixedCount <= pref) || (loop != patternPositions[pref])) {
                                posn = 0;
                                while (posn < poolCount) {
                                    if (gridBytes[position + loop] == poolLetters[posn]) {
                                        match = false;
                                        break;
                                    }
                                    posn = posn + 1;
                                }
                            } else {
                                pref = pref + 1;
                            }
                        }
                    }
                    if ((match) && (hasDigits)) {
                        // Each digit binds to the letter at its first position; a repeated digit
                        // must see the same letter, and two digits may not share a letter.
                        // Example: pattern "1??1" keeps "that" (1 is 't' at both ends) and drops
                        // "this".
                        for (int loop = 0; loop < 10; loop++) {
                            codewordMap[loop] = '?';
                        }
                        for (int loop = 0; (match) && (loop < firstLength); loop++) {
                            digit = codewordIndices[loop];
                            if (digit != '?') {
                                digit = digit - '0';
                                if (codewordMap[digit] == '?') {
                                    codewordMap[digit] = gridBytes[position + loop];
                                    posn = 0;
                                    while (posn < 10) {
                                        if ((posn != digit) && (codewordMap[digit] == codewordMap[posn])) {
                                            match = false;
                                            break;
                                        }
                                        posn = posn + 1;
                                    }
                                } else if (codewordMap[digit] != (gridBytes[position + loop])) {
                                    match = false;
                                }
                            }
                        }
                    }
                }
            }
            if (!match) {
                continue;
            }
            // offsets[row] to offsets[row + 1] bound the index records in line.items that belong
            // to this entry.
            loBound = ((unconstrained) ? 0 : line.offsets[row]);
            hiBound = ((unconstrained) ? 1 : line.offsets[row + 1]);
            // flagMask records which kinds already produced a result for this entry, so each kind
            // yields at most one.
            for (int loop = 0; loop < 5; loop++) {
                flagMask[loop] = false;
            }
            // In an anagram search, the word that spells the pool letters themselves is not an
            // answer.
            if ((criteria.puzzleType == PuzzleKind.ANAGRAM) &&
                    (context.getCollator().compareLetters(gridBytes, position, stride,
                                    poolLetters, 0, firstLength) == 0)) {
                continue;
            }
            // continueFlag marks entries flagged 0, 1 or 2. If none of their records produced a
            // kind-1 result, one is added after the loop.
            continueFlag = ((expected != null) && ((expected[row] == 0) || (expected[row] == 1) || (expected[row] == 2)));
            // With no records in range, the loop runs once on the entry's flags alone, as kind 1,
            // and then ends.
            flagsOnly = (loBound == hiBound);
            while ((flagsOnly) || (loBound < hiBound)) {
                isUncommon = (cellFlags != null) && (cellFlags[row] == 'c');
                if (unconstrained){
                    ref = 1;
                } else if (flagsOnly) {
                    if (!checkFlag(criteria, 1, isUncommon)) {
                        break;
                    }
                    if ((!isUncommon) && (cellFlags != null) && (cellFlags[row] > criteria.resultLimit)) {
                        break;
                    }
                    // lengthFilter 99 means no filter, 0 accepts flags 0 to 2, and any other value
                    // needs exactly that flag.
                    if (criteria.lengthFilter != 99) {
                        if (criteria.lengthFilter == 0) {
                            if ((expected[row] != 0) && (expected[row] != 1) && (expected[row] != 2)) {
                                break;
                            }
                        } else if (expected[row] != criteria.lengthFilter) {
                            break;
                        }
                    }
                    ref = 1;
                } else {
                    wordId = wordBlockIds[loBound];
                    // The key byte of the record gives its kind, which checkFlag maps to a
                    // criteria switch.
                    ref = Clue.weightOf(keyBytes[wordId]);
                    if (flagMask[ref]) {
                        loBound = loBound + 1;
                        continue;
                    }
                    if (!checkFlag(criteria, ref, isUncommon)) {
                        loBound = loBound + 1;
                        continue;
                    }
                    if ((ref == 1) && (!isUncommon) && (cellFlags != null) && (cellFlags[row] > criteria.resultLimit)) {
                        loBound = loBound + 1;
                        continue;
                    }
                    // Kind 3 records can be restricted by level, and kind 2 records by maxLength
                    // and minWords; -1 leaves a limit unset.
                    if ((ref == 3) && (criteria.minLength != - 1)) {
                        if (!(wordIndex.hasLevel(wordId, criteria.minLength))) {
                            loBound = loBound + 1;
                            continue;
                        }
                    } else if (ref == 2) {
                        if (((criteria.maxLength != - 1)||(criteria.minWords != - 1))){
                            if (!(wordIndex.matchesFilter(wordId, criteria.maxLength, criteria.minWords))) {
                                loBound = loBound + 1;
                                continue;
                            }
                        }
                    }
                    if (ref == 1) {
                        if (criteria.lengthFilter != 99) {
                            if (criteria.lengthFilter == 0) {
                                if ((expected[row] != 0) && (expected[row] != 1) && (expected[row] != 2)) {
                                    loBound = loBound + 1;
                                    continue;
                                }
                            } else if (expected[row] != criteria.lengthFilter) {
                                loBound = loBound + 1;
                                continue;
                            }
                        }
                    }
                }
                // Outside CH mode, a kind-1 entry whose flag equals languageCode yields no result;
                // in flags-only mode the loop then ends.
                if (((nonSwissMode) && (ref == 1)) && ((expected != null) && (expected[row] == languageCode))) {
                    if (flagsOnly) {
                        break;
                    }
                } else if ((!letterSetDisabled) && (context.getCollator().getSettings().getExcludedChars() != null)
                        && (containsExcludedChar(position, stride))) {
                    if (flagsOnly) {
                        break;
                    }
                } else {
                    // The entry id passed here is row plus startId, so it is absolute within the
                    // index.
                    s_ = buildEntry(store, line, position, stride, row, row + line.startId, ref);
                    found = found + 1;
                    results.add(s_);
                    flagMask[ref] = true;
                    if (flagsOnly) {
                        break;
                    }
                }
                loBound = loBound + 1;
            }
            // Fallback plain-word result. It passes the same common/uncommon, length-filter and
            // excluded-character checks as above, but no record checks.
            if ((continueFlag) && (flagMask[1] == false)){
                int row2 = row + line.startId;
                if (checkFlag(criteria, 1, (cellFlags != null) && (cellFlags[row] == 'c'))) {
                    if (criteria.lengthFilter != 99) {
                        if (criteria.lengthFilter == 0) {
                            if ((expected[row] != 0) && (expected[row] != 1) && (expected[row] != 2)) {
                                continue;
                            }
                        } else if (expected[row] != criteria.lengthFilter) {
                            continue;
                        }
                    }
                    if ((!letterSetDisabled)
                            && (context.getCollator().getSettings().getExcludedChars() != null)
                            && (containsExcludedChar(position, stride))) {
                        continue;
                    }
                    s_ = buildEntry(store, line, position, stride, row, row2, 1);
                    found = found + 1;
                    results.add(s_);
                }
            }
            // Once the limit is met, row moves past the current entry so the cursor's column names
            // the next unscanned entry; if the loop ends normally, it is left at maxIndex.
            if (found >= col) {
                row = row + 1;
                break;
            }
        }
        coordTemp.row = coordTemp.row+ found;
        coordTemp.column = row;
    }


    /**
     * lhsInc picks the left line's entries before loaded or from it on, and rhsInc does the
     * same for the right line. Right entries are pre-filtered once, then each passing left entry
     * is paired with them until limit results exist.
     */
    private  void scanCrossing(ArrayList<SavedPuzzle> results,
                              SearchCriteria criteria, boolean lhsInc, boolean rhsInc, Coordinate coordTemp, Coordinate coordTemp2) {

        int limit, pos1, pos2, start2, end2, based, based2, spaceLength1, searchMode, spacelessSize;
        int loop, loop2, posn, pref, offset, rhsPos, rhsBase, rhsStop, rhsFirst, firstLeft;
        int matchCount, found = 0, poolCodeWd = 0, poolSearch = 0, lastRight = 0;
        boolean match, contained, usePool, check;
        byte wildcard;
        byte[] languages1, languages2;
        BlockStore store;
        IndexLine[] lines;
        IndexLine line1, line2;
        SavedPuzzle entry;

        // The left line is chosen by firstLength and the right line by secondLength, since
        // sections are indexed by word length.
        store = context.getIndexHolder();
        lines = store.getSections();
        line1 = lines[firstLength];
        line2 = lines[secondLength];
        boolean doCommonWords = criteria.includeCommon;
        boolean doUncommonWords = criteria.excludeUsed;
        // doCommonWords admits entries not flagged 'c', and doUncommonWords admits those flagged
        // 'c'; with neither, no pair can be added.
        if ((!doCommonWords) && (!doUncommonWords)) {
            return;
        }
        lineLetters = line1.data;
        crossLetters = line2.data;
        languages1 = line1.flags;
        languages2 = line2.flags;

        // The left range runs up to line1.loaded when lhsInc, and from there to the line's end
        // otherwise. Cursor columns are absolute ids, so startId is subtracted to get entry
        // indexes.
        if (lhsInc) {
            if (sweepMode) {
                limit = slotLimit + 1;
                pos1 = 0;
            } else {
                pos1 = coordTemp.column - line1.startId;
                limit = slotLimit - coordTemp.row + 1;
            }
            pos2 = line1.loaded;
        } else {
            if (sweepMode) {
                limit = slotLimit + 1;
                pos1 = line1.loaded;
            } else {
                pos1 = coordTemp.column - line1.startId;
                limit = slotLimit - coordTemp.row + 1;
            }
            pos2 = line1.endId - line1.startId;
        }
        // The right range is set the same way. start2 is only where the first, resumed left entry
        // restarts its right-hand walk.
        if (rhsInc) {
            if (sweepMode) {
                start2 = 0;
            } else {
                start2 = coordTemp2.column - line2.startId;
            }
            end2 = line2.loaded;
        } else {
            start2 = (sweepMode) ? line2.loaded : coordTemp2.column - line2.startId;
            end2 = line2.endId - line2.startId;
        }

        based = pos1 * firstLength;
        based2 = start2 * secondLength;
        // Only the resumed left entry starts at the right-hand cursor; later ones use the whole
        // right range.
        rhsFirst = (rhsInc) ? 0 : line2.loaded;
        firstLeft = pos1;
        // An empty or used-up left range adds nothing and leaves both cursors unchanged.
        if (pos2 <= pos1) {
            return;
        }
        spaceLength1 = secondLength + firstLength;
        // searchMode 2: a cryptic, case-sensitive pool of two or more letters must appear
        // contiguously across the joined pair. searchMode 1: any other pool, whose heaviest letter
        // is taken as wildcard and must appear somewhere in the pair. searchMode 0: no pool.
        if ((criteria.puzzleType == PuzzleKind.CRYPTIC) && (poolCount > 1) && (criteria.caseSensitive)) {
            searchMode = 2;
            wildcard = (byte) 0;
        } else if (poolCount > 0) {
            wildcard = pickLetter(poolLetters, poolCount);
            searchMode = 1;
        } else {
            searchMode = 0;
            wildcard = (byte) 0;
        }

        //  Collect the right-hand entries that pass the cheap checks
        matchIndexes = new int[end2 - rhsFirst + 1];
        // Sized for every right entry from rhsFirst to end2, plus one.
        matchOffsets = new int[end2 - rhsFirst + 1];
        matchCount = 0;
        for (posn = rhsFirst, offset = rhsFirst * secondLength; posn < end2; posn++, offset += secondLength) {
            match = true;
            for (loop = 0; loop < crossCount; loop++) {
                if (crossLetters[crossPositions[loop] + offset] != crossPattern[loop]) {
                    match = false;
                    break;
                }
            }
            // Language-index entries never take part in a pair.
            if ((!match) || ((criteria.resultLimit != 10) && (line2.keyFlags != null) && (line2.keyFlags[posn] > criteria.resultLimit))
                    || (LanguageCodes.isLanguageIndex(languages2[posn]))) {
                continue;
            }
            // When the pool is longer than the left word, the right word must hold at least
            // poolCount minus firstLength pool letters, capped at secondLength. Example: a pool of
            // 7 with a left word of 4 and a right word of 5 needs 3 pool letters in the right
            // word, each counted once.
            if (poolCount > firstLength) {
                spacelessSize = ((poolCount - firstLength >= secondLength) ? secondLength : poolCount - firstLength);
                System.arraycopy(line2.data, offset, scratch, 0, secondLength);
                pref = 0;
                for (loop = 0; loop < poolCount; loop++) {
                    for (loop2 = 0; loop2 < secondLength; loop2++) {
                        if (poolLetters[loop] == scratch[loop2]) {
                            scratch[loop2] = (byte) 0;
                            pref = pref + 1;
                            break;
                        }
                    }
                    if (pref >= spacelessSize) {
                        break;
                    }
                }
                if (pref < spacelessSize) {
                    continue;
                }
            }
            if (searchMode == 2) {
                //  Look for a pool prefix at the end of the right-hand word
                contained = false;
                // Tries each end position from the last letter down. The right word passes if it
                // holds the whole pool, or if it begins with the pool's last letters so the rest
                // can end the left word. Example: pool "ring" and right word "gate" line up only
                // 'g' at end position 0; it matches, so "gate" is kept.
                for (loop = secondLength - 1; loop >= 0; loop--) {
                    pref = ((loop >= poolCount - 1) ? 0 : poolCount - loop - 1);
                    loop2 = poolCount - 1;
                    while ((loop2 >= pref) && (crossLetters[loop - poolCount + 1 + offset + loop2] == poolLetters[loop2])) {
                        loop2--;
                    }
                    if (loop2 < pref) {
                        contained = true;
                        break;
                    }
                }
                if (!contained) {
                    continue;
                }
                matchIndexes[matchCount] = posn;
                matchOffsets[matchCount] = offset;
                matchCount = matchCount + 1;
            } else if (searchMode == 1) {
                // searchMode 1 keeps the right words that hold the wildcard letter.
                for (loop = 0; loop < secondLength; loop++) {
                    if (wildcard == crossLetters[offset + loop]) {
                        break;
                    }
                }
                if (loop != secondLength) {
                    matchIndexes[matchCount] = posn;
                    matchOffsets[matchCount] = offset;
                    matchCount++;
                }
            } else {
                matchIndexes[matchCount] = posn;
                matchOffsets[matchCount] = offset;
                matchCount++;
            }
        }
        // Without a pool, no filtered right word means no pair. With a pool, left words may still
        // complete the pool themselves and pair with unfiltered right words.
        if ((matchCount == 0) && (searchMode == 0)){
            return;
        }

        for (; pos1 < pos2; pos1++, based += firstLength) {
            match = true;
            for (loop = 0; loop < fixedCount; loop++) {
                if (lineLetters[patternPositions[loop] + based] != patternLetters[loop]) {
                    match = false;
                    break;
                }
            }
            if ((!match) || ((criteria.resultLimit != 10) && (line1.keyFlags != null) && (line1.keyFlags[pos1] > criteria.resultLimit))
                    || (LanguageCodes.isLanguageIndex(languages1[pos1]))) {
                continue;
            }
            // Only left entries flagged 0, 1 or 2 are paired.
            if ((languages1[pos1] != 0) && (languages1[pos1] != 1) && (languages1[pos1] != 2)) {
                continue;
            }
            check = line1.keyFlags[pos1] == 'c';
            if (!(((!check) && (doCommonWords)) || ((check) && (doUncommonWords)))) {
                continue;
            }
            // Mirror of the right-hand check: when the pool is longer than the right word, the
            // left word must supply at least poolCount minus secondLength pool letters, capped at
            // firstLength.
            if (poolCount > secondLength) {
                spacelessSize =((poolCount - secondLength >= firstLength) ? firstLength : poolCount - secondLength);
                System.arraycopy(line1.data, based, scratch, 0, firstLength);
                pref = 0;
                for (loop = 0; loop < poolCount; loop++) {
                    for (loop2 = 0; loop2 < firstLength; loop2++) {
                        if (poolLetters[loop] == scratch[loop2]) {
                            scratch[loop2] = (byte) 0;
                            pref = pref + 1;
                            break;
                        }
                    }
                    if (pref >= spacelessSize) {
                        break;
                    }
                }
                if (pref < spacelessSize) {
                    continue;
                }
            }
            //  usePool: only the pre-filtered right-hand entries can complete this word
            if (searchMode == 2) {
                contained = false;
                // If the whole pool lies inside the left word, any right word can follow, so the
                // full right range is walked. Otherwise only the pre-filtered right words, which
                // start with the pool's tail, are tried.
                for (loop = 0; loop < firstLength - poolCount + 1; loop++) {
                    loop2 = 0;
                    while ((loop2 < poolCount) && (lineLetters[based + loop + loop2] == poolLetters[loop2])) {
                        loop2++;
                    }
                    if (loop2 == poolCount) {
                        contained = true;
                        break;
                    }
                }
                usePool = !contained;
            } else if (searchMode == 1) {
                // In the same way, a left word that holds the wildcard letter is paired with the
                // full right range, and a left word without it only with right words that hold it.
                for (loop = 0; loop < firstLength; loop++) {
                    if (wildcard == lineLetters[based + loop]) {
                        break;
                    }
                }
                usePool = (loop >= firstLength);
            } else {
                usePool = true;
            }
            // How often each of the two ways was taken is printed to standard output at the end.
            if (usePool) {
                poolCodeWd = poolCodeWd + 1;
            } else {
                poolSearch = poolSearch + 1;
            }

            // Pool-driven walks step through the match lists from 0. Full walks start at start2
            // for the resumed left entry and at rhsFirst for later ones; in sweep mode start2
            // already equals the range start.
            if (sweepMode) {
                rhsPos = ((usePool) ? 0 : start2);
                rhsBase = based2;
            } else {
                rhsPos = ((usePool) ? 0 : ((pos1 == firstLeft) ? start2 : rhsFirst));
                rhsBase = secondLength * rhsPos;
            }
            // rhsStop bounds either the match lists or the raw right range.
            rhsStop = ((usePool) ? matchCount : end2);
            for (; ; rhsPos++, rhsBase += secondLength) {
                if (rhsPos >= rhsStop) {
                    lastRight = rhsPos;
                    break;
                }
                lastRight = ((usePool) ? matchIndexes[rhsPos] : rhsPos);
                offset = ((usePool) ? matchOffsets[rhsPos] : rhsBase);
                // For the left entry where the previous call stopped, pairs with right entries
                // before start2 were already returned, so they are skipped.
                if ((pos1 == firstLeft) && (lastRight < start2)) {
                    continue;
                }
                if (!usePool) {
                    match = true;
                    for (loop = 0; loop < crossCount; loop++) {
                        if (crossLetters[rhsBase + crossPositions[loop]] != crossPattern[loop]) {
                            match = false;
                            break;
                        }
                    }
                    if (!match) {
                        continue;
                    }
                }
                // With a pool, both words are copied into scratch back to back and isExcluded
                // checks the joined letters. Example: in a cryptic, case-sensitive search, pool
                // "hotdog" passes "hot" with "dog", because the pool then appears contiguously.
                if (poolCount != 0)  {
                    System.arraycopy(line1.data, based, scratch, 0, firstLength);
                    System.arraycopy(line2.data, offset, scratch, firstLength, secondLength);
                    if ((isExcluded(spaceLength1, criteria))) {
                        continue;
                    }
                }
                // Right words from the match lists already passed the language check; the full
                // walk checks it here.
                if ((!usePool) && (LanguageCodes.isLanguageIndex(languages2[lastRight]))) {
                    continue;
                }
                if ((languages2[lastRight] != 0) && (languages2[lastRight] != 1) && (languages2[lastRight] != 2)) {
                    continue;
                }
                // Each half must be admitted by the common/uncommon switches on its own.
                check = line2.keyFlags[lastRight] == 'c';
                if (((!check) && (doCommonWords)) || ((check) && (doUncommonWords))) {
                    entry = buildJoinedEntry(store, line1, based, firstLength, pos1, 1, line2, offset, secondLength, lastRight, 1);
                    results.add(entry);
                    found = found + 1;
                    // On reaching the limit, lastRight moves past the pair just added, so the
                    // right cursor resumes after it while the left cursor stays on this left
                    // entry.
                    if (found >= limit) {
                        lastRight = lastRight + 1;
                        break;
                    }
                }
            }

            if (found >= limit) {
                break;
            }
        }
        matchIndexes = null;
        System.out.println("Number found: " + found);
        System.out.println("Times used Pool: " + poolCodeWd);
        System.out.println("Times used Full Search: " + poolSearch);
        // The left cursor grows by the pairs found and gets the stop position as an absolute id;
        // the right cursor gets lastRight as an absolute id. When the left range runs out, the
        // left column lands at pos2.
        coordTemp.row = coordTemp.row + found;
        coordTemp.column = pos1 + line1.startId;
        coordTemp2.column = lastRight + line2.startId;

    }


    /**
     * Returns the pool letter with the highest weight in letterWeights, the first one on ties;
     * letters outside a to z weigh 1. Example: "exam" weighs 1, 9, 1, 5 and gives 'x'. With
     * requiredCount 0 the result is 'z'.
     */
    private byte pickLetter(byte[] pool, int requiredCount) {

        int lastWeight = 0, currentWeight;
        byte output = 'z';
        int loop;

        for (loop = 0; loop < requiredCount; loop++) {
            currentWeight = ((pool[loop] >= 'a')
                        && (pool[loop] <= 'z') ? letterWeights[pool[loop] - 'a'] : 1);
            if (currentWeight > lastWeight) {
                output = pool[loop];
                lastWeight = currentWeight;
            }
        }
        return (output);
    }


    /**
     * Clue search for a single hint word. Lookup.findIds turns the encoded hint into ids, and
     * every index block whose block id equals one of them contributes its bonus words that match
     * pattern. Block ids of 6,000,000 or more are never compared.
     */
    private void addIndexedEntries(final ArrayList<SavedPuzzle> targetList, final Dictionary dictionary,
                                   final String pattern, final String hintText) {

        WordIndex2 wordIndex;
        int lineCount, intermediate;
        byte[] searchBytes;
        ArrayList<Integer> lookupResults;

        searchBytes = dictionary.getCollator().encode(hintText);
        lookupResults = Lookup.findIds(dictionary, searchBytes);
        wordIndex = dictionary.getReader();
        // For each id the whole block table is scanned, so the cost grows with the number of ids
        // times the number of sections.
        for (Integer lookupResult : lookupResults) {
            lineCount = wordIndex.getSectionCount();
            int[] wordBlockIds = wordIndex.getWordBlockIds();
            for (int blockId = 0; blockId < lineCount; blockId++) {
                intermediate = wordBlockIds[blockId];
                if ((intermediate >= (10 * 600000)) == false) {
                    if (intermediate == lookupResult) {
                        collectWords(targetList, wordIndex, blockId, pattern, 0, false);
                    }
                }
            }
            collectWords(targetList, wordIndex, 0, pattern, lookupResult, false);
        }
    }


    /**
     * Clue search for a multi-word hint. searchWords finds index entries for the '-'-joined hint
     * with no criteria, then each found entry's columns value names the block whose bonus words
     * matching puzzlePattern are collected. targetList is emptied first, so only these words are
     * returned.
     */
    private void addCluePairs(final ArrayList<SavedPuzzle> targetList, final SearchCriteria criteria,
                              final Dictionary dictionary, final String puzzlePattern, final String clueText) {

        ArrayList<SavedPuzzle> intermediate = new ArrayList<>();
        byte[] match = dictionary.getCollator().encode(clueText);

        searchWords(intermediate, dictionary, null, false, match, true);
        targetList.clear();
        for (SavedPuzzle entry :intermediate) {
            collectWords(targetList, dictionary.getReader(), entry.getColumns(), puzzlePattern, entry.getScore(), true);
        }
    }


    /**
     * Spelling of the Latin language name in the dictionary's language, with the English spelling
     * for any code not listed.
     */
    private String latinName(String languageCode) {

        if (languageCode.equals("de")){
            return "Latein";
        } else if (languageCode.equals("nl")){
            return "Latijn";
        } else if (languageCode.equals("es")){
            return "Latino";
        } else if (languageCode.equals("pt")){
            return "Latim";
        }else if (languageCode.equals("it")){
            return "Latina";
        } else  return "Latin";
    }


    /**
     * Maps an index kind to the criteria switch that admits it. Kind 1 uses excludeUsed for
     * entries flagged 'c' (sideFlag) and includeCommon for the rest, and kinds 2 to 4 use
     * includeRare, includeProper and includeForeign. Any other kind is refused.
     */
    private boolean checkFlag(SearchCriteria criteria, int kind, boolean sideFlag) {
        boolean output = true;

        if (kind == 1) {
            if (sideFlag) {
               output = criteria.excludeUsed;
            } else {
                output = criteria.includeCommon;
            }
        } else if (kind == 2) {
            output = criteria.includeRare;
        } else if (kind == 3) {
            output = criteria.includeProper;
        } else if (kind == 4) {
            output = criteria.includeForeign;
        } else {
            return false;
        }
        return (output);
    }


    /**
     * Compares an encoded word with an encoded pattern of the same length: '?' matches any byte
     * except a space, other bytes must be equal, and a space in the word never matches. Example:
     * "c?t" matches "cat" but not "cart" or "c t".
     */
    private boolean matchesPattern(byte[] entry, byte[] findBytes) {

        int len, loop;
        byte key;

        len = entry.length;
        if (len != findBytes.length) {
            return (false);
        }
        for (loop = 0; loop < findBytes.length; loop++) {
            key = findBytes[loop];

            if ((key == '-') || (!(entry[loop] == ' '))) {
                if ((key == '?') || (key == entry[loop])) {
                    continue;
                }
                return (false);
            }
            return (false);
        }
        return (true);
    }


    /**
     * Tests the first len bytes of scratch against the pool and returns true when they must be
     * rejected. For cryptic, case-sensitive searches the pool must appear contiguously in the
     * letters, or the letters in the pool. Otherwise each pool letter cancels one equal letter,
     * and the letters may miss at most poolCount minus len pool letters, or none when len is at
     * least poolCount.
     */
    private boolean isExcluded(int len, SearchCriteria criteria) {

        int spaceLen, loop, loop2, pref;

        if (  (criteria.puzzleType == PuzzleKind.CRYPTIC) && (criteria.caseSensitive)) {
            if (len > poolCount) {
                for (loop = 0; loop  < len - poolCount + 1; loop++) {
                    pref = 0;
                    while(pref < poolCount) {
                        if (scratch[loop + pref] != poolLetters[pref]) {
                            break;
                        }
                        pref = pref + 1;
                    }
                    if (pref == poolCount) {
                        return (false);
                    }
                }
            } else {
                for (loop = 0; loop  < poolCount - len + 1; loop++) {
                    loop2 = 0;
                    while (loop2 < len) {
                        if (poolLetters[loop + loop2] != scratch[loop2]){
                            break;
                        }
                        loop2 = loop2 + 1;
                    }
                    if (loop2 == len) {
                        return (false);
                    }
                }
            }
            return (true);
        }
        // Example: letters "stone" with pool "notes" cancel all five, so nothing is missing and
        // they are kept; "stony" misses 'e' and is rejected. Matched letters are zeroed, so
        // scratch must be refilled before each call.
        spaceLen = ((len < poolCount) ? poolCount - len : 0);
        pref = 0;
        for (loop = 0; loop < poolCount; loop++) {
            loop2 = 0;
            while (loop2 < len) {
                if (poolLetters[loop] == scratch[loop2]){
                    scratch[loop2] = (byte) 0;
                    break;
                }
                loop2 = loop2 + 1;
            }
            if ((loop2 == len) && (++pref > spaceLen)) {
                return (true);
            }
        }
        return (false);
    }


    /**
     * Encodes both strings and fills the search fields from them: part1 is the letter pattern and
     * part2 is the pool. Known letters before a '-' go to patternLetters with positions in the
     * left word, and those after it go to crossPattern with positions in the right word; '?' and
     * '/' are blanks.
     */
    private void parsePattern(String part1, String part2, int Size, SearchCriteria criteria, ArrayList<SavedPuzzle> results) {
        byte[] find1 = context.getCollator().encode(part1);
        byte[] find2 = context.getCollator().encode(part2);
        boolean split = false;
        byte character;
        int test;

        // Counts are reset so a second parse on the same instance starts clean, and slotLimit
        // takes the requested result count.
        initialized = true;
        secondLength = 0;
        firstLength = 0;
        crossCount = 0;
        fixedCount = 0;
        poolCount = 0;

        slotLimit = Size;

        if (criteria.puzzleType == PuzzleKind.CODEWORD) {
            hasDigits = false;
            for (test = 0; (test < find1.length) && (test < codewordIndices.length); test++) {
                codewordIndices[test] = '?';
            }
        }
        for (test = 0; test < find1.length; test++) {
            character = find1[test];
            // Codeword digits stay blanks in the letter pattern and are recorded by position for
            // the digit-binding check.
            if ((criteria.puzzleType == PuzzleKind.CODEWORD) && (character >= '0')  && (character <= '9')) {
                if (test < codewordIndices.length) {
                    codewordIndices[test] = character;
                }
                hasDigits = true;
            } else if ((character != '?') && (character != '/') && (character != '-')) {
                if (split) {
                    if (crossCount < 20) {
                        crossPattern[crossCount] = character;
                        // Example: in "ab?-c?" the '-' at index 3 sets firstLength to 3, so 'c' at
                        // index 4 gets cross position 0 and secondLength becomes 2.
                        crossPositions[crossCount] = test - firstLength - 1;
                        crossCount = crossCount + 1;
                    } else {
                        break;
                    }
                } else {
                    if (fixedCount < 20) {
                        patternLetters[fixedCount] = character;
                        patternPositions[fixedCount] = test;
                        fixedCount = fixedCount + 1;
                    } else {
                        break;
                    }
                }
            } else if (character == '-') {
                // A later '-' moves the split and drops the right-hand letters gathered so far.
                firstLength = test;
                crossCount = 0;
                split = true;
            }
        }
        for (test = 0; test < find2.length; test++) {
            character = find2[test];
            if ((character == '?') || (character == '/') || (character == '-')) {
                continue;
            } else {
                // Pool letters beyond the capacity of poolLetters are dropped.
                if (poolCount < poolLetters.length) {
                    poolLetters[poolCount++] = character;
                } else {
                    break;
                }
            }
        }
        if (split) {
            secondLength = find1.length - firstLength - 1;
        } else {
            firstLength = find1.length;
        }
        // For anagrams the known letters replace the pool and lose their positions. Example:
        // "?a?t" searches four-letter words using a and t anywhere, and any pool from part2 is
        // overwritten.
        if (criteria.puzzleType == PuzzleKind.ANAGRAM) {
            poolCount = crossCount + fixedCount;
            copyBytes(poolLetters, patternLetters, fixedCount);
            writeBytes(poolLetters, fixedCount, crossPattern, crossCount);
            crossCount = 0;
            fixedCount = 0;
        } else if (criteria.puzzleType == PuzzleKind.CODEWORD) {
            //  Known letters of a codeword cannot stand for any other number
            for (test = 0; test < fixedCount; test++) {
                character = find1[patternPositions[test]];
                split = false;
                // A known letter already in the pool is not added twice.
                for (int search = 0; search< poolCount; search++) {
                    if (character == poolLetters[search]) {
                            split = true;
                            break;
                    }
                }
                if (split == false) {
                    poolLetters[poolCount] = character;
                    poolCount = poolCount + 1;
               }
            }
        }
    }


    /**
     * Splits a '-'-separated pattern into segment lengths and records each known letter with its
     * position counted without dashes, then returns the total letter count. Example: "ab?-c" gives
     * segments 3 and 1 and letters a at 0, b at 1, c at 3, and returns 4.
     */
    private int parseSegments(byte[] findBytes) {

        segmentCount = 1;
        wordLetterCount = 0;
        byte character;
        int totalLen = 0, prevTotalLen = 0;

        for (int loop = 0; loop < findBytes.length; loop++) {
            character = findBytes[loop];
            if (character == '-') {
                segmentLengths[segmentCount - 1] = totalLen - prevTotalLen;
                prevTotalLen = prevTotalLen +  segmentLengths[segmentCount - 1];
                segmentCount = segmentCount + 1;
            } else {
                // Only the first 20 known letters are kept; the scan stops at the 21st.
                if (character != '?') {
                    if (wordLetterCount < 20) {
                        segmentChars[wordLetterCount] = character;
                        segmentPositions[wordLetterCount] = totalLen;
                        wordLetterCount = wordLetterCount + 1;
                    } else {
                        break;
                    }
                }
                totalLen = totalLen + 1;
            }
        }
        segmentLengths[segmentCount - 1] = totalLen - prevTotalLen;
        totalLen = prevTotalLen + segmentLengths[segmentCount - 1];
        return (totalLen);
    }


    /**
     * Starts a fresh search. After parsing, clue searches are answered from the clue indexes, '-'
     * patterns from the multi-word store (plus the two-word crossing scan when there is exactly
     * one '-'), and plain patterns from the one-word scan. Results are sorted; when more than Size
     * were found, the first Size become the page and all are kept for solveNext.
     */
    public SolveResult solve(Dictionary dictionary, String line1, String line2, int Size, SearchCriteria criteria) {
        int loop;
        ArrayList<SavedPuzzle> found, secondResults;
        String clueVector;
        boolean singleSlot;

        // Sweep mode scans each range from its start, and the two cursors cover the single-word
        // ranges.
        sweepMode = true;
        found  = new ArrayList<>();
        cursors = new ArrayList<Coordinate>();
        cursors.add(new Coordinate());
        cursors.add(new Coordinate());

        parsePattern(line1, line2, Size, criteria, found);
        if (criteria.puzzleType == PuzzleKind.CLUE) {
            // A hint containing spaces is looked up as a multi-word entry, with the spaces turned
            // into '-'.
            if (line2.contains(" ")) {
                clueVector = line2.replace(" ", "-");
                addCluePairs(found, criteria, dictionary, line1, clueVector);
            } else {
                addIndexedEntries(found, dictionary, line1, line2);
            }

            Collections.sort(found);
            return (new SolveResult(found, found, cursors, found.size()));
        }

        if (line1.contains("-")) {
            found.clear();
            singleSlot = (line1.indexOf("-") == line1.lastIndexOf("-"));
            searchWords(found, dictionary, criteria, singleSlot, dictionary.getCollator().encode(line1), false);
            // With a single '-', common words wanted and regex off, searchWords leaves out kind-1
            // entries. Those pairs come from the crossing scan here instead, which needs eight
            // cursors.
            if ((checkFlag(criteria, 1, false)) && (singleSlot) && (!criteria.useRegex)) {
                for(loop = 0; loop < 6; loop++) {
                    cursors.add(new Coordinate());
                }
                // A side with no letters or more than 20 cannot be scanned.
                if (((firstLength < 1) || (secondLength < 1)) || ((firstLength > 20) || (secondLength > 20))) {
                    return (new SolveResult(found, found, cursors, 0));
                }
                addPatternMatches(found, criteria);
            }
            Collections.sort(found);
            // Example: Size 50 with 73 results gives a page of the first 50, keeps all 73, and
            // reports a shown count of 50.
            if (found.size() <= Size) {
                return (new SolveResult(found, found, cursors, found.size()));
            } else {
                secondResults = new ArrayList<>();
                for (int loop2 = 0; loop2 < Size; loop2++) {
                    secondResults.add(found.get(loop2));
                }
                return (new SolveResult(secondResults, found, cursors, Size));
            }
        }

        // The one-word scan needs between 1 and 20 letters.
        if (firstLength < 1 || firstLength > 20) {
            return (new SolveResult(found, found, cursors, 0));
        }
        addPatternMatches(found, criteria);
        if (found.size() == 0) {
            return (new SolveResult(found, found, cursors, 0));
        }
        Collections.sort(found);
        if (found.size() <= Size) {
            return (new SolveResult(found, found, cursors, found.size()));
        } else {
            secondResults = new ArrayList<SavedPuzzle>();
            for (int loop2 = 0; loop2 < Size; loop2++) {
                secondResults.add(found.get(loop2));
            }
            return (new SolveResult(secondResults, found, cursors, Size));
        }
    }


    /**
     * Matches a '-'-separated pattern against the multi-word store for its total letter count.
     * Each store entry lists references to one-word entries, and it is kept when those references,
     * in order, have the pattern's segment lengths and known letters. The matched words are joined
     * into one key, checked against the pool and the criteria, and added as one result; a null
     * criteria skips those checks.
     */
    public void searchWords(ArrayList<SavedPuzzle> results, Dictionary dictionary, SearchCriteria criteria,
                            boolean singleWord, byte[] findBytes, boolean isClueSearch) {

        int len, rowCount, loop, loop2, pref, posn, row, row2, ref, start, length, kind;
        boolean found, languageWord;
        IndexLine[] lines;
        IndexLine line, line2;
        WordStore dLine;
        SavedPuzzle entry;

        lines = dictionary.getIndexHolder().getSections();
        // More than 20 letters cannot fit the 20-byte segmentLetters buffer, so nothing is
        // searched.
        if (((len = parseSegments(findBytes)) > 20)) {
            return;
        }

        WordIndex cache = dictionary.getCache();
        WordIndex2 wordIndex = dictionary.getReader();
        byte[] keyBytes = wordIndex.getKeyBytes();

        dLine = cache.getStores()[len];
        int[] dataIndices = dLine.hashes;
        int [] ids = dLine.keys;
        int[] rows = dLine.entryStarts;
        // entryStarts holds one more value than there are entries, so the references of entry i
        // run from entryStarts[i] to entryStarts[i + 1].
        int entryCount = dLine.numberOfEntries - 0;
        if (entryCount <= 0) {
            return;
        }
        int[] foundIds = new int[20];
        int[] foundRows = new int[20];
        for (loop = 0; loop < 0 + entryCount; loop++) {
            start = rows[loop];
            length = rows[loop + 1] - start;
            posn = 0;
            pref = 0;
            found = true;
            for (loop2 = 0; loop2 < length; loop2++) {
                ref = dataIndices[loop2 + start];
                // References of 10,000,000 or more are passed over and do not count as segments.
                if ((ref < 10000000)) {
                    //  The line holding this reference gives the segment length
                    row = -1;
                    // The first line whose endId exceeds the reference holds it. Its index is
                    // the word length, since lines are indexed by length.
                    for (row2 = 1; row2 <= 20; row2++) {
                        if (ref < lines[row2].endId) {
                            row = row2;
                            break;
                        }
                    }
                    line = lines[row];
                    rowCount = line.startId;
                    // The pattern segment at this position must have the same length as the
                    // referenced word.
                    if (segmentLengths[pref] != row) {
                        found = false;
                        break;
                    }
                    // Byte offset of the word in its line. Example: with 4-letter words and
                    // startId 100, reference 103 starts at (103 - 100) * 4 = 12.
                    row2 = (ref - rowCount) * row + 0;
                    byte[] code = line.data;
                    // Known letters are compared only inside this segment, and posn is where the
                    // segment starts in the joined pattern. Positions are ascending, so the walk
                    // stops at the first letter past the segment.
                    for (int letter = 0; letter < wordLetterCount; letter++) {
                        int at = segmentPositions[letter];
                        if (at >= row + posn) {
                            break;
                        }
                        if ((at >= posn) && (code[at + row2 - posn] != segmentChars[letter])) {
                            found = false;
                            break;
                        }
                    }
                    if (!found) {
                        break;
                    }
                    // The word's letters are appended to the joined key, and its id and length are
                    // kept for the language check.
                    System.arraycopy(code,row2, segmentLetters,posn, row);
                    foundIds[pref] = ref;
                    foundRows[pref] = row;
                    pref = pref + 1;
                    posn = posn + row;
                }
            }
            // Every segment must have been matched by a reference.
            if ((found) && (pref == segmentCount)) {
                if ((poolCount != 0) && (criteria != null)) {
                    System.arraycopy(segmentLetters, 0, scratch, 0, len);
                    if ((isExcluded(len, criteria))) {
                        continue;
                    }
                }
                ref = ids[loop];
                kind = Clue.weightOf(keyBytes[ref]);
                // A kind-1 entry is dropped if any of its words carries the languageCode flag.
                if (kind == 1) {
                    languageWord = false;
                    for (loop2 = 0; loop2 < pref; loop2++) {
                        line2 = lines[foundRows[loop2]];
                        if (((line2.flags != null) ? line2.flags[foundIds[loop2] - line2.startId] : (byte) -1) == languageCode) {
                            languageWord = true;
                            break;
                        }
                    }
                    if (languageWord) {
                        continue;
                    }
                }
                if ((criteria != null)) {
                    // With a single '-' and no regex, kind-1 entries are left to the crossing scan
                    // in solve.
                    if ((!checkFlag(criteria, kind, false)) || ((kind == 1) && (singleWord) && (!criteria.useRegex))) {
                        continue;
                    }
                    if (((kind == 3) && (criteria.minLength != -1))) {
                        if (!(wordIndex.hasLevel(ref, criteria.minLength))) {
                            continue;
                        }
                    } else if ((kind == 2)) {
                        if ((((criteria.maxLength != -1) || (criteria.minWords != -1)))) {
                            if (!(wordIndex.matchesFilter(ref, criteria.maxLength, criteria.minWords))) {
                                continue;
                            }
                        }
                    }
                }
                byte[] concatBytes = new byte[len];
                System.arraycopy(segmentLetters, 0, concatBytes, 0, len);
                // A zero record id means the entry has no text of its own, so a label is built
                // from its kind and group position.
                if (ref != 0) {
                    entry = makeEntryFromText(concatBytes, ref, kind);
                } else {
                    entry = makeSyntheticEntry(concatBytes, loop + dLine.startIndex, kind);
                }
                entry.setStarted(true);
                results.add(entry);
            }
        }
    }


    /**
     * Returns the next page after previous.shownCount. When the pattern allows it,
     * previous.results is first extended by resuming the scans at the saved cursors. previous is
     * updated in place and returned.
     */
    public SolveResult solveNext(String first, String second, String pattern, String hintText, int pageSize,
                                 int position, SearchCriteria criteria, SolveResult previous) {
        ArrayList<SavedPuzzle> page;
        Iterator<SavedPuzzle> iterator;
        int count, loop;

        cursors = previous.cursors;
        sweepMode = false;
        // Two-word patterns are rescanned only in CH mode; otherwise the page is cut from the
        // results already held.
        if ((!pattern.contains("-")) || (!nonSwissMode)) {
            // An instance that has not parsed yet rebinds the stored results to its collator and
            // parses the pattern, since the scans read the parsed fields.
            if (!initialized) {
                iterator = previous.results.iterator();
                while (iterator.hasNext()) {
                    iterator.next().dictionary = context.getCollator();
                }
                parsePattern(pattern, hintText, pageSize, criteria, previous.results);
            }
            // The scans now aim to have pageSize more results than are currently shown.
            slotLimit = previous.shownCount + pageSize;
            // The scan runs, as in solve, for a pattern without '-', or a single-'-' pattern with
            // regex off and common words on.
            if ((pattern.indexOf("-") == -1) || ((pattern.indexOf("-") == pattern.lastIndexOf("-"))
                    && (!criteria.useRegex) && (checkFlag(criteria, 1, false)))) {
                addPatternMatches(previous.results, criteria);
                Collections.sort(previous.results);
            }
        }
        page = new ArrayList<>();
        // Example: 80 results with 50 shown and pageSize 50 give a page of entries 50 to 79 and a
        // shown count of 80; once all are shown, the page is empty.
        count = Math.min(previous.results.size() - previous.shownCount, pageSize);
        for (loop = previous.shownCount; loop < previous.shownCount + count; loop++) {
            page.add(previous.results.get(loop));
        }
        previous.page = page;
        previous.shownCount = previous.shownCount + count;
        return previous;
    }


    /**
     * Copies lengthToTake bytes of src into target, starting at index posn of target.
     */
    private void writeBytes(byte[] target, int posn, byte[] src, int lengthToTake) {
        int loop;

        for (loop = 0; loop < lengthToTake; loop++) {
            target[posn + loop] = src[loop];
        }
    }


    /**
     * Copies lengthToTake bytes of src to the start of target.
     */
    private void copyBytes(byte[] target, byte[] src, int lengthToTake) {
        int loop;

        for (loop = 0; loop < lengthToTake; loop++) {
            target[loop] = src[loop];
        }
    }


    public final Dictionary getContext() {
        return this.context;
    }


    /**
     * Passing false turns on the excluded-character filter in scanSegment.
     */
    public final void setLetterSetDisabled(boolean disabled) {
        this.letterSetDisabled = disabled;
    }
}
