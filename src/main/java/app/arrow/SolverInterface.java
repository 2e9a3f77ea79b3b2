/*
 * Declares what a grid-filling solver offers its driver: placing and checking words, saving and
 * restoring state through int arrays, loading a board with its config, attaching clues, and
 * reporting progress and completion. PuzzleSolver implements most of these directly and leaves
 * several as empty methods.
 */
package app.arrow;

import java.util.ArrayList;
import puzzle.Grid;
import puzzle.GridWord;
import puzzle.PuzzleConfig;

public interface SolverInterface {

	void placeWord(Grid board, GridWord word);

	void restoreState(int [] snapshot);

	boolean isCompatible(GridWord a, GridWord b, Grid board);
	public boolean isValidMove(Grid cb, int positionToggle);
	public Grid getBoard();
	public void saveState(int [] snapshot);
	public void setPuzzle(PuzzleConfig puzzle, Grid board);
	public void setHintLevel(int hints);
	public void load(Grid board, PuzzleConfig puzzle);
	public void setChars(int [] lengths);
	public double getProgress();
	public void setSelection(int selection);
	public boolean isActive();
	public void setScores(int [] scores);
	public int collectLetters(GridWord candidate, int offset, int length, byte [] writeBuffer);
	public boolean isComplete();
	public void markWord(Grid cb, GridWord current, boolean mergeable);
	public void addWord(Grid board, GridWord currentWord);
	public void reveal(Grid cb, int index);
	boolean fillWord(int wordOffset, GridWord current);
	public void resetBoard(Grid cb);
	/**
	 * In PuzzleSolver this returns the selector chosen in its constructor, either a generator or a
	 * simple solver.
	 */
	public WordSelector getSolver();
    public ArrayList<GridWord> getWords(Grid cb);

	/**
	 * PuzzleSolver returns the single StepCallback created in its constructor.
	 */
	public StepListener getListener();

	int getStartOffset(Grid cb);

}
