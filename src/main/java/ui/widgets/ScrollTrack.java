/*
 * Paints a light-blue track with two pairs of black triangles near its ends. The track runs
 * horizontally when it is wider than tall and vertically otherwise. setSize stores the shorter
 * side as the triangle size. draw passes each pair's anchor to the cap helper for its axis, which
 * fills two opposed triangles one size apart.
 */
package ui.widgets;

import app.core.ColorPalette;
import app.core.GlobalContext;
import app.graphics.Canvas2;
import app.graphics.DrawStyle;
import app.graphics.Label;

public class ScrollTrack extends Component {

	private Label capPaint;
	private Label trackPaint;
	/**
	 * Shorter side of the track; it sets both the triangle width and the spacing between
	 * triangles.
	 */
	private int size;
	private int[] xPoints;
	private int[] yPoints;

	public ScrollTrack(Component parent) {
		super(parent);
		xPoints = new int[3];
		yPoints = new int[3];
		trackPaint = GlobalContext.platform.createLabel();
		trackPaint.setColor(ColorPalette.colorLightBlue);
		trackPaint.setStyle(DrawStyle.FILL);
		capPaint = GlobalContext.platform.createLabel();
		capPaint.setColor(ColorPalette.colorBlack);
		capPaint.setStyle(DrawStyle.FILL);
	}

	/**
	 * The first triangle points up from the bottom edge with its apex at ax, and the second,
	 * shifted right by size, points down. Height 20 gives arm 10, so the first spans ax-10..ax+10
	 * and the second ax+10..ax+30.
	 */
	private void drawHorizontalCaps(Canvas2 g, int ax) {
		int arm = size / 2;
		xPoints[0] = ax;
		xPoints[1] = ax + arm;
		xPoints[2] = ax - arm;
		yPoints[1] = yPoints[2] = yPoints[0] = posY;
		yPoints[1] += height;
		yPoints[2] += height;
		g.fillShape(GlobalContext.platform.createPolygon(xPoints, yPoints), capPaint);
		xPoints[0] += size;
		xPoints[1] += size;
		xPoints[2] += size;
		yPoints[0] = posY + height;
		yPoints[1] = posY;
		yPoints[2] = posY;
		g.fillShape(GlobalContext.platform.createPolygon(xPoints, yPoints), capPaint);
	}

	/**
	 * Same pair turned sideways: the first points left with its apex on the left edge at ay, and
	 * the second, moved down by size, points right.
	 */
	private void drawVerticalCaps(Canvas2 g, int ay) {
		int arm = size / 2;
		xPoints[1] = xPoints[2] = xPoints[0] = posX;
		xPoints[1] += width;
		xPoints[2] += width;
		yPoints[0] = ay;
		yPoints[1] = ay + arm;
		yPoints[2] = ay - arm;
		g.fillShape(GlobalContext.platform.createPolygon(xPoints, yPoints), capPaint);
		xPoints[0] = posX + width;
		xPoints[1] = posX;
		xPoints[2] = posX;
		yPoints[0] += size;
		yPoints[1] += size;
		yPoints[2] += size;
		g.fillShape(GlobalContext.platform.createPolygon(xPoints, yPoints), capPaint);
	}

	@Override
	public void draw(Canvas2 g) {
		g.fillRect(posX, posY, width, height, trackPaint);
		// Width 300 and height 20 give size 20, so the pairs are anchored at posX+20 and posX+260
		// and the outer triangles end 10 pixels inside each end.
		if (width > height) {
			drawHorizontalCaps(g, posX + size);
			drawHorizontalCaps(g, posX + width - size * 2);
		} else {
			drawVerticalCaps(g, posY + size);
			drawVerticalCaps(g, posY + height - size * 2);
		}
	}

	@Override
	public void setSize(int w, int h) {
		super.setSize(w, h);
		size = Math.min(w, h);
	}
}
