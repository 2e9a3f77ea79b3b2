/*
 * Each call to check counts one grid, whatever its type, but only crossword grids are walked word
 * by word and cell by cell. isStale compares that count and the time since construction with the
 * limits given to the constructor. Faults add up across every check, and finish prints the totals.
 */
package app.generator;

import puzzle.Cell;
import puzzle.Grid;
import puzzle.GridWord;
import puzzle.Orientation;
import puzzle.PuzzleConfig;
import puzzle.PuzzleType;

/**
 * Desktop check of generated grids: reports words left with open cells and crossings whose
 * letters disagree. It goes stale after maxChecks grids or lifetime milliseconds.
 */
public class SwingChecker {
	private PuzzleType type;
	private boolean verbose;
	private long lifetime;
	private int maxChecks;
	private long createdAt = System.currentTimeMillis();
	private int checks;
	private int faults;

	public SwingChecker(PuzzleType type, boolean verbose, int lifetime, int maxChecks, boolean strict) {
		this.type = type;
		this.verbose = verbose;
		this.lifetime = lifetime;
		this.maxChecks = maxChecks;
	}

	public boolean isStale() {
		// With maxChecks 0 the checker is stale from the start; lifetime is compared with the
		// milliseconds since this object was built.
		return checks >= maxChecks || System.currentTimeMillis() - createdAt > lifetime;
	}

	public void check(Grid grid, PuzzleConfig config) {
		checks++;
		// The count above rises before this return, so grids of other types still bring the
		// checker closer to stale.
		if(type != PuzzleType.CROSSWORD) {
			return;
		}
		for(GridWord word : grid.getWords()) {
			for(int i = 0; i < word.squares.length; i++) {
				Cell cell = word.squares[i];
				GridWord crossing = word.orientation == Orientation.HORIZONTAL ? cell.getVerticalWord() : cell.getHorizontalWord();
				// The lookup lands back on this same cell, so a crossing counts as bad when the
				// cell's state differs from this word's letter; '?' marks a letter left open.
				if(word.wordBytes[i] == '?' || crossing != null && crossing.squares[indexOf(crossing, cell)].getState() != word.wordBytes[i]) {
					faults++;
					System.out.println("Bad cell " + i + " in " + word + " of a " + config.getColumns() + "x" + config.getRows() + " grid");
				}
			}
		}
	}

	private int indexOf(GridWord word, Cell cell) {
		int i = 0;
		// The loop assumes the cell lies in the word's squares; if it does not, the index runs
		// past the array and throws.
		while(word.squares[i] != cell) {
			i++;
		}
		return i;
	}

	public void finish() {
		// Only this summary depends on verbose; the per-cell lines in check print either way.
		if(verbose) {
			System.out.println("Checked " + checks + " grids, " + faults + " faults");
		}
	}
}
