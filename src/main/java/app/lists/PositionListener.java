/*
 * Callback that receives the x and y of a selected position.
 */
package app.lists;

public interface PositionListener {
	void onPositionSelected(int x, int y);
}
