/*
 * Scores candidate words during grid filling and keeps the best fallback when no word is good
 * enough. For codeword, crossword and jigsaw modes, the constructor builds letter statistics from
 * the index, or reuses ones already cached on the dictionary: per-position letter frequencies and
 * counts of letter-to-letter transitions. Callers set per-position types (saveState), lengths
 * (setChars), crossing letters (restoreState, setScores) and the threshold (setSelection). The
 * fill strategy then feeds matching words to checkWordFit, which either accepts a word or records
 * it in matchState as the best so far. collectLetters reuses the same match path, with letterPos
 * set, to gather the distinct letters found at one position into a caller's buffer.
 */
package app.arrow;

import java.util.Random;

import app.dictionary.Dictionary;
import app.index.store.BlockStore;
import app.index.store.IndexLine;
import game.storage.StorageBase;
import puzzle.Grid;
import puzzle.GridWord;
import puzzle.PuzzleConfig;
import puzzle.PuzzleType;
import puzzle.ShortArrayTriple;

public abstract class AbstractGridFiller extends StorageBase implements SolverInterface, FillListener {
	protected Ranker scorer;
	private byte[] letters;
	/**
	 * Flags indexed by letter code, cleared and refilled by markUsedLetters.
	 */
	protected boolean[] usedChars;
	private LetterStats[] mluStats;
	private CountRow[] colCounts;
	private CountRow[] rowCounts;
	/**
	 * Crossing letters per position, already shifted by minHintChar; 0 means the position has no
	 * crossing.
	 */
	private int[] prefix;
	private int[] suffix;
	protected int[] hintCharTypes;
	protected int[] hintLengths;
	/**
	 * Together with letters and mark, this is recording state for recordLetter and is meaningful
	 * only while collectLetters runs.
	 */
	private int offset;

	private int minHintChar;
	private int minWorth;
	/**
	 * Best fallback so far: its letter score, the margin a later candidate must beat (a third of
	 * that score), its rank and its position; a bestChars of -1 counts as no best yet.
	 */
	protected int bestChars;
	protected int bestThresh;
	protected int bestScore;
	protected int bestRank;
	protected int bestStartDiag;
	protected int bestStartRow;
	protected int bestStartCol;

	public boolean hitWildcard;
	protected Candidate matchState = new Candidate();
	// whether the best match was taken with a wildcard hit
	protected boolean wildcardMatch = hitWildcard;

	private int mark;
	// position of the letter to record, -1 when no letters are recorded
	protected int letterPos = -1;
	protected int outstandingRanks = 0;

	protected Dictionary grid;
	protected int gridWidth;
	protected int gridHeight;
	protected PuzzleType mode;
	protected Random random;
	protected WordSelector wordSink;


	public AbstractGridFiller(Dictionary grid, PuzzleConfig config, PuzzleType mode) {
		this.grid = grid;
		this.gridWidth = config.getColumns();
		this.gridHeight = config.getRows();
		this.mode = mode;
		this.random = new Random();
		if(mode == PuzzleType.CODEWORD || mode == PuzzleType.CROSSWORD || mode == PuzzleType.JIGSAW) {
			buildLetterStats(grid, config);
		}
	}

