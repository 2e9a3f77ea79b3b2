/*
 * Fills and clues puzzle grids by handing the work to a word selector chosen once in the
 * constructor. A CrosswordGenerator is used for jigsaw puzzles, and for unfinished codeword
 * puzzles, when neither has a preset word list and the dictionary's collator is ready; all other
 * cases use a SimpleSolver. fillWord asks that selector's word list for a guess and, failing that,
 * takes a word from the inherited match state. For crosswords, setPuzzle then gives each placed
 * word a clue taken from its dictionary records. The nested StepCallback lets a driver advance the
 * generator's solver one step at a time.
 */
package app.arrow;

import app.clues.Clue;
import app.clues.ClueContext;
import app.clues.NameResolver;
import app.dictionary.Dictionary;
import app.index.store.IndexLine;
import java.util.ArrayList;
import puzzle.Grid;
import puzzle.GridWord;
import puzzle.PuzzleConfig;
import puzzle.PuzzleType;

public class PuzzleSolver extends AbstractGridFiller {
	/**
	 * Set in the constructor when the generator's solver is a WordListSolver; fillWord then stores
	 * -1 instead of the guessed index.
	 */
	boolean hintsEnabled = false;
	private int pendingStep = 0;
	private StepListener listener;
	private boolean refreshPending = false;
	private PuzzleConfig puzzle;
	private int wordLength;

	/**
	 * Lets a driver step the generator's BaseSolver. It allows at most one step between onReset
	 * and the next step, and onFinish blocks further steps until the next reset.
	 */
	public class StepCallback implements StepListener {
		private int stepCount = 0;


		@Override
		public void onReset() {
			stepCount = 0;
			refreshView();
		}


		@Override
		public boolean onStep(Grid board) {
			// After one step, or after onFinish set the count to 1, further steps are refused
			// until onReset clears the count.
			if(stepCount == 1) return false;
			stepCount++;
			pendingStep = 1;
			// Only the generator path has a BaseSolver word list, so with a SimpleSolver every
			// step returns false. If the solver is done, the view is refreshed instead of
			// advancing.
			if(wordSink.getWordList() instanceof BaseSolver) {
				BaseSolver impl = (BaseSolver) wordSink.getWordList();
				if(impl.isDone())
					refreshView();
				else
					impl.advance(1);
				return true;
			}
			return false;
		}


		@Override
		public void onFinish() {
			stepCount = 1;
			refreshView();
		}
	}

	public PuzzleSolver(Dictionary dict, PuzzleConfig config, PuzzleType type) {
		super(dict, config, type);
		puzzle = config;
		// Both branches need an absent preset word list and a ready collator; codeword puzzles
		// also need to be unfinished.
		if((type == PuzzleType.JIGSAW && config.getWordList() == null && dict.getCollator().isReady()) ||
				(type == PuzzleType.CODEWORD && config.getWordList() == null && !config.isFinished() && dict.getCollator().isReady())) {
			wordLength = config.getLevel();
			wordSink = new CrosswordGenerator(dict, config, type, wordLength);
			// This cast relies on CrosswordGenerator's word list being a BaseSolver; autofill is
			// switched off so that steps come only through StepCallback.
			BaseSolver impl = (BaseSolver) wordSink.getWordList();
			impl.setPuzzleSolver(this);
			refreshPending = false;
			impl.setAutoFill(false);
			this.hintsEnabled = impl instanceof WordListSolver;
		}
		else {
			refreshPending = false;
			wordSink = new SimpleSolver(dict, config, type, config.getLevel());
		}
		// Registered on both paths, so the selector scores candidates through this solver.
		wordSink.setScorer(this);
		listener = new StepCallback();
	}

	@Override
	public StepListener getListener() {
		return listener;
	}

    @Override
	public int getStartOffset(Grid cb) {
		return 0;
	}

	@Override
	public boolean checkWordFit(Candidate cand, int row, int col, int wordLength) {
		// With hint character types present, the inherited check decides. Otherwise a set
		// letterPos records the candidate and answers false, and an unset one (-1) accepts any
		// word.
		if(hintCharTypes != null)
			return super.checkWordFit(cand, row, col, wordLength);
		else {
			if(letterPos != -1)
				recordLetter(cand);
			else
				return true;
		}
		return false;
	}

	public void refreshView() {
		if(!refreshPending)
			return;
	}

	@Override
	public boolean isValidMove(Grid cb, int positionToggle) {
		return wordSink.isValidPlacement(cb, positionToggle);
	}

	@Override
	public Grid getBoard() {
		if(refreshPending)
			markUsedLetters(puzzle.getStats(), true);
		return wordSink.generateGrid();
	}

