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
 * solver's fillWord, the slot with the fewest fitting words first. A word is taken only if every open
 * crossing keeps a word that fits (the letters allowed per cell are collected as CrosswordGenerator's
 * refit does). When a slot has no word that fits, the fill backs up: the last placed word takes
 * another word, until every slot holds a word or the step budget is used up. A grid that could not
 * be filled is returned with its mirror flag set.
 */
public final class SimpleSolver extends AbstractFillStrategy implements Selector {
	// layouts tried before giving up on a connected one
	private static final int layoutLimit = 50;
	// fill steps per word of the grid: a fill that finishes takes about 7 a word, so a stalled one
	// soon makes way for the next layout
	private static final int stepsPerWord = 10;
	// words tried in one slot before the fill backs up further
	private static final int triesPerWord = 5;

	private PuzzleConfig config;
	private GridGenerationType gridType;
	// with the dictionary filler, words are counted and chosen with the crossings in view
	private boolean lookAhead;
	// true while the words fitting a mask are counted and their letters collected
	private boolean collecting;
	private int fitCount;
	// the words already tried in the slot being filled
	private short[] tried;
	private int triedCount;
	// the letters each cell of the word being filled may take
	private byte[] allowedLetters = new byte[1024];
	private int[] allowedStarts = new int[21];
	private int[] allowedCounts = new int[21];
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
			lookAhead = type == PuzzleType.CROSSWORD;
		}
	}

	/**
	 * Takes a candidate from the index scan unless it was in one of the recent grids or was tried in
	 * the slot already; returns its word id, or -1 to go on scanning. The candidate's total is its
	 * row in the line of its length. While collecting, every candidate is counted and gives its
	 * letter to the solver's collectLetters.
	 */
	@Override
	public int pick(Candidate candidate) {
		short hash = ShortHash.hash(candidate.pattern, candidate.hits, candidate.misses);
		if(Arrays.binarySearch(((BaseSolver) wordList).history.hashes, hash) >= 0) {
			return -1;
		}
		if(collecting) {
			((FillListener) listener).trackLetter(candidate);
			fitCount++;
			return -1;
		}
		for(int i = 0; i < triedCount; i++) {
			if(tried[i] == hash) {
				return -1;
			}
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
	 * Fills the open words, most constrained first, backing up at a dead end; returns how many stay
	 * open.
	 */
	private int fill(Grid grid) {
		ArrayList<GridWord> words = grid.getWords();
		int total = words.size();
		int budget = total * stepsPerWord;
		// the placed words in order, and the words each one's slot has tried
		GridWord[] placed = new GridWord[total];
		short[][] triedWords = new short[total + 1][triesPerWord];
		int[] triedCounts = new int[total + 1];
		int depth = 0;
		int best = 0;
		GridWord word = nextWord(words);
		for(int step = 0; step < budget && word != null; step++) {
			tried = triedWords[depth];
			triedCount = triedCounts[depth];
			if(triedCount < triesPerWord && fillWord(word)) {
				tried[triedCounts[depth]++] = ShortHash.hash(word.wordBytes, 0, word.wordBytes.length);
				word.checked = true;
				listener.markWord(grid, word, true);
				placed[depth++] = word;
				triedCounts[depth] = 0;
				word = nextWord(words);
			} else if(depth > 0) {
				// the last placed word makes way and its slot takes another word
				word = placed[--depth];
				word.checked = false;
				wordList.recordWords(words);
			} else {
				break;
			}
			if(depth > best) {
				best = depth;
				if(filter != null) {
					filter.onProgress(10 + best * 90 / total);
				}
			}
		}
		triedCount = 0;
		return total - depth;
	}

	/**
	 * Fills the word from the letters its placed crossings give it; with the look-ahead, each of
	 * its letters must leave a word for the open crossing through that cell.
	 */
	private boolean fillWord(GridWord word) {
		word.wordBytes = maskOf(word);
		if(!lookAhead) {
			return listener.fillWord(word.wordBytes.length, word);
		}
		if(!restrictToCrossings(word)) {
			return false;
		}
		wordList.applyResult(allowedLetters, allowedStarts, allowedCounts);
		boolean fits = listener.fillWord(word.wordBytes.length, word);
		wordList.applyResult(null, null, null);
		return fits;
	}

	/**
	 * The open word with the fewest fitting words, or without the look-ahead the one with the most
	 * letters given by placed crossings, the longest on a tie; null when all are placed.
	 */
	private GridWord nextWord(ArrayList<GridWord> words) {
		GridWord next = null;
		int nextKnown = Integer.MIN_VALUE;
		for(GridWord word : words) {
			if(word.checked) {
				continue;
			}
			int known = 0;
			if(lookAhead) {
				word.wordBytes = maskOf(word);
				collect(word, 0, 0);
				known = -fitCount;
			} else {
				for(int i = 0; i < word.squares.length; i++) {
					GridWord crossing = crossingAt(word, i);
					if(crossing != null && crossing.checked) {
						known++;
					}
				}
				// a known letter counts more than length, so filled neighbourhoods are closed first
				known = known * 100 + word.squares.length;
			}
			if(known > nextKnown) {
				next = word;
				nextKnown = known;
			}
		}
		return next;
	}

	/**
	 * Stores in allowedLetters, from start, the distinct letters that the words fitting the word's
	 * mask have at pos, and returns how many there are; fitCount is set to how many words fit.
	 */
	private int collect(GridWord word, int pos, int start) {
		fitCount = 0;
		collecting = true;
		int count = listener.collectLetters(word, pos, start, allowedLetters);
		collecting = false;
		return count;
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
	 * Sets the letters each cell of the word may take: the placed crossing's letter, the letters
	 * that the words fitting the open crossing have there, or any letter where nothing crosses.
	 * False when an open crossing has no word that fits.
	 */
	private boolean restrictToCrossings(GridWord word) {
		int offset = 0;
		for(int i = 0; i < word.squares.length; i++) {
			GridWord crossing = crossingAt(word, i);
			allowedStarts[i] = offset;
			if(crossing == null) {
				allowedCounts[i] = -1;
			} else if(crossing.checked) {
				allowedLetters[offset++] = word.wordBytes[i];
				allowedCounts[i] = 1;
			} else {
				crossing.wordBytes = maskOf(crossing);
				allowedCounts[i] = collect(crossing, Arrays.asList(crossing.squares).indexOf(word.squares[i]), offset);
				if(allowedCounts[i] == 0) {
					return false;
				}
				offset += allowedCounts[i];
			}
		}
		return true;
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
