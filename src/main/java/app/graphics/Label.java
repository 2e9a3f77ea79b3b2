package app.graphics;

/**
 * A paint made by the platform: colour, fill or outline, line width and the font and alignment of
 * text, which it also measures.
 */
public interface Label {
    void setColor(Color color);

    Color getColor();

    void setStyle(DrawStyle style);

    void setStrokeWidth(int width);

    int getStrokeWidth();

    void setDashStyle(DashStyle dashStyle);

    /** Fills with a linear gradient from color0 at (x0, y0) to color1 at (x1, y1) instead of the colour. */
    void setGradient(Color color0, int x0, int y0, Color color1, int x1, int y1);

    void setTextSize(int size);

    int getTextSize();

    void setFontStyle(FontStyle style);

    void setFontFace(String family);

    /** Sets the colour drawn around text by Canvas2.drawOutlinedText; null draws none. */
    void setOutlineColor(Color color);

    Color getOutline();

    void setAlignment(Alignment alignment);

    void setVerticalAlignment(Alignment alignment);

    /** Sets the largest height that text may take; a larger text size is reduced to fit. */
    void setTextLimit(int height);

    int measureWidth(String text);

    /** @return the height of one line of text */
    int getTextHeight();
}
