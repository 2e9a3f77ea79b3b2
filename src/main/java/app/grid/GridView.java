package app.grid;

import app.catalog.AppState;
import app.core.GlobalContext;
import app.core.ScreenMetrics;
import app.graphics.Alignment;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.DrawStyle;
import app.graphics.Image;
import app.graphics.Label;
import ui.list.ScrollList;
import ui.widgets.Component;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements tables, which is simple two dimensional structure for holding comparable data.
 * <p>
 * GridView supports selected, sorting and cells that may execute callbacks when user interacts with
 * them. By default, text is rendered using text size from substrate specific dimensions.
 */
public class GridView extends ScrollList {
	/** The data GridModel of contents of this GridView */
	private GridModel model;

	/**
	 * Each entry is one table row, drawn and clicked as list item index + 1 because item 0 is the
	 * header.
	 */
	private GridColumn[] columns;

	/** selected flag for each row - if selection mode is set to MULTIPLE */
	private boolean[] selectionFlags;

	private int numRows;
	private int numCols;
	private int colWidths[];
	/**
	 * Null unless header truncation ran; a null entry keeps the full header.
	 */
	private String[] truncated;
	private int origWidths[];
	private String[] widestLabels;
	private int colOffsets[];

	/** row height in pixels */
	private int rowHeight;

	/** horizontal padding between columns */
	private int cellPadding;

	/** padding above and below a cell */
	private int rowPadding;

	/** marker offset right from text */
	private int markerOffset;

	/** marker size in pixels */
	private int markerSize;

	private int textSize;
	private int maxTextSize;

	private boolean sortAscending;
	private int lastClicked;

	/** Notified after the columns have been sorted */
	private SimpleSolver sortListener;

	/** Set to false if you do not want columns to be auto fit */
	public boolean autoFit = false;

	private int visibleColumns;

	/** selected item for single selection mode */
	private int singleSelected = -1;

	/** selected item for multiple selection mode */
	private int lastSelected = -1;

	/**
	 * Selection mode - this is a simplified version of selection that can have one, multiple or no
	 * active selections. Activation is triggered by tap/click OR by calling the select()/deselect()
	 * methods.
	 */
	private int selectionMode = MULTIPLE_SELECTION;

	private static final int SINGLE_SELECTION = 1;
	private static final int MULTIPLE_SELECTION = 2;
	private static final int NO_SELECTION = 3;

	private Label textPaint = GlobalContext.platform.createLabel();
	private Label linePaint;
	private Label fillPaint;
	private Color selectedColor;
	private Color activeColor;

	public GridView(final Component parent) {
		super(parent);
		textPaint.setVerticalAlignment(Alignment.CENTER);
		linePaint = GlobalContext.platform.createLabel();
		linePaint.setStyle(DrawStyle.STROKE);
		fillPaint = GlobalContext.platform.createLabel();
		fillPaint.setStyle(DrawStyle.FILL);
		selectedColor = GlobalContext.platform.createColor(255, 180, 255, 180);
		activeColor = GlobalContext.platform.createColor(255, 0, 255, 0);
		setDefaultDraw(true);
		// Must follow creating linePaint, whose stroke width loadDimensions sets.
		loadDimensions();
	}

	/**
	 * In wrapped layout, logical column k sits in visual column k % numCols, and each visual
	 * column takes the widest of its entries. With 5 columns on 3, visual column 0 holds 0 and 3;
	 * positions past the end count as 0.
	 */
	private void fillMaxColumnWidths(final int widths[], final int colWidths[]) {
		int size = colWidths.length;
		for (int c = 0; c < numCols; c++) {
			int max = 0;
			for (int r = 0; r < numRows; r++) {
				int pos = r * numCols + c;
				int w = pos < size ? colWidths[pos] : 0;
				if (w > max) {
					max = w;
				}
			}
			widths[c] = max;
		}
	}

