/*
 * Picks the next guess from a fixed list of pattern ids in the dictionary's block store, rejecting
 * ones that do not fit the current mask. The constructor caches a per-id value that chooseGuess
 * compares with the word length, so ids of the wrong length are skipped without reading row data.
 * chooseGuess reads the IndexLine for the mask length, visits every id once from a random start,
 * and returns the first id whose level is within the threshold, or else an optional fallback.
 */
package app.arrow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import app.bytes.ShortHash;
import app.dictionary.Dictionary;
import app.index.store.BlockStore;
import app.index.store.IndexLine;
import app.index.store.KeyOffsets;
import puzzle.GridWord;
import puzzle.PuzzleConfig;
import puzzle.PuzzleType;
import puzzle.ShortArrayTriple;

public class PatternListSolver extends BaseSolver {

    /**
     * Global ids of the candidate patterns; an id minus the line's startId gives its row in that
     * line.
     */
    private int[] patternIds;

    private int patternCount;
    /**
     * Parallel to patternIds: the block store's blockOf value for each id, compared directly
     * against wordLength.
     */
    private int[] patternLengths;

    public PatternListSolver(Dictionary dictionary, PuzzleConfig configPool, PuzzleType config, int repeatIndex, Random random, int limit, ShortArrayTriple previous, KeyOffsets patterns) {
        super(dictionary, configPool, config, repeatIndex, random, limit, previous);
        BlockStore indexHolder = dictionary.getIndexHolder();
        this.patternIds = patterns.getOffsets();
        this.patternCount = patternIds.length;
        patternLengths = new int[patternCount];
        for (int i = 0; i < patternCount; i++) {
            patternLengths[i] = indexHolder.blockOf(patternIds[i]);
        }
    }

    @Override
    public void onFeedback(byte[] feedback, int limited) {

    }

    @Override
    public void begin(ArrayList<GridWord> cands) {
    }

    @Override
    public double averageEntropy() {
        return 0;
    }

    @Override
    public int chooseGuess(byte[] mask) {
        state = 1;
        parseMask(mask);

        this.wordLength = mask.length;

        state = 1;
        selected = -1;

        IndexLine line = lines[wordLength];
        byte[] buffer = line.flags;
        byte[] values = line.minLevels;
        int offset = line.startId;

        // Needs at least one pattern id, since nextInt requires a positive bound.
        int start = random.nextInt(patternIds.length);
        boolean end = false;
        int candidate = start;

        int curCount = line.count;

        byte[] b = line.data;
        int maxValue = -1;
        int fallback = -1;
        int fallbackOffset = -1;
        boolean isCached = false;

        // Levels above this only become fallbacks; with scoreLimit 3 and relaxedBonus 2 the bar is
        // 5, so a level-5 pattern can be selected and a level-6 one cannot.
        int threshold = scoreLimit;
        if(relaxed) {
            threshold += relaxedBonus;
        }

        // scan all patterns once, starting at a random one and wrapping around
        while (true) {

            if (end == true && candidate == start) {
                break;
            }

            // Past the last id, candidate becomes -1 and the bottom increment makes it 0; the loop
            // stops on returning to start, so each id is visited once.
            if(candidate == patternIds.length) {
                end = true;
                candidate = -1;
            } else {
                if(patternLengths[candidate] == wordLength) {
                    boolean match = true;

                    // validate pattern
                    int index = (patternIds[candidate]-offset);

                    // Ids beyond the rows present in this line have no data to check.
                    if(index >= curCount) {
                        candidate++;
                        continue;
                    }

                    // Rows are packed back to back, wordLength bytes each, so row 7 of a 5-letter
                    // line starts at byte 35.
                    int s = index*wordLength;
                    for (int i = 0; i < fixedCount; i++) {
                        if (b[s + fixedPositions[i]] != fixedLetters[i]) {
                            match = false;
                            break;
                        }
                    }

                    if (match == false || (buffer != null && buffer[index] == skipMark)) {
                        candidate++;
                        continue;
                    } else {
                        short hash = ShortHash.hash(b, s, wordLength);

                        for (int i = 0; i < usedCount; i++) {
                            if (hash == usedHashes[i]) {
                                match = false;
                                break;
                            }
                        }

                        if (match == false) {
                            candidate++;
                            continue;
                        }

                        byte value = values[index];

                        int score = (int)value;
                        // Patterns already in history are only fallbacks, and replace another
                        // fallback only when that one also came from history and has a higher
                        // level. binarySearch gives a reliable answer only if history.hashes is
                        // sorted.
                        if(Arrays.binarySearch(history.hashes, hash) >= 0) {
                            if(maxValue == -1 || (isCached && value < maxValue)) {
                                fallback = index + offset;
                                maxValue = value;
                                fallbackOffset = s;
                                isCached = true;
                            }
                            candidate++;
                            continue;
                        }

                        if(score > threshold) {
                            // An over-threshold pattern replaces any history-based fallback, and
                            // otherwise only one with a higher level.
                            if(maxValue == -1 || isCached || value < maxValue) {
                                fallback = index + offset;
                                maxValue = value;
                                fallbackOffset = s;
                                isCached = false;
                            }
                            candidate++;
                            continue;
                        }

                        selectedOffset = s;
                        selected = index+offset;
                        break;
                    }
                }
            }
            candidate++;
        }

        // selected is a global id (row plus startId) and selectedOffset the row's byte offset in
        // line.data; both stay -1 when nothing fits and no fallback applies.
        if((this.allowFallback || relaxed) && selected == -1) {
            selectedOffset = fallbackOffset;
            selected = fallback;
        }
        return selected;
    }
}
