/*
 * Sets up a black fill label and a vertical padding of six units converted to pixels for this
 * screen.
 */
package app.keyboard;

import app.core.ColorPalette;
import app.core.GlobalContext;

import app.graphics.DrawStyle;
import app.graphics.Label;

public class KeyPaintSetup {
	private static final int[] sizeSteps = {-1, 80, 40, 16, 4};
	private static final double[] fadeScales = {-1.0, 0.6, 0.82, 0.94, 0.995};
	private static final double[] slideScales = {-1.0, 0.4, 0.7, 0.95, 1.2};
	private static final double[] dimFactors = {-1.0, 0.75, 0.5, 0.3, 0.1};
	private static final int[] sizeSteps2 = {-1, 77, 250, 567, 1835};
	private static final int[] sizeSteps3 = {-1, 4, 9, 25, 225};

	private Label graphics;
	/**
	 * Package-private so other classes in app.keyboard can read it; it is assigned only in the
	 * constructor.
	 */
	int padding;

	public KeyPaintSetup() {
		this.graphics = GlobalContext.platform.createLabel();
		this.graphics.setColor(ColorPalette.colorBlack);
		this.graphics.setStyle(DrawStyle.FILL);
		this.padding = GlobalContext.platform.getScreenMetrics().toPixelsY(6);
	}
}
