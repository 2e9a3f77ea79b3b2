package app.core;

import app.catalog.GameCatalog;
import app.graphics.Color;

/**
 * Obtains physical information about the device and its display. Establishes a consistent subset in order to handle UI layouts on each
 * platform.
 */
public class ScreenMetrics
{
	public ScreenType screenType;
	public static Color defaultFont;

	/** Helps designate the phones on a Small or Large scale */
	public static enum ScreenType
	{
		SMALL_PHONE,
		LARGE_PHONE,
		SMALL_TABLET,
		LARGE_TABLET
	}

	// some general physical information
	public int screenWidthPx, screenHeightPx;
	public float density;
	public float xDpi, yDpi;
	public int densityDpi;

	// workout the expected width and height in Density Independent Pixels
	public int screenWidthDp;
	public int screenHeightDp;
	private static boolean debugEnabled;

	private int topPanelHeight;
	private int topPanelHeightPortrait;
	private int topPanelHeightLandscape;

	private int subPanelHeight;

	private int paddingSize;
	private int lineSpacing;
	private Color font = defaultFont;

	public void computeLayout()
	{
		defaultFont = font = ColorPalette.colorWhiteSmoke;

		ScreenType type = screenType;

		if (type == ScreenType.LARGE_TABLET)
		{
			topPanelHeightPortrait = 72;
		}
		else if (type == ScreenType.SMALL_TABLET)
		{
			topPanelHeightPortrait = 60;
		}
		else if (type == ScreenType.LARGE_PHONE)
		{
			topPanelHeightPortrait = 45;
		}
		else
		{
			topPanelHeightPortrait = 42;
		}
		topPanelHeight = topPanelHeightPortrait;

		if (type == ScreenType.LARGE_TABLET)
		{
			topPanelHeightLandscape = 60;
		}
		else if (type == ScreenType.SMALL_TABLET)
		{
			topPanelHeightLandscape = 48;
		}
		else if (type == ScreenType.LARGE_PHONE)
		{
			topPanelHeightLandscape = 45;
		}
		else
		{
			topPanelHeightLandscape = 42;
		}

		if (type == ScreenType.LARGE_TABLET)
		{
			paddingSize = 24;
		}
		else if (type == ScreenType.SMALL_TABLET)
		{
			paddingSize = 18;
		}
		else
		{
			paddingSize = 12;
		}

		if (type == ScreenType.SMALL_PHONE)
		{
			// compact
			lineSpacing = toPixelsX(2);
		}
		else
		{
			lineSpacing = toPixelsX(3);
		}

		// make sure the height of the top panel does not exceed the constraints
		topPanelHeightPortrait = Math.min(screenWidthPx / 6, topPanelHeightPortrait);
		topPanelHeightLandscape = Math.min(screenHeightPx / 8, topPanelHeightLandscape);

		System.out.println("ScreenMetrics: topPanelHeightInPortrait = " + topPanelHeightPortrait);
		System.out.println("ScreenMetrics: topPanelHeightInLandscape = " + topPanelHeightLandscape);

		// just default
		topPanelHeight = topPanelHeightPortrait;
		if (GameCatalog.filtered == true)
		{
			if (isTablet() == true)
			{
				subPanelHeight = 90;
			}
			else
			{
				subPanelHeight = 50;
			}
		}
		else
		{
			subPanelHeight = 0;
		}
	}

	/**
	 * Works out the screen type from the physical screen size, then updates the layout
	 */
	public void detectScreenType()
	{
		float screenWidth = screenWidthPx / (xDpi * 160.0F);
		float screenHeight = screenHeightPx / (yDpi * 160.0F);

		System.out.println("ScreenMetrics: Screen = " + screenWidthPx + " x " + screenHeightPx);
		System.out.println("ScreenMetrics: Screen Width = " + screenWidth + " inches");
		System.out.println("ScreenMetrics: Screen Height = " + screenHeight + " inches");
		System.out.println("ScreenMetrics: Screen in DP = " + screenWidthDp + " x " + screenHeightDp);

		double diagonalInches = (double) Math.pow(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2), 0.5);

