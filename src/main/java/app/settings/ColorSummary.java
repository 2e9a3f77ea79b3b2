/*
 * Setting summary that carries a colour; its text summary is always empty, so the colour is read
 * through getColor.
 */
package app.settings;

import app.graphics.Color;

public class ColorSummary extends SettingSummary {
	
	private Color color;
	
	public ColorSummary(Color color) {
		this.color = color;
	}
	
	@Override
	public String getSummary() {
		return "";
	}
	
	public final Color getColor() {
		return color;
	}
	
}
