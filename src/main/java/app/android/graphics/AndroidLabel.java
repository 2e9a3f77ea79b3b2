/*
 * Keeps the settings of one Label in an anti-aliased Paint that HostView reads directly, plus the
 * state a Paint cannot hold: the asked-for text size, the height limit, the family, the outline
 * colour and the vertical alignment. Setters turn the app's enums into Paint settings. Text size
 * and typeface are each worked out again from two fields, so either setter of a pair may come
 * first. Typefaces are shared through FontCache by family and style.
 */
package app.android.graphics;

import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;

import app.graphics.Alignment;
import app.graphics.Color;
import app.graphics.DashStyle;
import app.graphics.DrawStyle;
import app.graphics.FontCache;
import app.graphics.FontStyle;
import app.graphics.Label;

/**
 * A Label held in an android.graphics.Paint. Font families are the names that
 * AndroidResourceAccessor.getFontNames lists ("Sans Serif Light" is Android's "sans-serif-light").
 */
public class AndroidLabel implements Label {
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Color color;
    private Color outline;
    private int textSize = 12;
    private int textLimit;
    /**
     * Read only by baseline; while it is null, y is used as the baseline.
     */
    private Alignment verticalAlignment;
    private String family;
    private FontStyle fontStyle = FontStyle.NORMAL;

    public AndroidLabel() {
        paint.setTextSize(textSize);
    }

    @Override
    public void setColor(Color color) {
        this.color = color;
        // A colour replaces any gradient set earlier; the shader would otherwise go on painting in
        // place of the colour.
        paint.setShader(null);
        paint.setColor(color.getArgb());
    }

    @Override
    public Color getColor() {
        return color;
    }

    @Override
    public void setStyle(DrawStyle style) {
        paint.setStyle(style == DrawStyle.STROKE ? Paint.Style.STROKE : Paint.Style.FILL);
    }

    @Override
    public void setStrokeWidth(int width) {
        paint.setStrokeWidth(width);
    }

    @Override
    public int getStrokeWidth() {
        return (int) paint.getStrokeWidth();
    }

    @Override
    public void setDashStyle(DashStyle dashStyle) {
        // Dashes and gaps are three stroke widths long, at least 3 pixels: a width of 4 gives 12.
        // The length is fixed here, so the stroke width has to be set first.
        float dash = Math.max(1, paint.getStrokeWidth()) * 3;
        paint.setPathEffect(dashStyle == DashStyle.DASHED ? new DashPathEffect(new float[] {dash, dash}, 0) : null);
    }

    @Override
    public void setGradient(Color color0, int x0, int y0, Color color1, int x1, int y1) {
        paint.setShader(new LinearGradient(x0, y0, x1, y1, color0.getArgb(), color1.getArgb(), Shader.TileMode.CLAMP));
    }

    @Override
    public void setTextSize(int size) {
        textSize = size;
        applyTextSize();
    }

    @Override
    public int getTextSize() {
        return textSize;
    }

    @Override
    public void setTextLimit(int height) {
        textLimit = height;
        applyTextSize();
    }

    private void applyTextSize() {
        // A limit of 0 or less means none; otherwise the smaller wins, so size 20 with limit 14
        // draws at 14 while getTextSize still returns 20.
        paint.setTextSize(textLimit > 0 ? Math.min(textSize, textLimit) : textSize);
    }

    @Override
    public void setFontStyle(FontStyle style) {
        fontStyle = style;
        applyTypeface();
    }

    @Override
    public void setFontFace(String family) {
        this.family = family;
        applyTypeface();
    }

    private void applyTypeface() {
        int style = fontStyle == FontStyle.BOLD ? Typeface.BOLD : fontStyle == FontStyle.ITALIC ? Typeface.ITALIC : Typeface.NORMAL;
        // Bold Sans Serif Light gives the key "Sans Serif Light/1", since Typeface.BOLD is 1.
        String key = family + "/" + style;
        Typeface typeface = (Typeface) FontCache.get(key);
        if (typeface == null) {
            // With no family this is the default typeface for the style; otherwise the listed name
            // takes Android's form in lower case with dashes.
            typeface = family == null ? Typeface.defaultFromStyle(style) : Typeface.create(family.toLowerCase().replace(' ', '-'), style);
            FontCache.put(key, typeface);
        }
        paint.setTypeface(typeface);
    }

    @Override
    public void setOutlineColor(Color color) {
        // Only held here; HostView.drawOutlinedText reads it and strokes the text in this colour
        // under the fill.
        outline = color;
    }

    @Override
    public Color getOutline() {
        return outline;
    }

    @Override
    public void setAlignment(Alignment alignment) {
        paint.setTextAlign(alignment == Alignment.CENTER ? Paint.Align.CENTER : alignment == Alignment.RIGHT ? Paint.Align.RIGHT : Paint.Align.LEFT);
    }

    @Override
    public void setVerticalAlignment(Alignment alignment) {
        verticalAlignment = alignment;
    }

    @Override
    public int measureWidth(String text) {
        return (int) Math.ceil(paint.measureText(text));
    }

    @Override
    public int getTextHeight() {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Ascent is negative, so descent minus ascent is the full height, rounded up to whole
        // pixels.
        return (int) Math.ceil(metrics.descent - metrics.ascent);
    }

    /**
     * @return the baseline for text placed at y by the vertical alignment: y is the top, centre or
     *         bottom of the text, or with no vertical alignment the baseline itself
     */
    float baseline(int y) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // With ascent -10 and descent 3, CENTER gives y + 3.5, TOP gives y + 10 and BOTTOM gives y
        // - 3.
        if (verticalAlignment == Alignment.CENTER)
            return y - (metrics.ascent + metrics.descent) / 2;
        if (verticalAlignment == Alignment.TOP)
            return y - metrics.ascent;
        if (verticalAlignment == Alignment.BOTTOM)
            return y - metrics.descent;
        return y;
    }
}
