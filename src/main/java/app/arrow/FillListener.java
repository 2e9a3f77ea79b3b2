package app.arrow;

import puzzle.GridWord;

/**
 * Told about each word a fill strategy considers, so that a solver can score the candidates or
 * collect the letters that fit a position.
 */
public interface FillListener {

	public void setScorer(Ranker scorer);

	public void setChars(int[] lengths);

	public boolean isStrict();

	/**
	 * True when the candidate is good enough to be taken at once.
	 */
	public boolean checkWordFit(Candidate candidate, int startPos, int endPos, int endDiag);

	/**
	 * True when a candidate was kept by checkWordFit as the best so far.
	 */
	public boolean hasMatch();

	/**
	 * Stores in buffer, from start, the distinct letters that the words fitting word can have at
	 * position pos, and returns how many there are.
	 */
	public int collectLetters(GridWord word, int pos, int start, byte[] buffer);

	/**
	 * Told about a candidate that is only kept as a fallback.
	 */
	public void trackLetter(Candidate candidate);
}