	/**
	 * Sets up text and line paints, reads in configured text size, row height, cell padding, etc
	 */
	private void loadDimensions() {
		// Screen types not matched here keep earlier values, which are 0 before the first call.
		ScreenMetrics mets = GlobalContext.platform.getScreenMetrics();
		switch (mets.screenType) {
		case LARGE_TABLET:
			textSize = mets.toPixelsY(18);
			maxTextSize = mets.toPixelsY(30);
			cellPadding = mets.toPixelsY(20);
			rowPadding = mets.toPixelsY(12);
			markerSize = mets.toPixelsY(10);
			break;
		case SMALL_TABLET:
			textSize = mets.toPixelsY(14);
			maxTextSize = mets.toPixelsY(26);
			cellPadding = mets.toPixelsY(16);
			rowPadding = mets.toPixelsY(10);
			markerSize = mets.toPixelsY(9);
			break;
		case LARGE_PHONE:
		case SMALL_PHONE:
			textSize = mets.toPixelsY(14);
			maxTextSize = mets.toPixelsY(24);
			cellPadding = mets.toPixelsY(10);
			rowPadding = mets.toPixelsY(8);
			markerSize = mets.toPixelsY(7);
		}
		markerOffset = mets.toPixelsY(1);
		linePaint.setStrokeWidth(mets.toPixelsY(2));
	}

