package app.arrow;

import puzzle.Grid;

/**
 * Builds one filled grid per generateGrid call and judges the results, for GridGenerator's
 * attempts.
 */
public interface WordSelector {

	public void setFlag(boolean value);

	public void setScorer(SolverInterface solver);

	public void setFilter(ProgressListener filter);

	public Strategy getWordList();

	/**
	 * True when s1 is the better of the two grids.
	 */
	public boolean isBetter(Grid s1, Grid s2);

	/**
	 * True when the grid is good enough to be taken at once; limit is the quality it must reach.
	 */
	public boolean isValidPlacement(Grid grid, int limit);

	/**
	 * Lays out and fills a new grid; a grid that could not be made is returned with its mirror flag
	 * set.
	 */
	public Grid generateGrid();

	public void logBestGrid(Grid grid);
}