	private void buildLetterStats(Dictionary dict, PuzzleConfig config) {
		// Statistics are built once per dictionary and cached on it, so later fillers share the
		// same tables.
		if(dict.getHeaders() != null) {
			this.minHintChar = dict.getIndexCount();
			this.mluStats = dict.getHeaders();
			this.rowCounts = dict.getPrimaryRules();
			this.colCounts = dict.getSecondaryRules();
			return;
		}
		String chars = dict.getCollator().lowerFrequencyOrder();
		byte[] encoding = dict.getCollator().encode(chars);

		// Determine range of hint characters
		int maxHintChar = 0;
		// Starting at 256, above any unsigned byte, lets the first code lower the minimum; the
		// range then spans every code from lowest to highest, so codes 97 to 122 give a range of
		// 26.
		minHintChar=256;
		for (int i = 0; i < encoding.length; i ++) {
			int charCode = encoding[i]&0xff;
			if(charCode < minHintChar) {
				minHintChar = charCode;
			}
			if(charCode > maxHintChar) {
				maxHintChar = charCode;
			}
		}
		int range = maxHintChar - minHintChar +1;
		int[] indLenCounts = new int[21];

		this.mluStats = new LetterStats[21];// indexed by hint length; 0 and 1 stay unused
		rowCounts = new CountRow[range];
		colCounts = new CountRow[range];

		for (int i = 2; i < mluStats.length ; i++) {
			mluStats[i] = new LetterStats(i, range);
		}
		for (int i = 0; i < range ; i++) {
			rowCounts[i] = new CountRow(range);
			colCounts[i] = new CountRow(range);
		}

		BlockStore store = dict.getIndexHolder();
		// Only lengths 2 to 19 are read from the index; each entry occupies hintLen consecutive
		// bytes in data, so entry index starts at index*hintLen.
		for (int hintLen = 2; hintLen < 20 ; hintLen++) {
			LetterStats stats = mluStats[hintLen];
			IndexLine mod = store.getSections()[hintLen];

			int modCount = mod.count;
			byte[] scores = mod.minLevels;
			byte[] hintChars = mod.data;

			int accepted = 0;
			for (int index = 0; index < modCount ; index++) {
				// Only entries with a level of 10 or less feed the statistics; 99 marks a word
				// with no record.
				if(scores[index]>10) {
					continue;
				}
				accepted ++;
				int hintPos= 0;
				int lastCharCode = -1;
				int startPos = index*hintLen + 0;
				for ( ; hintPos < hintLen; hintPos++) {
					int thisCharCode = hintChars[startPos + hintPos]&0xff;
					int thisIndex = thisCharCode - minHintChar;
					stats.rows[hintPos].counts[thisIndex]++;

					if(hintPos != 0) {
						// Each adjacent letter pair updates both tables: rowCounts is indexed by
						// the current letter and then the previous one, and colCounts by the
						// previous letter and then the current one.
						rowCounts[thisIndex].counts[lastCharCode]++;
						colCounts[lastCharCode].counts[thisIndex]++;
					}
					lastCharCode = thisIndex;
				}
			}
			indLenCounts[hintLen]+=accepted;
		}

		for (int hintLen = 2; hintLen < 20 ; hintLen++) {
			LetterStats stats = mluStats[hintLen];
			if(indLenCounts[hintLen] == 0) {
					continue;
			}
			for (int i = 0; i < hintLen ; i++) {//pos in string from 0
				for (int j = 0; j < range ; j++) {
					// Counts become parts per thousand of the accepted entries plus one, so no
					// letter scores zero. With 1000 accepted five-letter entries, 250 of which
					// share a first letter, that cell becomes 251.
					stats.rows[i].counts[j] = ((stats.rows[i].counts[j]*1000)/indLenCounts[hintLen])+1;
				}
			}
		}
		dict.setIndexCount(minHintChar);
		dict.setHeaders(mluStats);
		dict.setPrimaryRules(rowCounts);
		dict.setSecondaryRules(colCounts);
	}

	@Override
	public void load(Grid puzzle, PuzzleConfig config) {
		if( 	mode != PuzzleType.NUMBER_PUZZLE  &&
				mode != PuzzleType.CROSSWORD) {

			scoreWords(puzzle);
		}
	}

	@Override
	public final void setScorer(Ranker grid) {
		this.scorer = grid;
	}

//// Solver Interface ///////

	@Override
	public final void restoreState(int[] charUsedState) {
		// Keeps the array and shifts its nonzero codes in place by minHintChar, so the caller's
		// array is changed; the letter statistics must already exist for the shift to be right.
		this.prefix = charUsedState;
		if(charUsedState == null) {
			return;
		}
		for (int i = 0; i < charUsedState.length ; i++) {
			if(charUsedState[i] != 0) {
				charUsedState[i] = charUsedState[i] -minHintChar;
			}
		}
	}

	@Override
	public void setChars(int[] alphabet) {
		hintLengths = alphabet;
	}

	@Override
	public final void setScores(int[] charUnusedState) {
		this.suffix = charUnusedState;
		if(charUnusedState == null) {
			return;
		}
		for (int i = 0; i < charUnusedState.length ; i++) {
			if(charUnusedState[i] != 0) {
				charUnusedState[i] = charUnusedState[i] -minHintChar;
			}
		}
	}

	@Override
	public boolean isStrict(){
		return false;
	}

