/*
 * Holds display data for a themed grid: name, background image, column count, item widths and
 * heights, list styles and text fields. The name, settings, widths and heights come from the
 * constructor; only columns, background, background override and secondary style have setters
 * here, and the other fields keep their defaults (4 columns, ratio 0.5). Readers use
 * getBackgroundOverride to get the background in effect.
 */
package app.shop;

import app.settings.ChoiceSetting;
import game.offer.ItemSource;
import game.offer.ListItem;

public class ThemeConfig {
    private String background = "grid_backgrounds/angels.jpg";
    private String backgroundOverride;
    private String name;
    private String footer;
    private String summary;
    private String title;
	private int columns = 4;
	private int[] widths;
	private int[] heights;
	private AdEvent layout;
	private double ratio = 0.5;
	private double scale;
	private ChoiceSetting settings;
    private ListItem primaryStyle;
    private ListItem secondaryStyle;
	private int rows;

    public ThemeConfig(ChoiceSetting settings, String name, int[] widths, int[] heights) {
	    this.settings = settings;
        this.name = name;
        this.widths = widths;
        this.heights = heights;
    }

    /**
     * True when there is no primary style, its source is null, or that source has a footer.
     */
    public boolean isPrimaryStyleEmpty() {
        ItemSource src = primaryStyle != null ? primaryStyle.getSource() : null;
        return src == null || src.hasFooter();
    }

	public final int getColumns() {
		return columns;
	}

	public final String getBackground() {
		return background;
	}

	/**
	 * Returns the stored array, not a copy, so changes made by a caller affect this config.
	 */
	public final int[] getWidths() {
		return widths;
	}

	public AdEvent getLayout() {
		return layout;
	}

    public final String getName() {
        return name;
    }

    public final ChoiceSetting getSettings() {
	    return settings;
    }

    public ListItem getSecondaryStyle() {
        return secondaryStyle;
    }

    public final String getTitle() {
        return title;
    }

    /**
     * Falls back to the base background while no override is set.
     */
    public final String getBackgroundOverride() {
        return backgroundOverride != null ? backgroundOverride : background;
    }

    public final String getFooter() {
        return footer;
    }

    public int getRows() {
        return rows;
    }

    public final String getSummary() {
        return summary;
    }

    public final int[] getHeights() {
        return heights;
    }

    public final double getRatio() {
        return ratio;
    }

    public final double getScale() {
        return scale;
    }

    public ListItem getPrimaryStyle() {
        return primaryStyle;
    }

    public final void setColumns(int columns) {
		this.columns = columns;
	}

	public final void setBackground(String background) {
		this.background = background;
	}

    public void setSecondaryStyle(ListItem secondaryStyle) {
        this.secondaryStyle = secondaryStyle;
    }

    public final void setBackgroundOverride(String backgroundOverride) {
        this.backgroundOverride = backgroundOverride;
    }
}
