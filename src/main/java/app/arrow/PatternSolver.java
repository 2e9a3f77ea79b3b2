/*
 * Builds digit patterns for masks whose '?' cells are free and whose other cells hold fixed
 * digits. For each mask length from 3 to 20 it keeps, per position, how often each digit was
 * placed, and how many patterns of that length were made; begin must run first to create these
 * tables. chooseGuess fills free cells, preferring digits rare at their position, records the
 * result and leaves it for getPattern.
 */
package app.arrow;

import java.util.ArrayList;
import java.util.Random;

import puzzle.GridWord;
import puzzle.PuzzleType;

public class PatternSolver implements Strategy {

    // chance in percent, by level, of picking one of the least used letters
    private final static int[] THRESHOLDS = new int[]{100, 80, 60, 40, 20, 0, 0};

    private byte[] pattern;
    private boolean finished;

    private ArrayList<GridWord> candidates;
    private int alphabetSize;
    private int level;

    // structure to store per position frequency on the number of words we have guessed
    private ArrayList<ArrayList<byte[]>> buckets;
    // we shift the alphabet according to the range we choose
    private int offset = 0;
    private int maxCount = 9;
    private byte[] choices = new byte[maxCount+1];

    /**
     * Patterns made per mask length, indexed directly by length.
     */
    private int[] counts = new int[21];
    private PuzzleType config;
    private int wordLength;
    private Random random;

    public PatternSolver(PuzzleType config, int timeLimit, int seed1, int seed2, Random random) {
        this.config = config;
        this.wordLength = 4;
        this.random = random;
        // the digits 0 to 9
        this.alphabetSize = maxCount + 1;
    }

    @Override
    public byte[] getPattern(int wordLength, int wordsCount) {
        return pattern;
    }

    @Override
    public void onFeedback(byte[] feedback, int limited) {
    }

    @Override
    public void reset() {
    }

    @Override
    public final void begin(ArrayList<GridWord> candidates) {
        this.candidates = candidates;
        this.buckets = new ArrayList<>();

        // Bucket i - 3 belongs to length i; its frequency arrays are created by the first
        // chooseGuess for that length.
        for (int i = 3; i <= 20; i++) {
            buckets.add(new ArrayList<>());
            counts[i] = 0;
        }
    }

    @Override
    public final void setFinished(boolean value) {
        this.finished = value;
    }

    @Override
    public void setCandidates(ArrayList<GridWord> candidates) {
    }

    @Override
    public void applyResult(byte[] feedback, int[] puzzle, int[] stems) {
    }

    @Override
    public void observe(GridWord gw) {
    }

    @Override
    public double averageEntropy() {
        double entropy = 0;
        int length = 0;
        for (int i = 3; i <= 20; i++) {
            int count = counts[i];
            if(count == 0) {
                continue;
            }

            length++;
            ArrayList<byte[]> positions = buckets.get(i - 3);
            double avg = 0;
            for (int p = 0; p < i; p++) {
                byte[] freq = positions.get(p);
                int size = 0;
                for (int j = 0; j < freq.length; j++) {
                    if(freq[j] > 0) {
                        size++;
                    }
                }
                // A position that used 4 distinct digits over 10 patterns adds (10 - 4) / 4 = 1.5;
                // once count is positive each position holds at least one digit, so size is never
                // 0.
                avg += (count-size)/(double)size;
            }
            entropy += avg/(double)i;
        }
        // Mean over lengths that have patterns; before any pattern exists this is 0.0 / 0, which
        // is NaN.
        return entropy/length;
    }

    @Override
    public int chooseGuess(byte[] mask) {
        System.arraycopy(mask, 0, pattern = new byte[mask.length], 0, mask.length);

        ArrayList<byte[]> positions = buckets.get(mask.length - 3);
        // Even share per digit and position: after 25 patterns of this length, 25 / 10 = 2.
        int max = counts[mask.length] / alphabetSize;
        boolean first = positions.size() == 0;
        // The first pattern of a length gets zeroed frequency arrays and uniformly random free
        // cells.
        if (first) {
            for (int i = 0; i < mask.length; i++) {
                byte[] freq = new byte[alphabetSize];
                positions.add(freq);
            }
        }

        boolean reuse = false;
        int masks = 0;
        // reuse turns true when any fixed digit is at or below the even share at its position; the
        // index ch - 48 requires fixed cells to be digit characters.
        for (int p = 0; p < mask.length; p++) {
            byte[] freq = positions.get(p);
            byte ch = pattern[p];
            if(ch == 63) {
                masks++;
            } else {
                int index = ch - 48;
                if(freq[index] <= max) {
                    reuse = true;
                }
            }
        }

        // When no fixed digit is rare, one free cell picked at random is forced to take a rare
        // digit.
        int gsp = -1;
        if(!reuse && masks > 0) {
            // Only drawn when the mask has a '?' cell, since nextInt needs a positive bound.
            gsp = random.nextInt(masks);
        }
        int pos = 0;
        for (int p = 0; p < pattern.length; p++) {
            byte ch = pattern[p];
            if(ch == 63) {
                if(first) {
                    pattern[p] = (byte)(48+random.nextInt(alphabetSize)+offset);
                } else {
                    // With level at its default of 0 the threshold is 100, so this holds for every
                    // free cell.
                    boolean guess = pos == gsp || random.nextInt(100) < THRESHOLDS[level];
                    byte[] freq = positions.get(p);

                    int cnt = 0;
                    if(guess) {
                        // raise the limit until some rarely used letter is found
                        for (int i = 0; cnt == 0; i++) {
                            for (byte j = 0; j < alphabetSize; j++) {
                                if(freq[j] <= i) {
                                    choices[cnt++] = j;
                                }
                            }
                        }
                    } else {
                        // Collect often-used digits, starting two above the even share and
                        // lowering the bar until more than alphabetSize / 4 = 2 qualify; at a bar
                        // of 0 every digit does, so the loop ends.
                        int min = max + 2;
                        int bestCnt = alphabetSize/4;
                        while(true) {
                            cnt = 0;
                            for (byte j = 0; j < alphabetSize; j++) {
                                if(freq[j] >= min) {
                                    choices[cnt++] = j;
                                }
                            }
                            if(cnt > bestCnt) {
                                break;
                            }
                            min--;
                        }
                    }
                    pattern[p] = (byte)(48+choices[random.nextInt(cnt)]+offset);
                }
                pos++;
            }
        }
        // Fixed and free cells are both counted; the cap stops the byte counter wrapping negative.
        for (int p = 0; p < pattern.length; p++) {
            byte[] freq = positions.get(p);
            if(freq[pattern[p]-48] < Byte.MAX_VALUE) freq[pattern[p]-48]++;
        }
        counts[mask.length]++;

        // The pattern is handed out through getPattern; this value carries nothing.
        return 0;
    }

    @Override
    public int getWordLength() {
        return wordLength;
    }

    @Override
    public void setCode(short code) {
    }

    @Override
    public void setLetters(byte[] letters, int max) {
    }

    @Override
    public void recordWords(ArrayList<GridWord> words) {
    }
}