	// returns true when the word is good enough; otherwise remembers it if it beats the best so far
	@Override
	public boolean checkWordFit(Candidate res, int startPos, int endPos, int endDiag) {
		byte[] hintChars = res.pattern;
		int hintLen = res.misses;
		int offset = res.hits;

		if(minWorth == 0){
			return true;
		}
		int localOutstandingRanks = 0;
		if(scorer != null) {
			localOutstandingRanks = scorer.getCount();
		}
		int usedCharCount = 0;
		boolean acceptable = false;
		// score each character of the hint; ranked positions add to the rank instead
		int rank = -1;
		for(int hintPos = 0; hintPos < hintLen; hintPos++) {
			int hintCharType = hintCharTypes[hintPos];
			if(hintCharType == 50) {
				if(scorer != null && localOutstandingRanks > 0) {
					int thisRank = scorer.rankOf(hintChars[offset + hintPos]);
					rank = rank + thisRank;
				}
				continue;
			}
			int thisChar = (hintChars[offset+hintPos]&0xff) - minHintChar;
			if(prefix != null) {
				if(prefix[hintPos] != 0) {//prefix crossing
					usedCharCount = usedCharCount + rowCounts[prefix[hintPos]].counts[thisChar];
				}
				if(suffix[hintPos] != 0) {//suffix crossing
					usedCharCount = usedCharCount + colCounts[suffix[hintPos]].counts[thisChar];
				}
			}
			else{
				if(hintCharType == 51) {
					continue;
				}
				LetterStats stats = mluStats[hintLengths[hintPos]];
				CountRow counts = stats.rows[hintCharType];
				if(thisChar >= 0 && thisChar < counts.counts.length) {
					usedCharCount = usedCharCount + counts.counts[thisChar];
				}
			}
		}

		// A word that reaches minWorth and has enough rank returns true at once. Otherwise it
		// replaces the best when it beats bestChars by more than bestThresh; for example, a best
		// score of 300 sets a margin of 100, so a candidate needs more than 400. With a scorer
		// there are two more ways in: beating bestChars alone is enough when the rank holds up,
		// and so is a rank more than 2 above a best rank that fell short.
		if(this.scorer != null && localOutstandingRanks>0) {
			if((rank < localOutstandingRanks || usedCharCount < minWorth)){
				if(bestChars == -1 || usedCharCount > bestChars + bestThresh) {// well above the best so far
					acceptable = true;
				} else if(usedCharCount > bestChars) {//characters better than best
					acceptable = (bestRank >= localOutstandingRanks || rank >= bestRank);
				} else if(bestRank < localOutstandingRanks && rank > bestRank + 2) {
					acceptable = true;
				}
			}
			else {
				return true;
			}
		}
		else if(usedCharCount < minWorth){
			if(bestChars == -1) {
				acceptable = true;
			} else if(usedCharCount > bestChars + bestThresh) {
				acceptable = true;
			}
		}
		else{
			return true;
		}
		if(acceptable) {
			bestChars = usedCharCount;
			bestThresh = usedCharCount/3;
			bestRank = rank;
			bestStartDiag = endDiag;
			bestStartRow = startPos;
			bestStartCol = endPos;
			boolean level6 = endPos != -1 && hitWildcard;
			wildcardMatch = level6;

			matchState.pattern = hintChars;
			matchState.hits = offset;
			matchState.misses = hintLen;
			matchState.total = res.total;
			// Word ids carry the word length in steps of 100000, so a total of 412345 implies
			// length 5; a mismatch is only printed.
			if(matchState.misses !=(matchState.total/100000)+1) {
				System.out.println("BIG PROBLEM: Wordlength " + matchState.misses + " does not match expected for index");
			}
		}
		return false;
	}

	public final void scoreWords(Grid puzzle) {

		int points = 0;
		for (GridWord word:puzzle.getWords()) {
			// Sums the minimum level of each word of type 1, looked up in the index section for
			// its length at its id minus the section's startId. Levels above 8 count as 5, so
			// levels 3, 99 and 7 give 15.
			IndexLine indLen = grid.getIndexHolder().getSections()[word.squares.length];
			if(word.wordType == 1) {
				int index = word.wordIndex - indLen.startId;
				byte points0 = indLen.minLevels[index];
				if(points0 > 8) {
					points0 = 5;
				}
				points = points + points0;
			}
		}
		puzzle.setTotalRanking(points);
	}

