package ui.widgets;

import java.util.ArrayList;

import app.core.ColorPalette;
import app.core.GlobalContext;
import app.graphics.Alignment;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.DrawStyle;
import app.graphics.Event;
import app.graphics.Label;

/**
 * Text over one or more lines. With word wrap the text breaks at spaces to fit the width (or the
 * text width, when one is set); '\n' always breaks. Auto shrink lowers the font size until every
 * line fits the height. Lines past the height are cut off unless the label is expandable.
 */
public class InfoLabel extends Component {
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

    public InfoLabel(Component parent) {
        super(parent);
        textPaint = GlobalContext.platform.getInput();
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

    private int wrapWidth() {
        return textWidth > 0 ? textWidth : width - padding * 2;
    }

    private int widestLine() {
        int widest = 0;
        for (String line : lines) {
            widest = Math.max(widest, textPaint.measureWidth(line));
        }
        return widest;
    }

    private String[] breakLines() {
        ArrayList<String> result = new ArrayList<>();
        int max = wrapWidth();
        for (String paragraph : text.split("\n", -1)) {
            if (!wordWrap || max <= 0) {
                result.add(paragraph);
                continue;
            }
            String line = "";
            for (String word : paragraph.split(" ")) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (line.length() > 0 && textPaint.measureWidth(candidate) > max) {
                    result.add(line);
                    line = word;
                } else {
                    line = candidate;
                }
            }
            result.add(line);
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
        textPaint.setAlignment(alignment);
        if (!expandable) {
            canvas.clipRect(posX, posY, width, height);
        }
        for (int i = 0; i < lines.length; i++) {
            if (textPaint.getOutline() != null) {
                canvas.drawOutlinedText(lines[i], x, top + lineHeight * i + lineHeight / 2, textPaint);
            } else {
                canvas.drawText(lines[i], x, top + lineHeight * i + lineHeight / 2, textPaint);
            }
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
