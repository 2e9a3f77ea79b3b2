/*
 * Picks the next guess from a fixed word list, converted once in the constructor into
 * case-adjusted strings, their lengths and encoded bytes at matching indexes. chooseGuess visits
 * every word once from a random start and returns the index of the first word that matches the
 * mask's fixed letters, is not among the used hashes and is not in history; getPattern then
 * returns that word's bytes.
 */
package app.arrow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import app.bytes.ShortHash;
import app.dictionary.Dictionary;
import app.index.store.TextEntry;
import puzzle.GridWord;
import puzzle.PuzzleConfig;
import puzzle.PuzzleType;
import puzzle.ShortArrayTriple;

public class WordListSolver extends BaseSolver {

    /**
     * Index-aligned with wordStrings and wordLengths; getPattern reads it at selected, so it needs
     * a non-negative result from chooseGuess first.
     */
    private ArrayList<byte[]> words = new ArrayList<>();

    private int wordCount;
    private String[] wordStrings;
    private int[] wordLengths;

    public WordListSolver(Dictionary dictionary, PuzzleConfig configPool, PuzzleType config, int repeatIndex, Random random, int minIndex, ShortArrayTriple previous, TextEntry wordList) {
        super(dictionary, configPool, config, repeatIndex, random, minIndex, previous);
        ArrayList<String> list = wordList.getItems();
        this.wordCount = list.size();
        wordStrings = new String[wordCount];
        wordLengths = new int[wordCount];
        app.keyboard2.Dictionary collator = dictionary.getCollator();
        for (int i = 0; i < wordCount; i++) {
            String word = list.get(i);
            word = collator.applyCase(word);
            wordStrings[i] = word;
            // The string length, not the encoded length, is what chooseGuess compares with the
            // mask length.
            wordLengths[i] = word.length();
            words.add(collator.encode(word));
        }
    }

    @Override
    public byte[] getPattern(int wordLength, int wordsCount) {
        return words.get(selected);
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

        wordLength = mask.length;

        state = 1;
        selected = -1;
        // Needs a non-empty list, since nextInt requires a positive bound.
        int start = random.nextInt(wordStrings.length);
        boolean end = false;
        int candidate = start;

        int fallback = -1;
        // scan all words once, starting at a random one and wrapping around
        while (true) {
            if (end == true && candidate == start) {
                break;
            }

            // Past the end, candidate becomes -1 and the bottom increment makes it 0; the loop
            // stops on returning to start, so each word is checked once.
            if(candidate == wordStrings.length) {
                end = true;
                candidate = -1;
            } else {
                if(wordLengths[candidate] == wordLength) {
                    boolean match = true;

                    // validate pattern
                    byte[] word = words.get(candidate);
                    for (int i = 0; i < fixedCount; i++) {
                        // Fixed letters are compared against the encoded bytes, position by
                        // position.
                        if(word[this.fixedPositions[i]] != fixedLetters[i]) {
                            match = false;
                            break;
                        }
                    }
                    if(match) {
                        short hash = ShortHash.hash(word, 0, wordLength);

                        for (int i = 0; i < usedCount; i++) {
                            if(hash == usedHashes[i]) {
                                match = false;
                                break;
                            }
                        }

                        if(match == false) {
                            candidate++;
                            continue;
                        }

                        // A word already in history is only a fallback, and the first one met in
                        // scan order is kept without ranking. binarySearch needs history.hashes to
                        // be sorted.
                        if(Arrays.binarySearch(history.hashes, hash) >= 0) {
                            if(fallback == -1) {
                                fallback = candidate;
                            }
                            candidate++;
                            continue;
                        }
                        selected = candidate;
                        break;
                    }
                }
            }
            candidate++;
        }

        // Relaxed mode does not enable the fallback here; without allowFallback the result can be
        // -1.
        if(allowFallback && selected == -1) {
            selected = fallback;
        }

        return selected;
    }
}