	public final void markUsedLetters(ShortArrayTriple letterChecks, boolean dependentCell) {
		short[] crossChecks = letterChecks.xValues;
		short[] wordChecks = letterChecks.yValues;
		// Clears every flag, marks each x value and adds the y values only for a dependent cell;
		// masking with 0xffff reads the shorts as unsigned indexes.
		for (int i = 0; i < usedChars.length ; i++) {
			usedChars[i] = false;
		}
		if(crossChecks != null) {
			for (int i = 0; i < crossChecks.length ; i++) {
				this.usedChars[crossChecks[i]&0xffff] = true;
			}
		}
		if(wordChecks != null && dependentCell) {
			for (int i = 0; i < wordChecks.length ; i++) {
				this.usedChars[wordChecks[i]&0xffff] = true;
			}
		}
	}

	@Override
	public void placeWord(Grid puzzle, GridWord word){
		word.locked = false;
		word.pending = false;
		word.touched = false;
	}

	@Override
	public void markWord(Grid puzzle, GridWord word, boolean wordUsed){
		// Updates the grid's letters, then reports any word whose index is not -1 to the
		// selector's word list.
		boolean wordLocked = word.locked;
		puzzle.updateWordLetters(word, wordUsed);
		if(word.wordIndex != -1) {
			if(wordLocked) {
				wordSink.getWordList().observe(word);
			} else {
				wordSink.getWordList().observe(word);
			}
		}
	}

	@Override
	public final void setSelection(int finalTxtThresh) {
		minWorth = finalTxtThresh;
	}

	protected void recordLetter(Candidate res){
		// Reads the byte at letterPos within the matched word and appends it only when a linear
		// scan finds it absent from the letters collected so far; the buffer must have room for
		// every distinct letter.
		byte c = res.pattern[res.hits + letterPos];
		boolean match = false;
		for (int i = offset; i < offset + mark; i++) {
			if(letters[i] == c) {
				match = true;
				break;
			}
		}
		if(!match) {//Only record new constraints
			letters[offset + mark] = c;
			mark++;
		}
	}

	@Override
	public final boolean isCompatible(GridWord fr, GridWord movingWord, Grid puzzle) {
		if(scorer!=null) {
			boolean compatible = scorer.compare(fr, movingWord, puzzle);
			return compatible;
		}
		return true;
	}

	@Override
	public final void saveState(int[] combination) {
		this.hintCharTypes = combination;
	}

	@Override
	public final boolean hasMatch() {
		// A total of -1 means no best match is held; checkWordFit sets the total when it records
		// one.
		return matchState.total != -1;
	}

	// collects the distinct letters found at position pos of the matching words into buffer from start
	@Override
	public final int collectLetters(GridWord word, int pos, int start, byte[] buffer) {
		// Sets the recording state before the search and resets letterPos afterwards, so
		// trackLetter calls made outside this method record nothing; returns the number of
		// distinct letters written.
		letters = buffer;
		offset = start;
		mark = 0;
		letterPos = pos;
		findMatches(word.wordBytes.length, word);
		letterPos = -1;
		return mark;
	}

	/**
	 * Runs the word's mask through the fill strategy; each matching word reaches checkWordFit,
	 * which records its letter while letterPos is set.
	 */
	private void findMatches(int length, GridWord word) {
		wordSink.getWordList().chooseGuess(word.wordBytes);
	}

	@Override
	public final void trackLetter(Candidate res){
		if(letterPos != -1) {
			recordLetter(res);
		}
	}

	@Override
	public void addWord(Grid puzzle, GridWord fr) {
		byte[] w = fr.wordBytes;
		fr.length = w.length;
		// Decoded through the collator when a dictionary exists, otherwise with the platform
		// charset.
		fr.setWord(grid!=null?grid.getCollator().decode(fr.wordBytes):new String(w));
		puzzle.addWord(fr);
		int code = fr.wordIndex;
		// Only positive ids are checked against the length and reported to the word list.
		if(code>0){
			if(fr.length !=(code/100000)+1) {
				System.out.println("BIG PROBLEM: GridWordLength of " + fr.length + " not matching expected for word length");
			}
			wordSink.getWordList().observe(fr);
		}
	}

	/**
	 * Holds one CountRow per position for a single word length, each counting letters by code
	 * minus minHintChar.
	 */
	public final class LetterStats {
		public CountRow[] rows;

		public LetterStats(int hintLen, int range) {
			rows = new CountRow[hintLen];
			for (int i = 0; i < hintLen; i++) {
				rows[i] = new CountRow(range);
			}
		}
	}

	public final class CountRow {
		public int[] counts;

		public CountRow(int len) {
			counts = new int[len];
		}
	}

}
