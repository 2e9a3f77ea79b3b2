package app.grid;

/**
 * Told when a GridView has sorted its rows.
 */
public interface SimpleSolver {
	void onSort();
}