	/**
	 * Lays out the column widths based on requested text size.
	 *
	 * @param width the width of the view in pixels
	 * @param height the height of the view in pixels
	 */
	private void layoutColumns(final int width, final int height) {
		// Without a model, rows or a nonzero size, the previous layout stays.
		if (model == null || columns == null || width == 0 || height == 0) {
			return;
		}

		// calculate column widths
		int cols = model.getColumnCount();
		colWidths = new int[cols];
		origWidths = new int[cols];
		widestLabels = new String[cols];
		String[] widestHeaders = new String[cols];
		textPaint.setTextSize(textSize);
		ArrayList<String> headers = model.getHeaders();
		// Labels missing from a short row are measured as a single space.
		for (int i = 0, ii = columns.length; i < ii; i++) {
			ArrayList<String> labels = columns[i].getLabels();

			for (int c = 0; c < cols; c++) {
				String label = c >= labels.size() ? " " : labels.get(c);

				int w = textPaint.measureWidth(label);
				if (w > colWidths[c]) {
					colWidths[c] = w;
					widestLabels[c] = label;
				}
			}
		}

		// and keep copy
		for (int i = 0; i < cols; i++) {
			origWidths[i] = colWidths[i];
			widestHeaders[i] = widestLabels[i];
		}

		// take headers into account
		for (int c = 0; c < cols; c++) {
			String header = headers.get(c);
			int w = textPaint.measureWidth(header);
			if (w > colWidths[c]) {
				colWidths[c] = w;
				widestHeaders[c] = header;
			}
		}

		int totalWidth = 0;
		for (int i = 0; i < cols; i++) {
			totalWidth += colWidths[i];
		}

		// fit in width
		int maxWidth = width - (cols + 1) * cellPadding;
		visibleColumns = cols;
		numRows = 1;
		numCols = cols;
		truncated = null;
		int widths[] = colWidths;

		if (totalWidth > maxWidth) {
			// try to fit by making several rows
			if (autoFit) {
				// Starts at two sub-rows with numCols = (cols + 1) / numRows, adding sub-rows
				// until every column has a slot; 5 columns give 2 x 3, then 3 x 2. Exits once the
				// widths fit or a single column is left.
				numRows = 2;
				do {
					numCols = (cols + 1) / numRows;
					while (numRows * numCols < cols) {
						numRows++;
						numCols = (cols + 1) / numRows;
					}

					// check size
					widths = new int[numCols];
					maxWidth = width - (numCols + 1) * cellPadding;
					fillMaxColumnWidths(widths, colWidths);
					totalWidth = 0;
					for (int i = 0; i < numCols; i++) {
						totalWidth += widths[i];
					}
					if (totalWidth <= maxWidth || numCols <= 1) {
						visibleColumns = numCols;
						break;
					}

					numRows++;
				} while (true);
			} else {
				// try to fit by removing columns and truncating header names
				truncated = new String[cols];

				for (int i = 0; i < cols; i++) {
					if (colWidths[i] > origWidths[i]) // skip standard ones
					{
						String label = widestLabels[i];
						int labelLen = label != null ? label.length() : 0;

						// Only headers at least 3 characters longer than the widest data label are
						// cut, to its length minus 2 (minimum 3) plus "...": "1234" under
						// "Temperature" gives "Tem...".
						if (headers.get(i).length() >= labelLen + 3) {
							// truncate header text
							labelLen = Math.max(3, labelLen - 2);
							truncated[i] = headers.get(i).substring(0, labelLen) + "...";
							int trw = textPaint.measureWidth(truncated[i]);
							if (trw > origWidths[i]) {
								widestHeaders[i] = truncated[i];
								colWidths[i] = trw;
							} else {
								widestHeaders[i] = widestLabels[i];
								colWidths[i] = origWidths[i];
							}
						}
					}
				}

				// update widths
				totalWidth = 0;
				// Without autoFit, widths is colWidths itself and numCols equals cols.
				for (int i = 0; i < numCols; i++) {
					totalWidth += widths[i];
				}
				// Drops trailing columns; each removal also frees one cellPadding.
				while (totalWidth > maxWidth && visibleColumns > 1) {
					// we have to try to remove columns now
					visibleColumns--;
					maxWidth += cellPadding;
					totalWidth = 0;
					for (int i = 0; i < visibleColumns; i++) {
						totalWidth += widths[i];
					}
				}

				if (visibleColumns == 4) {
					System.out.print("");
				}
			}
		}

		// calculate row height
		rowHeight = (int) Math.floor(textSize * ((double) maxWidth / totalWidth));
		rowHeight = Math.min(rowHeight, maxTextSize);

		boolean fits = false;
		// Shrinks the text size one pixel at a time until the remeasured widest texts fit; without
		// autoFit, widths aliases colWidths, so the sum sees the new values.
		do {
			textPaint.setTextSize(rowHeight);
			for (int c = 0; c < cols; c++) {
				String w = widestHeaders[c];
				colWidths[c] = textPaint.measureWidth(w);
			}

			if (autoFit) {
				fillMaxColumnWidths(widths, colWidths);
			}

			totalWidth = 0;
			for (int i = 0; i < visibleColumns; i++) {
				totalWidth += widths[i];
			}

			if (totalWidth <= maxWidth) {
				fits = true;
			} else {
				rowHeight--;
			}
		} while (!fits);

		// offsets for columns
		colOffsets = new int[numCols];
		int totalOffset = cellPadding;
		for (int i = 0; i < numCols; i++) {
			colOffsets[i] = totalOffset;
			totalOffset += widths[i] + cellPadding;
		}

		// set paint text size to incoming int size
		textPaint.setTextSize(rowHeight);

		// update cells (images for buttons)
		GridCell[] cells = model.getCells();
		if (cells != null) {
			for (int i = 0; i < cells.length; i++) {
				if (cells[i] != null) {
					// Icons take 80% of the whole item height and are reloaded on each layout to
					// match rowHeight.
					int size = (int) (getRowHeight(0) * .8);
					Image img = GlobalContext.platform.loadImage(cells[i].getLabel(), size, size);
					cells[i].setView(img);
				}
			}
		}
	}