	/**
	 * Gives each word of the chosen crossword its clue: the first of the word's own dictionary
	 * records, from a random start, whose description does not give the answer away.
	 */
	@Override
	public void setPuzzle(PuzzleConfig puzzle, Grid cb) {
		// Runs only for crossword mode with grid resources loaded. The puzzle parameter, not the
		// field, supplies language, stats and level.
		if(grid == null || mode != PuzzleType.CROSSWORD)
			return;
		NameResolver resolver = new NameResolver(grid);
		for (GridWord word : cb.getWords()) {
			IndexLine section = grid.getIndexHolder().getSections()[word.length];
			// A word's records form one row of its length section. For example, startId 1000 and
			// wordIndex 1003 give row 3, whose items run from offsets[3] up to offsets[4].
			int line = word.wordIndex - section.startId;
			int begin = section.offsets[line];
			int count = section.offsets[line + 1] - begin;
			// A random start spreads clue choice. For example, count 4 and start 2 visit slots 2,
			// 3, 0, 1, stopping at the first accepted clue; a count of 0 skips the loop.
			for (int i = 0, start = count > 0 ? random.nextInt(count) : 0; i < count && word.clue == null; i++) {
				int item = section.items[begin + (start + i) % count];
				// a phrase's record (answer from 6000000 up) is filed under each of its words, and
				// clues the phrase
				if (grid.getReader().getWordBlockIds()[item] >= 6000000)
					continue;
				Clue record = grid.getReader().getRecord(grid, item);
				ClueContext ctx = new ClueContext();
				ctx.resources = grid;
				ctx.board = puzzle.getLanguage();
				ctx.renderer = resolver;
				ctx.random = random;
				ctx.cellState = word;
				ctx.filter = puzzle.getStats();
				ctx.depth = puzzle.getLevel();
				String text = record.render(grid, ctx);
				// A record is accepted only if it rendered text and rendering left ctx.dirty
				// unset; otherwise the next record is tried.
				if (text != null && !ctx.dirty) {
					word.clue = text;
					word.rawClue = text;
					word.wordKind = record.getKindCode();
					word.parseItalics();
				}
			}
		}
	}

	@Override
	public void setHintLevel(int level) {
	}

	@Override
	public void load(Grid board, PuzzleConfig puzzle) {
		super.load(board, puzzle);
		// Number puzzles get no link text. Other modes resolve one per word, but only when grid
		// resources exist.
		if(puzzle.getMode() != PuzzleType.NUMBER_PUZZLE) {
			for (GridWord clue : board.getWords()) {
				if (grid != null) {
					clue.wikiLink = grid.resolveString(clue.wordIndex, true);
			    } 
			}
		}
		wordSink.logBestGrid(board);
	}

	@Override
	public double getProgress() {
		// Progress is the word list's average entropy, whichever selector was chosen.
		return wordSink.getWordList().averageEntropy();
	}

	@Override
	public boolean isComplete() {
		// Only the SimpleSolver path can report completion; the generator path always answers
		// false.
		if(wordSink instanceof SimpleSolver)
			return ((SimpleSolver)wordSink).isFinished();
		return false;
	}

	@Override
	public void reveal(Grid cb, int index) {
	}

	@Override
	public boolean fillWord(int wordOffset, GridWord current) {
    	// These -1 sentinels are reset before each guess, so a total still at -1 afterwards means
    	// no fallback match is available.
    	matchState.total = -1;
    	bestScore = -1;
    	bestChars = -1;
    	byte [] word;
    	int index = wordSink.getWordList().chooseGuess(current.wordBytes);
    	if(index != -1) {
    		// On success the word takes the list's pattern for this offset and the guess index,
    		// unless hints are enabled.
    		current.wordBytes = wordSink.getWordList().getPattern(1, wordOffset);
    		current.wordIndex = (hintsEnabled) ? -1 : index;
    		current.wordType = 1;
    		return true;
    	}
    	else {
	    	if(matchState.total != -1) {
	    		    // Copies misses bytes of the match pattern starting at hits. For example, hits
	    		    // 2 and misses 5 take pattern[2] to pattern[6].
	    		    word = current.wordBytes = new byte[matchState.misses];
	    			System.arraycopy(matchState.pattern, matchState.hits, word, 0, word.length);
	    			current.wordIndex = matchState.total;
	    			current.length = matchState.misses;
	    			current.wordType = 1;
		    		// The expected length is total / 100000 + 1, so a total of 450000 expects
		    		// length 5; a mismatch is printed, but the word is still accepted.
		    		if(current.length != matchState.total / 100000 + 1)
		    			System.out.println("BIG PROBLEM: Wordlength " + matchState.misses + " does not match expected for index");
		    		return true;
	    	}
	    	else {
	    		return false;
	    	}
    	}
	}

	@Override
	public void resetBoard(Grid cb) {
	}

	@Override
	public final WordSelector getSolver() {
		return wordSink;
	}

	@Override
	public ArrayList<GridWord> getWords(Grid board) {
		return null;
	}

	/**
	 * True: this solver keeps no words of its own for the generator to prune (getWords gives null).
	 */
	@Override
	public boolean isActive() {
		return true;
	}
}
