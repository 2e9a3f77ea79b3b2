/*
 * Cuts every second row and column of the grid into blank runs, with split points drawn at random
 * from per-length weight tables. generate decides whether rows and columns start at index 0 or 1,
 * then calls addRuns for all rows and then for all columns, and addRuns cuts each line with
 * pickRunLength. usedLengths carries the split positions of the line just cut into the next line's
 * draws, so the order of lines shapes the result.
 */
package app.arrow;

import java.util.ArrayList;
import java.util.HashSet;

import app.keyboard2.Dictionary;
import puzzle.Grid;
import puzzle.GridGenerationType;
import puzzle.GridWord;
import puzzle.PuzzleConfig;

public class RunLengthGenerator extends AbstractGenerator {

	/**
	 * Loose tables are chosen by remaining length minus 7, so looseWeights1 serves 7 cells; each
	 * entry weighs a split size out of 100, and sizes 1 and 2 weigh 0, so they are never drawn.
	 */
	private static final int[] looseWeights1 = {90,  0, 0, 10};
	private static final int[] looseWeights2 = {80,  0, 0, 10, 10};
	private static final int[] looseWeights3 = {20,  0, 0, 10, 60, 10};
	private static final int[] looseWeights4 = { 5,  0, 0,  5, 43, 42,  5};
	private static final int[] looseWeights5 = { 4,  0, 0,  5, 29, 28, 29,  5};
	private static final int[] looseWeights6 = { 3,  0, 0,  5, 15, 29, 28, 15,  5};
	private static final int[] looseWeights7 = { 2,  0, 0,  4, 15, 18, 24, 18, 15,  4};
	private static final int[] looseWeights8 = { 2,  0, 0,  4, 10, 15, 20, 20, 15, 10,  4};
	private static final int[] looseWeights9 = { 1,  0, 0,  3, 10, 13, 15, 17, 15, 13, 10,  3};
	private static final int[] looseWeights10 = {1,  0, 0,  3,  8, 10, 14, 14, 15, 14, 10,  8,  3};
	private static final int[] looseWeights11 = {0,  0, 0,  3,  8,  8, 10, 13, 16, 13, 10,  8,  8,  3};
	private static final int[] looseWeights12 = {0,  0, 0,  3,  6,  8,  8, 10, 15, 15, 10,  8,  8,  6,  3};
	private static final int[] looseWeights13 = {0,  0, 0,  3,  5,  7,  8, 10, 11, 12, 11, 10,  8,  7,  5,  3};
	private static final int[] looseWeights14 = {0,  0, 0,  3,  5,  6,  6, 10, 10, 10, 10, 10, 10,  6,  6,  5,  3};
	private static final int[] looseWeights15 = {0,  0, 0,  3,  5,  6,  6, 10, 10, 10, 10, 10, 10,  6,  6,  5,  3,  3};

	/**
	 * Compact tables are chosen by remaining length minus 6; index 0 is the weight for leaving the
	 * rest of the line whole.
	 */
	private static final int[] compactWeights1 = {80,  1, 2,  7,  7, 2, 1};
	private static final int[] compactWeights2 = {60,  1, 4, 15, 15, 4, 1};
	private static final int[] compactWeights3 = {40,  4, 6, 10, 20, 10, 6, 4};
	private static final int[] compactWeights4 = { 6,  5, 10, 10, 22, 22, 10, 10, 5};
	private static final int[] compactWeights5 = { 5,  4, 7, 10, 16, 21, 16, 10, 7, 4};
	private static final int[] compactWeights6 = { 4,  3, 6, 8, 13, 18, 18, 13, 8, 6, 3};
	private static final int[] compactWeights7 = { 3,  3, 5, 6, 10, 14, 21, 14, 10, 6, 5, 3};
	private static final int[] compactWeights8 = { 2,  2, 4, 5, 8, 11, 20, 20, 11, 8, 5, 4, 2};
	private static final int[] compactWeights9 = { 2,  2, 4, 4, 7, 10, 13, 18, 13, 10, 7, 4, 4, 2};
	private static final int[] compactWeights10 = {2,  1, 3, 3, 6, 9, 12, 15, 15, 12, 9, 6, 3, 3, 1};
	private static final int[] compactWeights11 = {0,  1, 3, 3, 5, 8, 10, 13, 14, 13, 10, 8, 5, 3, 3, 1};
	private static final int[] compactWeights12 = {0,  0, 3, 3, 5, 7, 10, 13, 14, 14, 13, 10, 7, 5, 3, 3, 0};
	private static final int[] compactWeights13 = {0,  0, 2, 3, 5, 6, 8, 10, 10, 12, 10, 10, 8, 6, 5, 3, 2, 0};
	private static final int[] compactWeights14 = {0,  0, 2, 2, 5, 5, 7, 9, 10, 10, 10, 10, 9, 7, 5, 5, 2, 2, 0};
	private static final int[] compactWeights15 = {0,  0, 1, 2, 4, 5, 6, 9,  9,  9, 10,  9, 9, 9, 6, 5, 4, 2, 1, 0};