	/**
	 *
	 * @param index index of row to select
	 * @param transparent If set the selection state of the row is toggled
	 * @param click the selection state to set when not toggling
	 */
	private void applySelection(final int index, final boolean transparent, final boolean click) {
		// In multiple mode, clearing the latest selection falls back to the lowest row still
		// selected, or -1. Single mode selects the index when toggling or selecting, and clears it
		// when it is deselected.
		if (this.selectionMode == MULTIPLE_SELECTION) {
			if (transparent) {
				selectionFlags[index] = !selectionFlags[index];
			} else {
				selectionFlags[index] = click;
			}
			if (selectionFlags[index]) {
				lastSelected = index;
			} else if (index == lastSelected) {
				lastSelected = -1;
				for (int i = 0; i < selectionFlags.length; i++) {
					if (selectionFlags[i]) {
						lastSelected = i;
						break;
					}
				}
			}
		} else if (selectionMode == SINGLE_SELECTION) {
			if (transparent || click) {
				singleSelected = index;
			} else if (index == singleSelected) {
				singleSelected = -1;
			}
		}
	}

	@Override
	protected int getRowCount() {
		return (columns == null ? 0 : columns.length) + 1;
	} // header + cols

	@Override
	protected void drawRow(final Canvas2 c, final int item, final int y) {
		ArrayList<String> labels;
		int count;

		if (item == 0) { // headers
			count = model.getColumnCount();
			labels = model.getHeaders();
			if (truncated != null)
			{
				labels = new ArrayList<>();
				for (int i = 0; i < truncated.length; i++) {
					String lab = truncated[i];
					if (lab != null) {
						labels.add(lab);
					} else {
						labels.add(model.getHeaders().get(i));
					}
				}
			}

			Color col = model.getStyle();
			fillPaint.setColor(col);
			c.fillRect(0, y, width, cachedRowHeight, fillPaint);
		} else { // cells
			labels = columns[item - 1].getLabels();
			count = labels.size();

			boolean fill = false;
			if (selectionMode == MULTIPLE_SELECTION) {
				fill = selectionFlags[item - 1];
			} else if (selectionMode == SINGLE_SELECTION) {
				if (item - 1 == singleSelected) {
					fill = true;
				}
			}

			if (fill) {
				Color color = selectedColor;
				// The latest selection gets activeColor, other selected rows selectedColor.
				if (selectionMode == MULTIPLE_SELECTION && item - 1 == getSelectedIndex()) {
					color = activeColor;
				}
				fillPaint.setColor(color);
				c.fillRect(0, y, width, cachedRowHeight, fillPaint);
			}
		}

		GridCell[] cells = model.getCells();
		for (int r = 0; r < numRows; r++) {
			int pos = r * numCols;
			int rowH = rowHeight + rowPadding;
			// Sub-row r shows logical columns from r * numCols; ly is its text center, so
			// rowHeight 20, padding 8 and r 1 give y + 46.
			int ly = y + rowPadding + rowH * r + rowHeight / 2;

			for (int i = 0; i < visibleColumns; i++) {
				// Leaves gaps for short rows and for the last wrapped sub-row.
				if (pos + i >= count) {
					break;
				}

				String text = labels.get(pos + i);

				// cells is indexed by logical column; GridCell.row is matched against the item
				// index, where the first data row is 1.
				if (item != 0 && cells != null && cells[pos + i] != null && ((cells[pos + i].row == -1) || (cells[pos + i].row == item))) {
					Image img = cells[pos + i].getView();
					int yImgOffset = (getRowHeight(item) - img.getHeight()) / 2;
					c.drawImage(img, colOffsets[i] + (colWidths[i] - img.getWidth()) / 2,y + yImgOffset);
				} else {
					ArrayList<Alignment> alignments = model.getAlignments();
					if (item > 0 && alignments != null && pos + i < alignments.size() && alignments.get(pos + i) == Alignment.RIGHT) {
						int w = colWidths[i];
						int tw = textPaint.measureWidth(text);
						c.drawText(text, colOffsets[i] + (w - tw), ly, textPaint);
					} else {
						c.drawText(text, colOffsets[i], ly, textPaint);
					}
				}

				// insert sort marker between text and column bounds
				if (item == 0 && lastClicked == pos + i) {
					int tw = textPaint.measureWidth(text);
					int sx = colOffsets[i] + tw + markerSize / 2 + markerOffset;

					// sort marker line
					c.drawLine(sx, ly - rowHeight / 2, sx, ly + rowHeight / 2, linePaint);

					if (sortAscending) {
						c.drawLine(sx - markerSize / 2, ly + rowHeight / 2 - markerSize / 2, sx, ly + rowHeight / 2, linePaint);
						c.drawLine(sx + markerSize / 2, ly + rowHeight / 2 - markerSize / 2, sx, ly + rowHeight / 2, linePaint);
					} else {
						c.drawLine(sx - markerSize / 2, ly - rowHeight / 2 + markerSize / 2, sx, ly - rowHeight / 2, linePaint);
						c.drawLine(sx + markerSize / 2, ly - rowHeight / 2 + markerSize / 2, sx, ly - rowHeight / 2, linePaint);
					}
				}
			}
		}
	}

