/*
 * Shared named colors held in public static fields. Each field stays null until
 * GlobalContext.initialize creates it through the platform, so code that reads a color before that
 * call gets null. The fields are mutable, so assigning one changes that color for every later
 * reader.
 */
package app.core;

import app.graphics.Color;

public class ColorPalette
{
	public static Color colorWhite;
	public static Color colorBlack;
	public static Color colorBrown;
	public static Color colorDarkGray;
	public static Color colorGray;
	public static Color colorLightGray;
	public static Color colorPaleGray;
	
	public static Color colorRed;
	public static Color colorSalmon;
	public static Color colorDarkRed;

	public static Color colorPaleBlue;
	public static Color colorLightBlue;
	public static Color colorBlue;
	public static Color colorNavy;

	public static Color colorLightGreen;
	public static Color colorGreen;
	public static Color colorDarkGreen;

	public static Color colorCream;
	public static Color colorWhiteSmoke;

	public static Color colorYellow;
	public static Color colorPaleYellow;
	public static Color colorDarkYellow;

	public static Color colorOrange;
	public static Color colorDarkOrange;

	public static Color colorMagenta;
}
