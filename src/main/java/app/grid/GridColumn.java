package app.grid;

import java.util.ArrayList;

/**
 * Implements Grid view columns
 */
public class GridColumn implements Comparable<GridColumn> {

	private ArrayList<Object> values;
	private ArrayList<String> labels;
	private GridView grid;

	/**
	 * @param grid
	 *            the view whose sort settings are used when comparing
	 */
	public GridColumn(final GridView grid) {
		this.grid = grid;
	}

	/**
	 * Compares the values at the last clicked column, following the view's sort order.
	 */
	@Override
	public int compareTo(final GridColumn other) {
		// A value counts as missing when the list is too short for the sort column or holds null
		// there; missing values sort first when isSortAscending is true, last otherwise.
		int size = values.size();
		Comparable obj1 = grid.getLastClicked() >= size ? null : (Comparable) values
				.get(grid.getLastClicked());
		int size2 = other.values.size();
		Comparable obj2 = grid.getLastClicked() >= size2 ? null : (Comparable) other.values
				.get(grid.getLastClicked());

		if (obj1 != null) {
			if (obj2 != null) {
				// Values in one column must be Comparable to each other, or the cast or compareTo
				// throws.
				return grid.isSortAscending() ? obj1.compareTo(obj2) : obj2.compareTo(obj1);
			}
			return !grid.isSortAscending() ? -1 : 1;
		}

		if (obj2 != null) {
			return grid.isSortAscending() ? -1 : 1;
		}

		return 0;
	}

	public GridColumn(final GridView grid, final ArrayList<Object> values,
			final ArrayList<String> names) {
		this(grid);
		this.values = values;
		this.labels = names;
	}

	public ArrayList<Object> getValues() {
		return values;
	}

	public final ArrayList<String> getLabels() {
		return labels;
	}

	public void setValues(final ArrayList<Object> values) {
		this.values = values;
	}

	public final void setLabels(final ArrayList<String> labels) {
		this.labels = labels;
	}

}
