/*
 * Holds a table's header names, optional per-column cells and alignments, and a header fill color
 * that defaults to a palette yellow; the column count comes from the header list.
 */
package app.grid;

import app.core.ColorPalette;
import app.graphics.Alignment;
import app.graphics.Color;

import java.util.ArrayList;

/**
 * Data GridModel of the GridView.
 * <p>
 * This classes stores all table data, including cells and headers.
 */
public class GridModel {

	/**
	 * Indexed by column; stays null until setCells is called, and a null entry means that column
	 * is drawn as plain text.
	 */
	private GridCell[] cells;
	private ArrayList<Alignment> alignments;
	private ArrayList<String> headers;
	Color style = ColorPalette.colorYellow;

	public GridModel(final ArrayList<String> headers) {
		this.headers = headers;
	}

	public GridCell[] getCells() {
		return cells;
	}

	public ArrayList<Alignment> getAlignments() {
		return alignments;
	}

	public ArrayList<String> getHeaders() {
		return headers;
	}

	public final Color getStyle() {
		return style;
	}

	/**
	 * Fails with a NullPointerException if the model was built with null headers.
	 */
	public int getColumnCount() {
		return headers.size();
	}

	public void setCells(final GridCell[] cells) {
		this.cells = cells;
	}

	public void setAlignments(final ArrayList<Alignment> alignments) {
		this.alignments = alignments;
	}

}