	@Override
	public void onRowClicked(final int item, final int x, final int y) {
		int col = -1;
		int row;

		// Position lookup is needed for header clicks, no-selection mode or grids with cells;
		// otherwise the click only toggles the row.
		if (item == 0 || selectionMode == NO_SELECTION || model.getCells() != null) {
			// get row and column
			row = y / (getRowHeight(item) / numRows);
			// Takes the column before the first offset right of x; if there is none, the last
			// visual column.
			for (int i = 1; i < colOffsets.length; i++) {
				if (colOffsets[i] > x) {
					col = i - 1;
					break;
				}
			}

			if (col == -1) {
				col = numCols - 1;
			}

			if (item == 0) {
				// Maps sub-row and visual column to a logical column, clamped to the last header.
				col += row * numCols;
				col = Math.min(col, model.getColumnCount() - 1);
				// Sorting reorders rows, so row-indexed selection is cleared first.
				clearSelection();

				// The same column flips the order; a new column starts ascending.
				if (lastClicked == col) {
					// reverse sort order
					sortAscending = !sortAscending;
				} else {
					sortAscending = true;
					lastClicked = col;
				}

				sortColumns();
			} else {
				col += row * numCols;
				GridCell[] cells = model.getCells();
				if (cells != null && col < cells.length && cells[col] != null && ((cells[col].row == -1) || (cells[col].row == item))) {
					Object v = columns[item - 1].getValues().get(col);
					cells[col].listener.onCellEvent(item - 1, col, v);
				}
				if (selectionMode != NO_SELECTION) {
					applySelection(item - 1, true, false);
				}
			}
		} else {
			applySelection(item - 1, true, false);
		}
	}

	@Override
	public int getRowHeight(final int item) {
		// rowHeight 20, rowPadding 8 and 2 sub-rows give 28 * 2 + 8 = 64.
		return (rowHeight + rowPadding) * numRows + rowPadding;
	}

	public void clearSelection() {
		if (selectionMode == MULTIPLE_SELECTION) {
			for (int i = 0; i < selectionFlags.length; i++) {
				selectionFlags[i] = false;
			}
			lastSelected = -1;
		} else {
			singleSelected = -1;
		}
	}

	/**
	 * @return a count of selected rows
	 */

	public int getSelectionCount() {
		int ret = 0;
		if (selectionMode == MULTIPLE_SELECTION) {
			for (int i = 0; i < selectionFlags.length; i++) {
				if (selectionFlags[i]) {
					ret++;
				}
			}
		} else if (selectionMode != NO_SELECTION) {
			ret = singleSelected != -1 ? 1 : 0;
		}

		return ret;
	}

	public GridColumn[] getColumns() {
		return columns;
	}

	/**
	 * @return the selected row index, or -1 if none are selected
	 */
	public int getSelectedIndex() {
		if (selectionMode == MULTIPLE_SELECTION) {
			return lastSelected;
		} else {
			return singleSelected;
		}
	}

