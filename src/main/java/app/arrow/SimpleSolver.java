package app.arrow;

import java.util.ArrayList;
import java.util.Arrays;

import app.bytes.ShortHash;
import app.dictionary.Dictionary;
import puzzle.Cell;
import puzzle.CellGrid;
import puzzle.CellState;
import puzzle.Grid;
import puzzle.GridGenerationType;
import puzzle.GridWord;
import puzzle.Orientation;
import puzzle.PuzzleConfig;
import puzzle.PuzzleType;

/**
 * Lays out a grid with the layout generator of its grid type and fills it slot by slot through the
 * solver's fillWord. When a slot has no word that fits, the placed words crossing it are taken out
 * again and the fill goes on, until every slot holds a word or the step budget is used up. A grid
 * that could not be filled is returned with its mirror flag set.
 */
public final class SimpleSolver extends AbstractFillStrategy implements Selector {
	// layouts tried before giving up on a connected one
	private static final int layoutLimit = 50;
	// fill steps per word of the grid
	private static final int stepsPerWord = 300;

	private PuzzleConfig config;
	private GridGenerationType gridType;
	private boolean finished;
	private int level;

	public SimpleSolver(Dictionary dictionary, PuzzleConfig config, PuzzleType type, int level) {
		super(dictionary, config, level, type);
		this.config = config;
		this.gridType = config.getLanguage();
		this.level = level;
		// the dictionary filler asks this solver about each crossword candidate
		if(wordList instanceof GridFiller) {
			((GridFiller) wordList).setChecker(this);
		}
	}

	/**
	 * Takes a candidate from the index scan unless it was in one of the recent grids; returns its
	 * word id, or -1 to go on scanning. The candidate's total is its row in the line of its length.
	 */
	@Override
	public int pick(Candidate candidate) {
		short hash = ShortHash.hash(candidate.pattern, candidate.hits, candidate.misses);
		if(Arrays.binarySearch(((BaseSolver) wordList).history.hashes, hash) >= 0) {
			return -1;
		}
		return (candidate.misses - 1) * 100000 + candidate.total;
	}

	/**
	 * A compound entry is taken as it is; its total is already the word id.
	 */
	@Override
	public int scoreCandidate(Candidate candidate, int reuse) {
		return candidate.total;
	}

	@Override
	public void setLevel(int level) {
		this.level = level;
	}

	@Override
	public int getLevel() {
		return level;
	}

	/**
	 * True when the last grid was filled completely.
	 */
	public boolean isFinished() {
		return finished;
	}

	@Override
	public Grid generateGrid() {
		finished = false;
		Grid grid = new Grid(null, language, height, width, mode, true, true);
		AbstractGenerator layout = gridType == GridGenerationType.ARROW ? new ArrowGridGenerator(grid, config, language)
				: gridType == GridGenerationType.US ? new USGridGenerator(grid, config, language)
				: new RunLengthGenerator(grid, config, language);
		boolean laidOut = false;
		for(int i = 0; i < layoutLimit && !laidOut; i++) {
			if(i > 0) {
				grid = new Grid(null, language, height, width, mode, true, true);
				layout.setContext(grid);
			}
			for(GridWord word : layout.generate()) {
				listener.addWord(grid, word);
			}
			laidOut = isConnected(grid);
		}
		if(!laidOut) {
			grid.setMirror(true);
			return grid;
		}
		if(filter != null) {
			filter.onProgress(10);
		}
		wordList.reset();
		int open = fill(grid);
		for(GridWord word : grid.getWords()) {
			word.setWord(language.decode(word.wordBytes));
		}
		grid.blackenEmptyCells();
		grid.setMinRow(open);
		// quality: lower is better; a complete grid scores its black cells
		grid.setHintIndex(open * 100 + countBlackCells(grid));
		finished = open == 0;
		grid.setMirror(!finished);
		if(filter != null && finished) {
			filter.onProgress(100);
		}
		return grid;
	}

