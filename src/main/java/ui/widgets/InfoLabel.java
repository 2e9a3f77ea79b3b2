package ui.widgets;

import java.util.ArrayList;

import app.core.ColorPalette;
import app.core.GlobalContext;
import app.graphics.Alignment;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.DrawStyle;
import app.graphics.Event;
import app.graphics.FontStyle;
import app.graphics.Label;

/**
 * Text over one or more lines. With word wrap the text breaks at spaces to fit the width (or the
 * text width, when one is set); '\n' always breaks. Auto shrink lowers the font size until every
 * line fits the height. Lines past the height are cut off unless the label is expandable. The text
 * may mark runs with {@code <B>..</B>} (bold) and {@code <UL>..</UL>} (underlined); a run may span
 * lines, and the tags are not shown.
 */
public class InfoLabel extends Component {
    /** Opening and closing tags of the bold and the underlined runs. */
    private static final String[] TAGS = {"<B>", "</B>", "<UL>", "</UL>"};
    private String text = "";
    private Label textPaint;
    private Alignment alignment = Alignment.LEFT;
    /** 0 uses the default size. */
    private int fontSize;
    private int textWidth;
    private int padding;
    private boolean wordWrap = true;
    private boolean autoShrink;
    private boolean expandable;
    private ClickListener clickListener;
    private String[] lines = new String[0];
    /** The runs open where the line being measured or drawn starts: bit 1 bold, bit 2 underlined. */
    private int style;

    public InfoLabel(Component parent) {
        super(parent);
        textPaint = GlobalContext.platform.createLabel();
        textPaint.setStyle(DrawStyle.FILL);
        textPaint.setColor(ColorPalette.colorBlack);
        textPaint.setVerticalAlignment(Alignment.CENTER);
        padding = GlobalContext.platform.getScreenMetrics().toPixelsY(4);
        setBackgroundColor(ColorPalette.colorWhite);
    }

    /** The text size of a label that was given none. */
    public static int getDefaultFontSize() {
        return GlobalContext.platform.getScreenMetrics().toPixelsY(18);
    }

    /**
     * Breaks the text into lines at the current font size, shrinking the font first when auto
     * shrink is set.
     */
    private void layoutText() {
        int size = fontSize > 0 ? fontSize : getDefaultFontSize();
        textPaint.setTextSize(size);
        lines = breakLines();
        while (autoShrink && size > 4 && height > 0 && (lines.length * textPaint.getTextHeight() + padding * 2 > height
                || (!wordWrap && widestLine() > wrapWidth()))) {
            textPaint.setTextSize(--size);
            lines = breakLines();
        }
    }

    /** Before the label is given a width it wraps at its parent's. */
    private int wrapWidth() {
        int available = width > 0 || getParent() == null ? width : getParent().getWidth();
        return textWidth > 0 ? textWidth : available - padding * 2;
    }

    private int widestLine() {
        int widest = 0;
        style = 0;
        for (String line : lines) {
            widest = Math.max(widest, runs(line, null, 0, 0));
        }
        return widest;
    }

    /** The width of the line in its runs' styles, the runs open at its start staying so. */
    private int measureLine(String line) {
        int start = style;
        int lineWidth = runs(line, null, 0, 0);
        style = start;
        return lineWidth;
    }

    /**
     * Measures the line from the current style on, or draws it from x with its runs' styles when a
     * canvas is given; leaves the style as it is at the line's end.
     */
    private int runs(String line, Canvas2 canvas, int x, int y) {
        int lineWidth = 0;
        int start = 0;
        while (true) {
            int tag = -1;
            int end = line.length();
            for (int i = 0; i < TAGS.length; i++) {
                int found = line.indexOf(TAGS[i], start);
                if (found >= 0 && found < end) {
                    tag = i;
                    end = found;
                }
            }
            String run = line.substring(start, end);
            textPaint.setFontStyle((style & 1) != 0 ? FontStyle.BOLD : FontStyle.NORMAL);
            int runWidth = textPaint.measureWidth(run);
            if (canvas != null && run.length() > 0) {
                if (textPaint.getOutline() != null) {
                    canvas.drawOutlinedText(run, x + lineWidth, y, textPaint);
                } else {
                    canvas.drawText(run, x + lineWidth, y, textPaint);
                }
                if ((style & 2) != 0) {
                    int under = y + textPaint.getTextSize() / 2;
                    canvas.drawLine(x + lineWidth, under, x + lineWidth + runWidth, under, textPaint);
                }
            }
            lineWidth += runWidth;
            if (tag < 0) {
                return lineWidth;
            }
            style = tag % 2 == 0 ? style | 1 << tag / 2 : style & ~(1 << tag / 2);
            start = end + TAGS[tag].length();
        }
    }