	/**
	 * @return the column index to sort on
	 */
	public final int getLastClicked() {
		return lastClicked;
	}

	/**
	 * @return true if any row not the selected row is selected
	 */
	public boolean hasOtherSelected() {
		if (selectionMode == MULTIPLE_SELECTION && lastSelected != -1) {
			for (int i = 0; i < selectionFlags.length; i++) {
				if (selectionFlags[i] && i != lastSelected) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onSizeChanged(final int newSizeX, final int newSizeY) {
		// sizes changed and new common dimensions loaded, so reload metrics
		if (AppState.isLoggingEnabled) {
			loadDimensions();
		}

		layoutColumns(newSizeX, newSizeY);
		super.onSizeChanged(newSizeX, newSizeY);
	}

	public boolean isSelected(final int index) {
		if (selectionMode == MULTIPLE_SELECTION) {
			return selectionFlags[index];
		} else if (selectionMode == SINGLE_SELECTION && index == singleSelected) {
			return true;
		}

		return false;
	}

	public final boolean isSortAscending() {
		return sortAscending;
	}

	public void select(final int index) {
		applySelection(index, false, true);
	}

	/**
	 * Sets the new value of cell for specified row and column
	 *
	 * @param row row index
	 * @param col col index
	 * @param name cell name as String
	 * @param value cell object
	 */
	public void setCell(final int row, final int col, final String name, final Object value) {
		columns[row].getLabels().set(col, name);
		columns[row].getValues().set(col, value);
	}

	/**
	 * Sets the new data model for this view and lays out the columns again.
	 *
	 * @param model the new model to use
	 */
	public void setModel(final GridModel model) {
		// Uses the current width and height; while either is 0, layout waits for onSizeChanged.
		this.model = model;

		// update layout for column widths..
		layoutColumns(width, height);
	}

	/**
	 * Sets how this widget handles clicked elements. Supported modes are:
	 * <ul>
	 * <li>SINGLE_SELECTION - user can select one column by clicking or keyboard, and executed code
	 * can select one column by calling select() and deselect() methods</li>
	 * <li>MULTIPLE_SELECTION - user can select multiple columns, they toggle the selection state
	 * with each click</li>
	 * <li>NO_SELECTION - clicks on rows only trigger cell callbacks</li>
	 * </ul>
	 */
	public final void setSelectionMode(final int mode) {
		this.selectionMode = mode;

		// update size of selection flags
		if (mode != NO_SELECTION) {
			// Replacing the flags drops any multiple selection; NO_SELECTION keeps the old array.
			selectionFlags = columns != null ? new boolean[columns.length] : null;
		}
	}

	/**
	 * Sets the columns model for this view
	 *
	 * @param columns new model columns
	 */
	public void setColumns(final GridColumn[] columns) {
		this.columns = columns;
		layoutColumns(width, height);
		updateLayout();

		// update size of selection flags
		if (selectionMode != NO_SELECTION) {
			selectionFlags = new boolean[columns != null ? columns.length : 0];
		}
		lastSelected = -1;
	}

	public final void setLastClicked(final int value, final boolean reverse) {
		// Only records sort state; call sortColumns to reorder.
		lastClicked = value;
		sortAscending = reverse;
	}

	/**
	 * Sorts the columns of this table in place via simple one key sorter, based on clicked row
	 * ({@link #getLastClicked()}) and sort order ({@link #isSortAscending()}), then notifies the
	 * sort listener if one is set.
	 */
	public void sortColumns() {

		GridColumn[] array = columns;
		// Sorts the array held in columns in place; compareTo reads lastClicked and sortAscending
		// from this view. Arrays.sort on objects is stable, so ties keep their order.
		Arrays.sort(array);

		if (this.sortListener != null) {
			sortListener.onSort();
		}
	}

	public void deselect(final int row) {
		applySelection(row, false, false);
	}

}
