/*
 * Callback that paints a single cell into an image widget at a position.
 */
package app.keyboard;

import ui.widgets.ImageWidget;

public interface CellDrawer {
	void drawCell(ImageWidget widget, int x, int y);
}