    private String[] breakLines() {
        ArrayList<String> result = new ArrayList<>();
        int max = wrapWidth();
        style = 0;
        for (String paragraph : text.split("\n", -1)) {
            if (!wordWrap || max <= 0) {
                result.add(paragraph);
                continue;
            }
            String line = "";
            for (String word : paragraph.split(" ")) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (line.length() > 0 && measureLine(candidate) > max) {
                    result.add(line);
                    runs(line, null, 0, 0);
                    line = word;
                } else {
                    line = candidate;
                }
            }
            result.add(line);
            runs(line, null, 0, 0);
        }
        return result.toArray(new String[0]);
    }

    @Override
    public void draw(Canvas2 canvas) {
        super.draw(canvas);
        int lineHeight = textPaint.getTextHeight();
        int top = posY + padding;
        if (alignment == Alignment.CENTER) {
            top = posY + Math.max(padding, (height - lines.length * lineHeight) / 2);
        }
        int x = alignment == Alignment.CENTER ? posX + width / 2 : alignment == Alignment.RIGHT ? posX + width - padding : posX + padding;
        textPaint.setAlignment(Alignment.LEFT);
        if (!expandable) {
            canvas.clipRect(posX, posY, width, height);
        }
        style = 0;
        for (int i = 0; i < lines.length; i++) {
            int lineWidth = measureLine(lines[i]);
            int left = alignment == Alignment.CENTER ? x - lineWidth / 2 : alignment == Alignment.RIGHT ? x - lineWidth : x;
            runs(lines[i], canvas, left, top + lineHeight * i + lineHeight / 2);
        }
        if (!expandable) {
            canvas.restore();
        }
    }

    @Override
    public void onEvent(Event event) {
        if (clickListener != null && event.isRelease() && containsEvent(event)) {
            clickListener.onClick(null);
            event.setHandled(true);
        }
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        layoutText();
    }

    /** The height that shows every line. */
    @Override
    public int getInsetX() {
        if (width == 0) {
            layoutText();
        }
        return getContentHeight();
    }

    public int getContentHeight() {
        return lines.length * textPaint.getTextHeight() + padding * 2;
    }

    public int getLineCount() {
        return lines.length;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        layoutText();
    }

    public void setTextResId(int resId) {
        setText(GlobalContext.platform.getString(resId));
    }

    public void setTextColor(Color color) {
        textPaint.setColor(color);
    }

    /** Outlines the text in the given colour; null for none. */
    public void setStrokeColor(Color color) {
        textPaint.setOutlineColor(color);
    }

    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }

    public int getFontSize() {
        return fontSize > 0 ? fontSize : getDefaultFontSize();
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        layoutText();
    }

    /** Wraps at this width instead of the label's own. */
    public void setTextWidth(int textWidth) {
        this.textWidth = textWidth;
        layoutText();
    }

    public void setWordWrap(boolean wordWrap) {
        this.wordWrap = wordWrap;
        layoutText();
    }

    public void setAutoShrink(boolean autoShrink) {
        this.autoShrink = autoShrink;
        layoutText();
    }

    /** An expandable label draws every line, also those past its height. */
    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }

    /** The listener is told of a tap with a null button. */
    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /** Back to an empty text at the default size, left aligned. */
    public void reset() {
        fontSize = 0;
        alignment = Alignment.LEFT;
        setText("");
    }
}
