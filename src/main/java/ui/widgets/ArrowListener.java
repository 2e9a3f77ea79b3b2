/*
 * Callback that receives the arrow direction a user pressed.
 */
package ui.widgets;

import app.graphics.Direction;

/**
 * Callback that receives the arrow direction a user pressed.
 */
public interface ArrowListener {

	void onArrow(Direction dir);
}
