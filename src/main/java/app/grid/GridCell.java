package app.grid;

import app.graphics.Image;

/**
 * Representation of the Grid's cell.
 */
public class GridCell {
	Image view;

	/**The row where the cell resides. If set to -1 the cell will be drawn on every row*/
	int row = -1;
	String label;
	CellAction listener;

	/**
	 * GridView draws the image and calls the listener only when row is -1 or equals the list item
	 * index.
	 */
	public GridCell(final String label, final CellAction listener) {
		this.label = label;
		this.listener = listener;
	}

	public Image getView() {
		return view;
	}

	public String getLabel() {
		return label;
	}

	public void setView(final Image img) {
		this.view = img;
	}

}
