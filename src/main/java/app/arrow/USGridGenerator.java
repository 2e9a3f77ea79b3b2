package app.arrow;

import java.util.ArrayList;
import java.util.LinkedList;

import app.keyboard2.Dictionary;
import puzzle.Grid;
import puzzle.GridWord;
import puzzle.PuzzleConfig;

/**
 * US-style layout: black squares placed in pairs that mirror each other through the centre, every
 * run of letters at least three long, all letters joined, so that each letter belongs to one word
 * across and one word down. About one cell in four is black, so that the fully crossed grid fills.
 */
public class USGridGenerator extends AbstractGenerator {

	private boolean[][] black;

	public USGridGenerator(Grid context, PuzzleConfig config, Dictionary sink) {
		super(context, config, sink);
	}

	@Override
	public ArrayList<GridWord> generate() {
		black = new boolean[width][height];
		int target = width * height / 4;
		int placed = 0;
		for (int tries = 0; placed < target && tries < width * height * 4; tries++) {
			int x = random.nextInt(width);
			int y = random.nextInt(height);
			int mx = width - 1 - x;
			int my = height - 1 - y;
			if (black[x][y]) {
				continue;
			}
			black[x][y] = true;
			black[mx][my] = true;
			if (runsLongEnough() && isConnected()) {
				placed += (x == mx && y == my) ? 1 : 2;
			} else {
				black[x][y] = false;
				black[mx][my] = false;
			}
		}
		ArrayList<GridWord> words = new ArrayList<GridWord>();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (!black[x][y] && (x == 0 || black[x - 1][y])) {
					int length = runLength(x, y, 1, 0);
					if (length > 1) {
						words.add(createRun(true, x, y, length));
					}
				}
			}
		}
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				if (!black[x][y] && (y == 0 || black[x][y - 1])) {
					int length = runLength(x, y, 0, 1);
					if (length > 1) {
						words.add(createRun(false, x, y, length));
					}
				}
			}
		}
		return words;
	}

	private int runLength(int x, int y, int dx, int dy) {
		int length = 0;
		while (x < width && y < height && !black[x][y]) {
			length++;
			x += dx;
			y += dy;
		}
		return length;
	}

	/**
	 * True when no row or column holds a run of one or two letters.
	 */
	private boolean runsLongEnough() {
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (black[x][y]) {
					continue;
				}
				if ((x == 0 || black[x - 1][y]) && runLength(x, y, 1, 0) < 3) {
					return false;
				}
				if ((y == 0 || black[x][y - 1]) && runLength(x, y, 0, 1) < 3) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * True when every letter cell is reached from the first one.
	 */
	private boolean isConnected() {
		boolean[][] seen = new boolean[width][height];
		LinkedList<int[]> queue = new LinkedList<int[]>();
		int letters = 0;
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				if (!black[x][y]) {
					letters++;
					if (queue.isEmpty()) {
						queue.add(new int[] {x, y});
						seen[x][y] = true;
					}
				}
			}
		}
		int reached = 0;
		while (!queue.isEmpty()) {
			int[] cell = queue.removeFirst();
			reached++;
			int[][] next = {{cell[0] - 1, cell[1]}, {cell[0] + 1, cell[1]}, {cell[0], cell[1] - 1}, {cell[0], cell[1] + 1}};
			for (int[] n : next) {
				if (n[0] >= 0 && n[0] < width && n[1] >= 0 && n[1] < height && !black[n[0]][n[1]] && !seen[n[0]][n[1]]) {
					seen[n[0]][n[1]] = true;
					queue.add(n);
				}
			}
		}
		return reached == letters;
	}
}
