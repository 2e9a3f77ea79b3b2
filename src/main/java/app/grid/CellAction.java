package app.grid;

/**
 * Callback for listening to user clicking or tapping on a cell
 */
public interface CellAction {
	/**
	 * Called when user clicks on a grid cell in a view
	 *
	 * @param row    cell row index
	 * @param col    cell column index
	 * @param cellId value of the clicked cell
	 */
	public void onCellEvent(int row, int col, Object cellId);
}
