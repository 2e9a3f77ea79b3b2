/*
 * Holds the process-wide platform handle and fills the shared color palette from it. initialize
 * must run before any code reads GlobalContext.platform or a ColorPalette field, because both stay
 * null until then.
 */
package app.core;

import app.catalog.GameCatalog;

public class GlobalContext
{
	// platform specific services
	public static PlatformServices platform;

	/**
	 * @param platformServices the platform specific handle for all services
	 */
	public static void initialize(PlatformServices platformServices)
	{
		// Stored first, because every color call below goes through this field.
		platform = platformServices;

		// Arguments are alpha first, then red, green and blue; every call here passes alpha 255.
		ColorPalette.colorWhite = platform.createColor(255, 255, 255, 255);
		ColorPalette.colorBlack = platform.createColor(255, 0, 0, 0);
		ColorPalette.colorBrown = platform.createColor(255, 101, 67, 33);
		ColorPalette.colorDarkGray = platform.createColor(255, 80, 80, 80);
		ColorPalette.colorGray = platform.createColor(255, 127, 127, 127);
		ColorPalette.colorLightGray = platform.createColor(255, 200, 200, 200);
		ColorPalette.colorPaleGray = platform.createColor(255, 220, 220, 220);
		ColorPalette.colorDarkRed = platform.createColor(255, 127, 0, 0);
		ColorPalette.colorRed = platform.createColor(255, 255, 0, 0);
		ColorPalette.colorSalmon = platform.createColor(255, 255, 120, 120);
		ColorPalette.colorLightGreen = platform.createColor(255, 127, 255, 127);
		ColorPalette.colorDarkGreen = platform.createColor(255, 0, 127, 0);
		ColorPalette.colorGreen = platform.createColor(255, 0, 255, 0);
		ColorPalette.colorCream = platform.createColor(255, 255, 255, 230);
		ColorPalette.colorWhiteSmoke = platform.createColor(255, 245, 245, 245);
		ColorPalette.colorYellow = platform.createColor(255, 255, 255, 0);
		ColorPalette.colorPaleYellow = GlobalContext.platform.createColor(255, 242, 255, 122);
		ColorPalette.colorDarkYellow = platform.createColor(255, 210, 210, 0);
		ColorPalette.colorOrange = platform.createColor(255, 255, 165, 0);
		ColorPalette.colorDarkOrange = platform.createColor(255, 255, 100, 0);
		ColorPalette.colorMagenta = platform.createColor(255, 255, 0, 255);
		ColorPalette.colorNavy = platform.createColor(255, 0, 0, 127);
		ColorPalette.colorBlue = platform.createColor(255, 0, 0, 255);
		ColorPalette.colorPaleBlue = platform.createColor(255, 212, 240, 255);
		ColorPalette.colorLightBlue = platform.createColor(255, 208, 208, 255);

		// Reads GameCatalog.themeConfig, which must already be non-null. It uses the black created
		// above, so this line must stay after the palette assignments.
		GameCatalog.themeConfig.secondaryFont = ColorPalette.colorBlack;
	}
}