	/**
	 * True when the grid has words, every word is reached from the first, and no cell is left
	 * open that an arrow grid should fill.
	 */
	private boolean isConnected(Grid grid) {
		ArrayList<GridWord> words = grid.getWords();
		if(words.size() == 0) {
			return false;
		}
		ArrayList<GridWord> connected = new ArrayList<GridWord>();
		grid.collectConnected(connected, words.get(0));
		if(connected.size() != words.size()) {
			return false;
		}
		if(gridType == GridGenerationType.ARROW) {
			for(CellGrid column : grid.getColumns()) {
				for(Cell cell : column.cells) {
					if(cell.gridType == CellState.EMPTY) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Fills the open words, most constrained first; returns how many stay open.
	 */
	private int fill(Grid grid) {
		ArrayList<GridWord> words = grid.getWords();
		int total = words.size();
		int budget = total * stepsPerWord;
		int done = 0;
		int best = 0;
		// a word that found no fit is filled again first, once its crossings are out
		GridWord retry = null;
		for(int step = 0; step < budget && done < total; step++) {
			GridWord word = retry != null ? retry : nextWord(words);
			retry = null;
			word.wordBytes = maskOf(word);
			if(listener.fillWord(word.wordBytes.length, word)) {
				word.checked = true;
				listener.markWord(grid, word, true);
				done++;
			} else {
				int cleared = clearCrossings(word);
				if(cleared == 0) {
					// nothing is placed, so no word of this length fits at all
					break;
				}
				done -= cleared;
				wordList.recordWords(words);
				retry = word;
			}
			if(done > best) {
				best = done;
				if(filter != null) {
					filter.onProgress(10 + best * 90 / total);
				}
			}
		}
		return total - done;
	}

	/**
	 * The open word with the most letters given by placed crossings, the longest on a tie.
	 */
	private GridWord nextWord(ArrayList<GridWord> words) {
		GridWord next = null;
		int nextKnown = -1;
		for(GridWord word : words) {
			if(word.checked) {
				continue;
			}
			int known = 0;
			for(int i = 0; i < word.squares.length; i++) {
				GridWord crossing = crossingAt(word, i);
				if(crossing != null && crossing.checked) {
					known++;
				}
			}
			// a known letter counts more than length, so filled neighbourhoods are closed first
			known = known * 100 + word.squares.length;
			if(known > nextKnown) {
				next = word;
				nextKnown = known;
			}
		}
		return next;
	}

	private GridWord crossingAt(GridWord word, int i) {
		Cell cell = word.squares[i];
		return word.orientation == Orientation.HORIZONTAL ? cell.getVerticalWord() : cell.getHorizontalWord();
	}

	/**
	 * The word's letters as its placed crossings give them, '?' elsewhere.
	 */
	private byte[] maskOf(GridWord word) {
		byte[] mask = new byte[word.squares.length];
		for(int i = 0; i < mask.length; i++) {
			GridWord crossing = crossingAt(word, i);
			mask[i] = crossing != null && crossing.checked ? word.squares[i].getState() : (byte) '?';
		}
		return mask;
	}

	/**
	 * Takes the placed crossings of a word out again; returns how many there were. A word with no
	 * placed crossing takes out a random placed word, so that the fill never stands still.
	 */
	private int clearCrossings(GridWord word) {
		int cleared = 0;
		for(int i = 0; i < word.squares.length; i++) {
			GridWord crossing = crossingAt(word, i);
			if(crossing != null && crossing.checked) {
				crossing.checked = false;
				cleared++;
			}
		}
		if(cleared == 0) {
			ArrayList<GridWord> placed = new ArrayList<GridWord>();
			for(GridWord other : word.puzzle.getWords()) {
				if(other.checked) {
					placed.add(other);
				}
			}
			if(placed.size() > 0) {
				placed.get(random.nextInt(placed.size())).checked = false;
				cleared++;
			}
		}
		return cleared;
	}

	private int countBlackCells(Grid grid) {
		int count = 0;
		for(CellGrid column : grid.getColumns()) {
			for(Cell cell : column.cells) {
				if(cell.gridType == CellState.BLACK) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * A filled grid is taken at once when its quality reaches the limit.
	 */
	@Override
	public boolean isValidPlacement(Grid grid, int limit) {
		return !grid.getMirror() && grid.getHintIndex() <= limit;
	}

	@Override
	public int score(Grid grid) {
		return 100 - grid.getMinRow();
	}

	@Override
	public void logBestGrid(Grid grid) {
	}
}
