package app.arrow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import app.bytes.ShortHash;
import app.dictionary.Dictionary;
import app.index.store.IndexLine;
import puzzle.Grid;
import puzzle.GridWord;
import puzzle.PuzzleConfig;
import puzzle.PuzzleType;
import puzzle.ShortArrayTriple;

/**
 * The fill engine shared by the dictionary strategies: turns a slot's mask into letter constraints,
 * keeps the words already used in the grid and the recent grids, and hands out the letters of the
 * word that was picked. Word ids are (length - 1) * 100000 + row, rows being the fixed-width
 * entries of the dictionary's index line for that length.
 */
public abstract class BaseSolver implements Strategy {

	/**
	 * Sorted 16-bit hashes of the words of the recent grids.
	 */
	public static final class History {
		public short[] hashes;
	}

	/**
	 * Sorted 16-bit hashes of words that must not be placed at all.
	 */
	public static final class Restrictions {
		public short[] restricted;
	}

	protected Dictionary dictionary;
	protected PuzzleConfig config;
	protected PuzzleType type;
	protected int level;
	protected Random random;
	protected FillListener listener;
	protected IndexLine[] lines;
	protected History history = new History();
	protected Restrictions restrictions = new Restrictions();

	// the pick of the last chooseGuess: word id and byte offset in its line
	protected int state;
	protected int selected = -1;
	protected int selectedOffset = -1;
	protected int wordLength;

	// the known letters of the mask, as parseMask reads them
	protected int fixedCount;
	protected int[] fixedPositions = new int[21];
	protected byte[] fixedLetters = new byte[21];

	// hashes of the words placed in the grid being filled
	protected int usedCount;
	protected short[] usedHashes = new short[64];

	protected boolean allowFallback = true;
	protected int scoreLimit;
	protected boolean relaxed;
	protected int relaxedBonus = 2;
	protected byte skipMark = 1;
	// highest word difficulty taken, and the margin added once the limits are loosened
	protected int limit;
	protected boolean useExtra;
	protected int extra = 2;

	// the known letters of the mask, as prepare reads them for the index scan
	protected int constraintCount;
	protected byte[] constraintLetters = new byte[21];
	protected int[] constraintPositions = new int[21];

	// letters allowed per position (applyResult), or null
	protected byte[] allowedLetters;
	protected int[] allowedCounts;
	protected int[] allowedStarts;

	protected boolean ignoreList;
	protected short[] excluded;
	protected int excludedCount;
	protected byte markValue = 1;
	protected boolean allowOverflow;

	// codeword letters that the words should bring in
	protected byte[] letters;
	protected int letterCount;
	protected int targetScore = 5;

	protected int foundIndex = -1;
	protected int foundOffset = -1;
	protected int foundWords;
	protected int currentLength;

	// candidate lists by length - 2; used instead of a full line scan when hasMulti is set
	protected boolean hasMulti;
	protected ArrayList<int[]> idLists;
	protected ArrayList<int[]> offsetLists;
	protected ArrayList<int[]> idListsMulti;
	protected ArrayList<int[]> offsetListsMulti;
	protected ArrayList<int[]> countLists;

	public BaseSolver(Dictionary dictionary, PuzzleConfig config, PuzzleType type, int level, Random random, int limit, ShortArrayTriple recent) {
		this.dictionary = dictionary;
		this.config = config;
		this.type = type;
		this.level = level;
		this.random = random;
		this.limit = limit;
		this.scoreLimit = limit;
		if(dictionary != null && dictionary.getIndexHolder() != null) {
			lines = dictionary.getIndexHolder().getSections();
		}
		// the long history holds the block layouts of the last grids, the short one words to avoid
		history.hashes = sorted(recent == null ? null : recent.yValues);
		restrictions.restricted = sorted(recent == null ? null : recent.xValues);
	}

	private static short[] sorted(short[] values) {
		if(values == null) {
			return new short[0];
		}
		short[] copy = values.clone();
		Arrays.sort(copy);
		return copy;
	}

	public void setPuzzleSolver(PuzzleSolver solver) {
		listener = solver;
	}

	/**
	 * With auto fill off, a word from the recent grids is never taken as a fallback.
	 */
	public void setAutoFill(boolean autoFill) {
		allowFallback = autoFill;
	}

	/**
	 * Loosens the limits one step: first the extra difficulty margin, then words over the limit.
	 */
	public void advance(int steps) {
		for(int i = 0; i < steps; i++) {
			if(!useExtra) {
				useExtra = true;
			} else {
				relaxed = true;
				allowOverflow = true;
			}
		}
	}

