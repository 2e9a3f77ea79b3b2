package app.graphics;

/**
 * The drawing surface that components paint on. Coordinates are pixels; each shape is drawn with a
 * Label, whose style decides between fill and outline. The calls without a Label use the paints
 * given by setFillPaint, setStrokePaint and setTextPaint.
 */
public interface Canvas2 {
    /** Draws text with its baseline at y, placed at x by the label's alignment. */
    void drawText(String text, int x, int y, Label label);

    void drawText(String text, int x, int y);

    /** Draws text that may hold several lines ('\n'), the first baseline at y. */
    void drawTextBlock(String text, int x, int y, Label label);

    /** Draws text in the label's outline colour around its fill colour. */
    void drawOutlinedText(String text, int x, int y, Label label);

    void drawOutlinedText(String text, int x, int y);

    void fillRect(int x, int y, int width, int height, Label label);

    void fillRect(int x, int y, int width, int height);

    void drawRect(int x, int y, int width, int height, Label label);

    void drawRoundRect(int x, int y, int width, int height, int rx, int ry, Label label);

    void fillRoundRect(int x, int y, int width, int height, int rx, int ry);

    void strokeRoundRect(int x, int y, int width, int height, int rx, int ry);

    void drawLine(int x1, int y1, int x2, int y2, Label label);

    void drawEllipse(int x, int y, int width, int height, Label label);

    /** Draws the arc of the oval in the given box from startAngle, sweeping sweepAngle degrees clockwise. */
    void drawArc(int x, int y, int width, int height, int startAngle, int sweepAngle, Label label);

    void drawImage(Image image, int x, int y);

    /** Draws the image scaled into the given box; a null label draws it plainly. */
    void drawImageRect(Image image, int x, int y, int width, int height, Label label);

    void fillShape(Polygon polygon, Label label);

    /** Limits drawing to the given box until the matching restore. */
    void clipRect(int x, int y, int width, int height);

    void save();

    /** Undoes the last clipRect or save, with any rotation made since. */
    void restore();

    void rotate(double degrees, int centerX, int centerY);

    void setFillPaint(Label label);

    void setStrokePaint(Label label);

    void setTextPaint(Label label);

    /** Ends a batch of drawing calls. */
    void flush();
}