	/**
	 * True when columns (extraLeft) or rows (extraRight) sit at odd indices; generate keeps both
	 * false in compact mode.
	 */
	private boolean extraLeft, extraRight;

	private HashSet<Integer> usedLengths = new HashSet<>();
	private ArrayList<int[]> weightTables = new ArrayList<>();

	public RunLengthGenerator(Grid context, PuzzleConfig config, Dictionary dictionary) {
		super(context, config, dictionary);
		if (mode == GridGenerationType.COMPACT) {
			weightTables.add(compactWeights1);
			weightTables.add(compactWeights2);
			weightTables.add(compactWeights3);
			weightTables.add(compactWeights4);
			weightTables.add(compactWeights5);
			weightTables.add(compactWeights6);
			weightTables.add(compactWeights7);
			weightTables.add(compactWeights8);
			weightTables.add(compactWeights9);
			weightTables.add(compactWeights10);
			weightTables.add(compactWeights11);
			weightTables.add(compactWeights12);
			weightTables.add(compactWeights13);
			weightTables.add(compactWeights14);
			weightTables.add(compactWeights15);
		} else {
			weightTables.add(looseWeights1);
			weightTables.add(looseWeights2);
			weightTables.add(looseWeights3);
			weightTables.add(looseWeights4);
			weightTables.add(looseWeights5);
			weightTables.add(looseWeights6);
			weightTables.add(looseWeights7);
			weightTables.add(looseWeights8);
			weightTables.add(looseWeights9);
			weightTables.add(looseWeights10);
			weightTables.add(looseWeights11);
			weightTables.add(looseWeights12);
			weightTables.add(looseWeights13);
			weightTables.add(looseWeights14);
			weightTables.add(looseWeights15);
		}
	}

	private void addRuns(ArrayList<GridWord> words, boolean horizontal, int lines, int length, boolean leftExtended, boolean rightExtended) {
		// Lines sit at 2*i + offset: rows move to odd y when extraRight is set, and columns move
		// to odd x when extraLeft is set.
		int offset = ((horizontal && rightExtended) || (!horizontal && leftExtended)) ? 1 : 0;
		// In loose mode a nonzero split position must be even when weightRight is set and odd when
		// it is not, which puts each gap cell between the lines of the other pass.
		boolean weightRight = (horizontal && leftExtended) || (!horizontal && rightExtended);
		HashSet<Integer> sizes = new HashSet<>();
		// Loose lines keep one blank cell between runs and split only from 7 remaining cells;
		// compact runs touch and split from 6.
		int gapSize = mode != GridGenerationType.COMPACT ? 1 : 0;
		int minLength = gapSize != 0 ? 7 : 6;
		for (int i = 0; i < lines; ++i) {
			int crossover = i * 2 + offset;
			sizes.clear();
			int totalLength = length;
			int offset2 = 0;
			// Example, a loose row of 9 with weightRight false: looseWeights3 and a draw of 25
			// give 3, so cells 0-2 form a run and cell 3 is the gap. totalLength falls to 5 and
			// offset2 rises to 4, and since 5 is under 7 the final run covers cells 4-8.
			// totalLength always equals length minus offset2.
			while (true) {
				// After the first cut in compact mode, with at most 9 cells left, two draws in
				// three leave the rest as one run.
				boolean singles = (mode == GridGenerationType.COMPACT
					&& (offset2 > 0 || totalLength < length)
					&& totalLength <= 9
					&& random.nextInt(3) != 0);
				int runLength = (!singles && totalLength >= minLength)
					? pickRunLength(totalLength, offset2, weightRight, minLength) : 0;
				// A result of 0 or 1 ends the line; with 1 the final run starts one cell later.
				// Only a result at the line start goes into sizes.
				if (runLength <= 1) {
					int x = horizontal ? offset2 + runLength : crossover;
					int y = !horizontal ? offset2 + runLength : crossover;
					GridWord word = createRun(horizontal, x, y, totalLength - runLength);
					words.add(word);
					if (offset2 == 0) {
						sizes.add(runLength);
					}
					break;
				}
				sizes.add(runLength);
				// runLength is the absolute gap position, so splitLength is the run before it; if
				// that run is long enough, its front piece is cut off first.
				int splitLength = runLength - offset2;
				if (splitLength >= minLength) {
					int runLength2 = pickRunLength(splitLength, offset2, weightRight, minLength);
					sizes.add(runLength2);
					int diff = runLength2 - offset2;
					if (diff > 1) {
						int x = horizontal ? offset2 : crossover;
						int y = !horizontal ? offset2 : crossover;
						GridWord r = createRun(horizontal, x, y, diff);
						words.add(r);
						splitLength -= diff + gapSize;
						totalLength -= diff + gapSize;
						offset2 += diff + gapSize;
					}
				}
				if (splitLength > 1) {
					totalLength -= splitLength + gapSize;
					int x = horizontal ? offset2 : crossover;
					int y = !horizontal ? offset2 : crossover;
					GridWord r = createRun(horizontal, x, y, splitLength);
					words.add(r);
					offset2 += splitLength + gapSize;
				} else {
					break;
				}
				if (totalLength <= 1) {
					break;
				}
			}
			usedLengths.clear();
			usedLengths.addAll(sizes);
		}
	}