	public boolean isDone() {
		return relaxed;
	}

	/**
	 * Reads the known letters of a mask; '?' is an open cell.
	 */
	protected void parseMask(byte[] mask) {
		if(fixedPositions.length < mask.length) {
			fixedPositions = new int[mask.length];
			fixedLetters = new byte[mask.length];
		}
		fixedCount = 0;
		for(int i = 0; i < mask.length; i++) {
			if(mask[i] != '?') {
				fixedPositions[fixedCount] = i;
				fixedLetters[fixedCount++] = mask[i];
			}
		}
	}

	/**
	 * Sets the constraints of the index scan from a mask and excludes the words already used.
	 */
	protected void prepare(byte[] mask) {
		if(constraintPositions.length < mask.length) {
			constraintPositions = new int[mask.length];
			constraintLetters = new byte[mask.length];
		}
		constraintCount = 0;
		// allowed letters, when set, hold the mask's letters too: the scan then tests them alone
		for(int i = 0; allowedLetters == null && i < mask.length; i++) {
			if(mask[i] != '?') {
				constraintPositions[constraintCount] = i;
				constraintLetters[constraintCount++] = mask[i];
			}
		}
		excluded = usedHashes;
		excludedCount = usedCount;
	}

	/**
	 * Picks a word through findWord; its letters are then read with getPattern.
	 */
	@Override
	public int chooseGuess(byte[] mask) {
		state = 1;
		wordLength = mask.length;
		if(lines == null || wordLength >= lines.length || lines[wordLength] == null) {
			return selected = -1;
		}
		return selected = findWord(mask);
	}

	/**
	 * Scans the index line of the mask's length; sets foundIndex and foundOffset. Subclasses that
	 * pick from the index override it.
	 */
	public int findWord(byte[] mask) {
		return foundIndex = -1;
	}

	/**
	 * The letters of the selected word, read from its row in the line of its length.
	 */
	@Override
	public byte[] getPattern(int wordsCount, int length) {
		byte[] word = new byte[wordLength];
		IndexLine line = lines[wordLength];
		System.arraycopy(line.data, (selected - line.startId) * wordLength, word, 0, wordLength);
		return word;
	}

	@Override
	public void observe(GridWord word) {
		if(word.wordBytes == null) {
			return;
		}
		if(usedCount == usedHashes.length) {
			usedHashes = Arrays.copyOf(usedHashes, usedCount * 2);
		}
		usedHashes[usedCount++] = ShortHash.hash(word.wordBytes, 0, word.wordBytes.length);
	}

	@Override
	public void reset() {
		usedCount = 0;
		state = 0;
		selected = -1;
		allowedLetters = null;
		allowedStarts = null;
		allowedCounts = null;
	}

	@Override
	public void recordWords(ArrayList<GridWord> words) {
		usedCount = 0;
		for(GridWord word : words) {
			if(word.checked) {
				observe(word);
			}
		}
	}

	@Override
	public void applyResult(byte[] letters, int[] starts, int[] counts) {
		allowedLetters = letters;
		allowedStarts = starts;
		allowedCounts = counts;
	}

	@Override
	public void setLetters(byte[] letters, int max) {
		this.letters = letters;
		letterCount = max;
	}

	public void setWordList(ArrayList<GridWord> list) {
	}

	public double getCompletion() {
		return 0;
	}

	@Override
	public void onFeedback(byte[] feedback, int limited) {
	}

	@Override
	public void begin(ArrayList<GridWord> candidates) {
	}

	@Override
	public void setFinished(boolean value) {
	}

	@Override
	public void setCandidates(ArrayList<GridWord> candidates) {
	}

	@Override
	public double averageEntropy() {
		return 0;
	}

	@Override
	public int getWordLength() {
		return wordLength;
	}

	@Override
	public void setCode(short code) {
	}

	/**
	 * The hashes of the grid's words, sorted: the grid's entry in the recent-layout history, which
	 * later grids read back as history.hashes.
	 */
	public short[] computeBlockLayout(Grid grid) {
		ArrayList<GridWord> words = grid.getWords();
		short[] hashes = new short[words.size()];
		for(int i = 0; i < hashes.length; i++) {
			byte[] bytes = words.get(i).wordBytes;
			hashes[i] = bytes == null ? 0 : ShortHash.hash(bytes, 0, bytes.length);
		}
		Arrays.sort(hashes);
		return hashes;
	}

	/**
	 * How many word hashes the grid being filled holds.
	 */
	public int getChecksum() {
		return usedCount;
	}
}