		System.out.println("ScreenMetrics: Screen Diagonal = " + diagonalInches + " inches");

		if (diagonalInches >= 8.5)
		{
			screenType = ScreenType.LARGE_TABLET;
		}
		else if (diagonalInches >= 7.5)
		{
			screenType = ScreenType.SMALL_TABLET;
		}
		else if (diagonalInches >= 6.5)
		{
			double averageInches = (double) Math.min(screenWidth, screenHeight) / Math.max(screenWidth, screenHeight);

			if (averageInches >= 0.5)
			{
				screenType = ScreenType.SMALL_TABLET;
			}
			else
			{
				screenType = ScreenType.LARGE_PHONE;
			}
		}
		else if (diagonalInches >= 3.8)
		{
			screenType = ScreenType.LARGE_PHONE;
		}
		else
		{
			screenType = ScreenType.SMALL_PHONE;
		}

		System.out.println("ScreenMetrics: Screen Type = " + getScreenTypeCode());

		GlobalContext.platform.getPreferences().setUserId("screen_size", getScreenTypeCode());

		// update the layout
		computeLayout();
	}

	public static boolean isDebugEnabled()
	{
		return debugEnabled;
	}

	public Color getFont()
	{
		if (GameCatalog.locked == false)
		{
			return ColorPalette.colorWhite;
		}

		return font;
	}

	public final int getTopPanelHeight()
	{
		return topPanelHeight;
	}

	public double getHeightInches()
	{
		return screenHeightPx / (yDpi * 160.0F);
	}

	public final int getPaddingSize()
	{
		return paddingSize;
	}

	/**
	 * This is the standard line spacing used across each platform using the appropriate density.
	 * 
	 * @return
	 */
	public int getLineSpacing()
	{
		return lineSpacing;
	}

	public final int getTopPanelHeightLandscape()
	{
		return topPanelHeightLandscape;
	}

	public final int getTopPanelHeightPortrait()
	{
		return topPanelHeightPortrait;
	}

	/**
	 * @param value
	 *            The value in DPs you wish to convert into pixels for the Y axis.
	 */
	public int toPixelsY(int value)
	{
		return (int) (value * yDpi + 0.5f);
	}

	/**
	 * @param value
	 *            The value in pixels you wish to convert into DPs for the Y axis.
	 */
	public int fromPixelsY(int value)
	{
		return (int) (value / yDpi + 0.5f);
	}

	/**
	 * @param value
	 *            The value in pixels you wish to convert into Inches for the Y axis.
	 */
	public double pixelsToInchesY(int value)
	{
		return (double) value / (yDpi * 160.0F);
	}

	/**
	 * @param value
	 *            The value in DPs you wish to convert into pixels for the X axis.
	 */
	public int toPixelsX(int value)
	{
		return (int) (value * xDpi + 0.5f);
	}

	/**
	 * @param value
	 *            The value in pixels you wish to convert into DPs for the X axis.
	 */
	public int fromPixelsX(int value)
	{
		return (int) (value / xDpi + 0.5f);
	}

	/**
	 * @param value
	 *            The value in pixels you wish to convert into Inches for the X axis.
	 */
	public double pixelsToInchesX(int value)
	{
		return (double) value / (xDpi * 160.0F);
	}

	public boolean isPhone()
	{
		return screenType == ScreenType.SMALL_PHONE || screenType == ScreenType.LARGE_PHONE;
	}

	public boolean isTablet()
	{
		return screenType == ScreenType.SMALL_TABLET || screenType == ScreenType.LARGE_TABLET;
	}

	public int getDensityY()
	{
		return (int) ((double) yDpi * 160.0);
	}

	public int getDensityX()
	{
		return (int) ((double) xDpi * 160.0);
	}

	public String getScreenTypeCode()
	{
		switch (screenType)
		{
			case SMALL_TABLET:
				return "ST";
			case LARGE_TABLET:
				return "LT";
			case SMALL_PHONE:
				return "SP";
			case LARGE_PHONE:
				return "LP";
			default:
				return "UK";
		}
	}

	public void setFont(Color color)
	{
		this.font = color;
	}
}