	// Draws a split position from the weight table; redraws when the length was used
	// on the previous line (for up to 100 attempts) or, outside compact mode, has the wrong parity.
	private int pickRunLength(int remaining, int offset, boolean weightRight, int minLength) {
		int[] weights = weightTables.get(remaining - minLength);
		int iters = 0;
		while (true) {
			// diff steps down through the weights, so index i comes up with chance weights[i] in
			// 100; with looseWeights3, a draw of 25 passes the 20 at index 0 and lands on index 3.
			int diff = random.nextInt(100);
			int i = 0;
			while (true) {
				int weight = weights[i];
				if (weight > diff) {
					if (i == 0 && offset != 0) {
						return 0;
					}
					int s = offset + i;
					if (iters <= 100 && usedLengths.contains(s)
							|| mode != GridGenerationType.COMPACT
								&& s != 0 && (!weightRight || s % 2 != 0) && (weightRight || s % 2 != 1)) {
						iters++;
						break;
					}
					// Index 1 returns 1 whatever the offset, and addRuns reads both 0 and 1 as no
					// split.
					if (i <= 1) {
						return i;
					}
					return s;
				}
				diff -= weight;
				i++;
			}
		}
	}

	@Override
	public ArrayList<GridWord> generate() {
		ArrayList<GridWord> words = new ArrayList<GridWord>();
		boolean oddWidth = width % 2 == 1;
		boolean oddHeight = height % 2 == 1;
		int dif = config.getScore();
		// An odd-sized axis shifts with chance 1 in 4 for a score of 1 or below, 1 in 3 for 2 or
		// 3, and 1 in 2 above 3; an even axis always gets 1 in 2.
		int domainViolation = dif <= 1 ? 4 : dif > 3 ? 2 : 3;
		extraLeft = mode != GridGenerationType.COMPACT && random.nextInt(oddWidth ? domainViolation : 2) == 0;
		extraRight = mode != GridGenerationType.COMPACT && random.nextInt(oddHeight ? domainViolation : 2) == 0;
		context.setLocked(extraLeft);
		context.setComplete(extraRight);
		// For height 7, ov is 4 rows at y 0, 2, 4, 6 without extraRight, and 3 rows at 1, 3, 5
		// with it.
		int oh = width / 2 + (oddWidth && !extraLeft ? 1 : 0);
		int ov = height / 2 + (oddHeight && !extraRight ? 1 : 0);
		addRuns(words, true, ov, width, extraLeft, extraRight);
		addRuns(words, false, oh, height, extraLeft, extraRight);
		int count = extraLeft ? 1 : 0;
		count = extraRight ? count + 1 : count;
		context.setMarkerCount(count);
		return words;
	}

}
