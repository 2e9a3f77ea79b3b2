/*
 * Draws two rectangles with one label on a canvas rotated 45 degrees about (x, y), and restores
 * the canvas state afterward so the rotation does not leak.
 */
package app.keyboard;

import app.graphics.Canvas2;
import app.graphics.Label;

public class ArrowDrawer {
	public static void drawArrow(Canvas2 canvas, int x, int y, int length, int width, boolean vertical, Label label) {
		canvas.save();
		canvas.rotate(45.0, x, y);
		canvas.drawRect(x - length / 2, y, length / 2, width, label);
		canvas.drawRect(x - width, y - length, width, length, label);
		canvas.restore();
	}
}
