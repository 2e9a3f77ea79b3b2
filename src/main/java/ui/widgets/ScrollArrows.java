/*
 * Paints a gradient strip with triangular arrows and turns presses on them into
 * ArrowListener.onArrow calls. setLocation builds every arrow polygon and the press-zone width
 * from the current height and from the inset computed in setSize. Calling setSize before
 * positioning therefore gives the intended geometry.
 */
package ui.widgets;

import app.core.ColorPalette;
import app.core.GlobalContext;
import app.graphics.Canvas2;
import app.graphics.Direction;
import app.graphics.DrawStyle;
import app.graphics.Event;
import app.graphics.Gradient;
import app.graphics.Label;
import app.graphics.Polygon;

public class ScrollArrows extends Component {

	private ArrowListener listener;
	private Polygon upArrow;
	private Polygon leftArrow;
	private Polygon downArrow;
	private Polygon rightArrow;
	private Label backgroundFill;
	private Label arrowPaint;
	// 1: left, down and right arrows; 2: up arrow only
	private int orientation;
	private int arrowSize;
	private int inset;
	private int[] xPoints;
	private int[] yPoints;
	/**
	 * Width of each press zone, three times the arrow size, so touches well beside an arrow still
	 * count.
	 */
	private int hitZone;

	public ScrollArrows(Component parent) {
		super(parent);
		orientation = 1;
		xPoints = new int[3];
		yPoints = new int[3];
		arrowPaint = GlobalContext.platform.createLabel();
		arrowPaint.setStyle(DrawStyle.FILL);
		arrowPaint.setColor(ColorPalette.colorBlack);
		backgroundFill = GlobalContext.platform.createLabel();
		backgroundFill.setStyle(DrawStyle.FILL);
		backgroundFill.setColor(ColorPalette.colorBlack);
	}

	@Override
	public void draw(Canvas2 g) {
		g.fillRect(posX, posY, width, height, backgroundFill);
		if (orientation == 1) {
			g.fillShape(leftArrow, arrowPaint);
			g.fillShape(downArrow, arrowPaint);
			g.fillShape(rightArrow, arrowPaint);
		} else if (orientation == 2) {
			g.fillShape(upArrow, arrowPaint);
		}
	}

	@Override
	public void onEvent(Event sig) {
		// Only presses act; the box check lets presses up to hitZone above the strip through, but
		// none below it or beside it.
		if (!sig.isPressed()) {
			return;
		}
		int offX = sig.getX() - posX;
		int offY = sig.getY() - posY;
		if (offX < 0 || offX > width || offY < -hitZone || offY > height) {
			return;
		}
		if (orientation == 1) {
			// Zones are tested left, centre, then right: with width 600 and hitZone 96, offX below
			// 96 is LEFT, 253 to 348 is DOWN and above 504 is RIGHT. Positions between the zones
			// fall through unhandled.
			if (offX < hitZone) {
				sig.setHandled(true);
				listener.onArrow(Direction.LEFT);
			} else if (offX > width / 2 - hitZone / 2 && offX <= width / 2 + hitZone / 2) {
				sig.setHandled(true);
				listener.onArrow(Direction.DOWN);
			} else if (offX > width - hitZone) {
				sig.setHandled(true);
				listener.onArrow(Direction.RIGHT);
			}
		} else if (orientation == 2 && offX > width / 2 - hitZone / 2 && offX <= width / 2 + hitZone / 2) {
			sig.setHandled(true);
			listener.onArrow(Direction.UP);
		}
	}

	@Override
	public void setLocation(int x, int y) {
		super.setLocation(x, y);
		// The gradient is anchored at the new y, so it is rebuilt on every move to follow the
		// strip from top to bottom.
		backgroundFill.setGradient(Gradient.stop(ColorPalette.colorLightBlue, 1.1), x, y, Gradient.stop(ColorPalette.colorLightBlue, 0.7), x, y + height);
		// Arrows fit squares of the height minus both insets: height 40 with an inset of 4 pixels
		// gives arrowSize 32 and hitZone 96.
		arrowSize = height - inset * 2;
		int leftX = x + inset;
		int rightX = leftX + arrowSize;
		int centerX = x + width / 2 - arrowSize / 2;
		int centerEnd = centerX + arrowSize / 2;
		int centerRight = centerX + arrowSize;
		int topX = x + width - arrowSize - inset;
		int topEnd = topX + arrowSize;
		int midTop = y + inset;
		int midHigh = midTop + arrowSize / 2;
		int midLow = midTop + arrowSize;
		// Left arrow: tip on the left at mid height, flat side at rightX.
		xPoints[0] = leftX;
		xPoints[1] = rightX;
		xPoints[2] = rightX;
		yPoints[0] = midHigh;
		yPoints[1] = midTop;
		yPoints[2] = midLow;
		leftArrow = GlobalContext.platform.createPolygon(xPoints, yPoints);
		// Down arrow: flat side along the top, tip at the bottom centre.
		xPoints[0] = centerX;
		xPoints[1] = centerEnd;
		xPoints[2] = centerRight;
		yPoints[0] = midTop;
		yPoints[1] = midLow;
		yPoints[2] = midTop;
		downArrow = GlobalContext.platform.createPolygon(xPoints, yPoints);
		// Up arrow reuses the centre x values with the flat side at the bottom and the tip at the
		// top.
		xPoints[0] = centerX;
		xPoints[1] = centerEnd;
		xPoints[2] = centerRight;
		yPoints[0] = midLow;
		yPoints[1] = midTop;
		yPoints[2] = midLow;
		upArrow = GlobalContext.platform.createPolygon(xPoints, yPoints);
		// Right arrow: flat side at topX, tip at topEnd near the right edge.
		xPoints[0] = topX;
		xPoints[1] = topEnd;
		xPoints[2] = topX;
		yPoints[0] = midTop;
		yPoints[1] = midHigh;
		yPoints[2] = midLow;
		rightArrow = GlobalContext.platform.createPolygon(xPoints, yPoints);
		hitZone = arrowSize * 3;
	}

	@Override
	public void setSize(int w, int h) {
		super.setSize(w, h);
		// inset is read only in setLocation, so it shapes the arrows from the next move on.
		inset = GlobalContext.platform.getScreenMetrics().toPixelsY(4);
	}

	public void setOrientation(int set) {
		orientation = set;
	}

	public void setListener(ArrowListener listener) {
		this.listener = listener;
	}
}
