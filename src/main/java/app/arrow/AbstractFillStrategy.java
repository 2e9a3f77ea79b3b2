/*
 * Chooses and compares candidate grids for a puzzle generator and supplies the word source used to
 * fill them. The constructor picks the Strategy from the puzzle type and the configured word list.
 * Number puzzles get a PatternSolver. A list name found as a modifier gets a WordListSolver, and
 * one found as an entry gets a PatternListSolver. Any other case gets a GridFiller. isBetter ranks
 * two grids with rules that depend on the puzzle type, and subclasses supply score for the
 * remaining types. isValidPlacement rejects grids with no letter near some corner, then defers to
 * checkCrossings for border letter counts.
 */
package app.arrow;

import java.util.ArrayList;
import java.util.Random;

import app.catalog.AppState;
import app.dictionary.Dictionary;
import app.index.store.KeyOffsets;
import app.index.store.TextEntry;
import app.keyboard2.Alphabet;
import app.keyboard2.AppContext;
import puzzle.CellGrid;
import puzzle.Grid;
import puzzle.PuzzleConfig;
import puzzle.PuzzleType;
import puzzle.CellState;

public abstract class AbstractFillStrategy implements WordSelector {
	protected ArrayList<Integer> wordsA = new ArrayList<Integer>();
	protected ArrayList<Integer> wordsB = new ArrayList<Integer>();
	protected ProgressListener filter;
	private PuzzleConfig settings;
	/**
	 * Weight tables indexed by value 0 to 20, read by pickRandom: richPref0 serves levels below 2,
	 * richPref1 levels 2 and 3, and richPref2 level 4 and up; a zero entry means that value is
	 * never drawn.
	 */
	protected int[] richPref0 = new int[]{0, 0, 0, 1, 7, 18, 15, 10, 8, 6, 3, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1};
	protected int[] richPref1 = new int[]{0, 0, 0, 2, 9, 20, 15, 8,  5, 3, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
	protected int[] richPref2 = new int[]{0, 0, 0, 3, 11, 25, 13, 6, 3, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
	protected Alphabet counter;
	protected int width;
	protected int height;
	protected Strategy wordList;
	protected PuzzleType mode;
	protected Random random;
	protected app.keyboard2.Dictionary language;
	protected Dictionary puzzleSource;
	protected SolverInterface listener;

	public AbstractFillStrategy(Dictionary resource, PuzzleConfig config, int level, PuzzleType mode) {
		this.puzzleSource = resource;
		this.settings = config;
		// With no resource, the language falls back to the "en" dictionary from AppContext,
		// although the word-list branches below still call resource.
		this.language = resource!=null?resource.getCollator():AppContext.getInstance().getDictionary("en");

		this.random = new Random();
		this.mode = mode;
		if(mode == PuzzleType.NUMBER_PUZZLE) {
			wordList = new PatternSolver(mode, level, config.getColumns(), config.getRows(), random);
		} else if(config.getWordList() == null) {
			wordList = new GridFiller(resource, mode, level, config, random, config.getStats());
		} else {
			TextEntry textEntry = resource.findModifier(config.getWordList());
			if(textEntry != null) {
				wordList = new WordListSolver(resource, config, mode, level, random, config.getScore(), config.getStats(), textEntry);
			} else {
				KeyOffsets listPointer = resource.findEntry(config.getWordList());
				if(listPointer != null) {
					wordList = new PatternListSolver(resource, config, mode, level, random, config.getScore(), config.getStats(), listPointer);
				} else {
					// The unmatched name is cleared so that later reads of config see no list,
					// which agrees with the GridFiller chosen here.
					config.setWordList(null);
					wordList = new GridFiller(resource, mode, level, config, random, config.getStats());
				}
			}
		}

		this.width = config.getRows();
		this.height = config.getColumns();
		this.counter = language.getAlphabet();
	}

	protected int total = 0;

	@Override
	public void setFlag(boolean b) {
	}

	@Override
	public final void setScorer(SolverInterface gridFiller) {
		this.listener = gridFiller;
	}

	@Override
	public final void setFilter(ProgressListener filter) {
		this.filter = filter;
	}

	@Override
	public Strategy getWordList() {
		return wordList;
	}

	@Override
	public boolean isBetter(Grid s1, Grid s2) {
		if(mode == PuzzleType.CODEWORD) {
			if(AppState.isLoggingEnabled) {
				if(s1.getMaxRow() < s2.getMaxRow()) {
					return true;
				}
				else if(s1.getMaxRow() == s2.getMaxRow()) {
					if(s1.getFreeLetterCount() < s2.getFreeLetterCount()) {
						return true;
					}
					else if(s1.getFreeLetterCount() == s2.getFreeLetterCount()) {
						if(s1.getStartColumn() < s2.getStartColumn()) {
							return true;
						}
					}
					return false;
				}
				return false;
			}
			if(s1.getFreeLetterCount() < s2.getFreeLetterCount()) {
				return true;
			}
			else if(s1.getFreeLetterCount() == s2.getFreeLetterCount()) {
				if(s1.getMaxRow() < s2.getMaxRow()) {
					return true;
				}
				else if(s1.getMaxRow() == s2.getMaxRow()) {
					if(s1.getStartColumn() < s2.getStartColumn()) {
						return true;
					}
				}
			}
		}
		else if(mode == PuzzleType.CROSSWORD) {
			if(s1.getHintIndex() < s2.getHintIndex()) {
				return true;
			}
		}
		else {
			int score1 = score(s1);
			int score2 = score(s2);
			if(score1 > score2) {
				return true;
			}
			else if(score1 == score2) {
				if(s1.getStartColumn() < s2.getStartColumn()) {
					return true;
				}
			}
		}
		return false;
	}

	public abstract int score(Grid sc);

	/** picks a random value between the two bounds, weighted by the
	 * preference table of the level
	 * @param minA the lower bound
	 * @param minB the upper bound
	 * @param level selects the preference table
	 * @return the picked value
	 */
	protected int pickRandom(int minA, int minB, int level) {
		// An empty or inverted range returns the smaller bound without drawing, so pickRandom(6,
		// 4, 0) gives 4.
		if(minA>=minB) {
			return Math.min(minA, minB);
		}
		int[] richPref;
		if(level<2) {
			richPref=richPref0;
		}else if(level<4) {
			richPref=richPref1;
		}else {
			richPref=richPref2;
		}
		// For pickRandom(4, 6, 0) the weights 7, 18 and 15 sum to 40, and rnd in 0 to 39 is walked
		// through the running sums: below 7 picks 4, 7 to 24 picks 5, and 25 to 39 picks 6. Both
		// bounds must stay within the 21-entry tables.
		int total = 0;
		for (int i = minA; i <=minB; i++) {
			total += richPref[i];
		}
		if(total == 0) {// no weight in range
			return minA;
		}
		int rnd = this.random.nextInt(total);
		int sel = 0;
		for ( ; minA <= minB; minA++) {
			int richScore = richPref[minA];
			if(rnd < sel + richScore) {
				return minA;
			}
			sel = sel +richScore;
		}
		return minB;
	}

	@Override
	public boolean isValidPlacement(Grid grid, int firstStart) {
		// A grid with no words is flagged as mirrored and rejected.
		if(grid.getWords().size() == 0) {
			grid.setMirror(true);
			return false;
		}
		boolean usesOldCache = mode == PuzzleType.WORD_PUZZLE || mode == PuzzleType.NUMBER_PUZZLE;
		// For word and number puzzles, any entry in wordsA rejects the grid before the corner
		// tests.
		if(usesOldCache&&wordsA.size()>0) {
			return false;
		}
		CellGrid[] squars = grid.getColumns();

		// each corner's 2x2 block must hold a letter
		for (int corner = 0; corner < 4 ; corner++) {
			// Each corner tests the 2x2 block made of columns left and left+1 and cells bottom and
			// bottom+1, where left and bottom are 1 or width-1 and height-1; a single LETTER cell
			// in the block is enough to pass.
			int left = 1;
			int bottom = 1;
			if(corner == 0) {
				left = 1;
				bottom = 1;
			}
			else if(corner == 1) {
				left = 1;
				bottom = grid.getHeight()-1;
			}
			else if(corner == 2) {
				left = grid.getWidth()-1;
				bottom = 1;
			}
			else if(corner == 3) {
				left = grid.getWidth()-1;
				bottom = grid.getHeight()-1;
			}
			boolean good = false;
			for (int i = 0; i < 2 ; i++) {
				for (int j = 0; j < 2 ; j++) {
					if((squars[left+i].cells[bottom+j].gridType == CellState.LETTER)) {
						good = true;
					}
				}
			}
			if(!good) {
				return false;
			}
		}
		boolean crosses = checkCrossings(grid);

		return crosses;
	}
	/**
	 * Counts LETTER cells at cell 1 and at cell width across columns 1 to height, then across
	 * cells 1 to width of column 1 and of column height. Each of these four border lines needs at
	 * least two letters, so a line holding only one letter fails the grid.
	 */
	public boolean checkCrossings(Grid grid){
		int w = width;
		int h = height;
		CellGrid[] squars = grid.getColumns();
		int corn2 = 0;
		int corn3 = 0;
		for (int j = 1; j <= h ; j++) {
			if(squars[j].cells[1].gridType == CellState.LETTER) {
				corn2++;
			}
			if(squars[j].cells[w].gridType == CellState.LETTER) {
				corn3++;
			}
		}

		if(corn2 <2 || corn3 < 2) {
			return false;
		}
		int corn1 = 0;
		int corn4 = 0;
		for (int i = 1; i <= w ; i++) {
			if(squars[1].cells[i].gridType == CellState.LETTER) {
				corn1++;
			}
			if(squars[h].cells[i].gridType == CellState.LETTER) {
				corn4++;
			}
		}
		if(corn1 < 2 || corn4 < 2) {
			return false;
		}
		boolean usesOldCache = mode == PuzzleType.WORD_PUZZLE || mode == PuzzleType.NUMBER_PUZZLE;
		if(usesOldCache&&wordsA.size()>0) {
			return false;
		}
		return true;
	}

}
