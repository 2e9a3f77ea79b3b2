package app.arrow;

import java.util.ArrayList;

import puzzle.GridWord;

/**
 * Picks the word for one slot of a grid from a mask of known letters ('?' for an open cell), and
 * keeps track of the words already used so that a grid repeats none.
 */
public interface Strategy {

	/**
	 * The letters of the word the last chooseGuess picked.
	 */
	public byte[] getPattern(int wordLength, int wordsCount);

	public void onFeedback(byte[] feedback, int limited);

	/**
	 * Forgets the words used so far, for a new grid.
	 */
	public void reset();

	public void begin(ArrayList<GridWord> candidates);

	public void setFinished(boolean value);

	public void setCandidates(ArrayList<GridWord> candidates);

	/**
	 * Restricts each position to a set of letters: position i may hold letters[starts[i]] ..
	 * letters[starts[i] + counts[i] - 1], or anything when counts[i] is -1. Null arrays lift the
	 * restriction.
	 */
	public void applyResult(byte[] letters, int[] starts, int[] counts);

	/**
	 * Records a word placed in the grid, so that it is not picked again.
	 */
	public void observe(GridWord word);

	public double averageEntropy();

	/**
	 * Returns the id of a word that fits the mask, or -1 when none does.
	 */
	public int chooseGuess(byte[] mask);

	public int getWordLength();

	public void setCode(short code);

	/**
	 * Codeword: the letters that no word uses yet, which the fill should bring in.
	 */
	public void setLetters(byte[] letters, int max);

	/**
	 * Starts the list of used words again from the words of a grid.
	 */
	public void recordWords(ArrayList<GridWord> words);
}
