package ui.widgets;

import app.catalog.GameCatalog;
import app.core.ColorPalette;
import app.core.GlobalContext;
import app.core.ScreenMetrics;
import app.graphics.Alignment;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.DrawStyle;
import app.graphics.FontStyle;
import app.graphics.Image;
import app.graphics.Label;
import app.screen.AdRequestHelper;
import app.settings.ColorSummary;

/**
 * A push button: a text and/or an icon on a filled body whose corners follow the corner style.
 * The command id is also the string id of the label, so a button shows the text of the command it
 * stands for unless setText gives another one. A tap reaches the listener through AbstractButton.
 * The layouts (FlexLayout, OfferListLayout) size it with the layout calls at the end.
 */
public class Button extends AbstractButton {
    /** Where the text holds this mark, the image given by setFontFamily is drawn instead. */
    private static final String IMAGE_MARK = "|IM|";

    /** Colour of a checked toggle's body, and the colour of text on it. */
    protected ColorSummary activeTheme;
    protected ColorSummary inactiveTheme;

    private int command;
    private String text;
    private String iconPath;
    private Image icon;
    private String markImagePath;
    private Image markImage;
    private CornerStyle cornerStyle;
    private Color fillColor;
    private Label textLabel;
    private Label fillPaint;
    private Label borderPaint;
    private int borderWidth;
    private boolean compact;
    private boolean outlined;
    private boolean raised;
    private boolean selectable;
    private boolean stacked;
    private boolean wrapped;
    /** Largest text height; 0 lets the height decide. */
    private int labelWidth;
    private int widthHint;
    private int textSize;
    private float textScale = 1f;

    public Button(Component parent) {
        this(parent, 0, null, null);
    }

    public Button(Component parent, int command) {
        this(parent, command, null, null);
    }

    public Button(Component parent, ClickListener listener) {
        this(parent, 0, null, listener);
    }

    public Button(Component parent, int command, ClickListener listener) {
        this(parent, command, null, listener);
    }

    public Button(Component parent, String text, ClickListener listener) {
        this(parent, 0, null, listener);
        this.text = text;
    }

    public Button(Component parent, ItemData item) {
        this(parent, item.label, item.iconPath, item.listener);
    }

    /**
     * An Integer label is a command (string id); anything else is shown as text.
     */
    public Button(Component parent, Object label, String iconPath, ClickListener listener) {
        this(parent, label instanceof Integer ? ((Integer) label).intValue() : 0, iconPath, listener);
        if (!(label instanceof Integer) && label != null) {
            this.text = label.toString();
        }
    }

    public Button(Component parent, int command, String iconPath, ClickListener listener) {
        super(parent, listener);
        this.command = command;
        this.iconPath = iconPath;
        textLabel = GlobalContext.platform.createLabel();
        textLabel.setStyle(DrawStyle.FILL);
        textLabel.setAlignment(Alignment.CENTER);
        textLabel.setVerticalAlignment(Alignment.CENTER);
        textLabel.setFontStyle(FontStyle.BOLD);
        textLabel.setColor(ColorPalette.colorWhite);
        fillPaint = GlobalContext.platform.createLabel();
        fillPaint.setStyle(DrawStyle.FILL);
        borderPaint = GlobalContext.platform.createLabel();
        borderPaint.setStyle(DrawStyle.STROKE);
        borderPaint.setColor(ColorPalette.colorBlack);
        onThemeChanged();
    }

    /**
     * Reads the theme colours of a checked toggle: a light body (the new style writes its text in
     * blue) and the dark text the old style writes on it.
     */
    protected void onThemeChanged() {
        activeTheme = new ColorSummary(ColorPalette.colorPaleYellow);
        inactiveTheme = new ColorSummary(ColorPalette.colorNavy);
    }

    @Override
    public void draw(Canvas2 canvas) {
        super.draw(canvas);
        CornerStyle style = getCornerStyle();
        int radius = style == CornerStyle.ROUND ? height / 2 : style == CornerStyle.MODERN ? height / 6 : 0;
        if (raised) {
            int shadow = Math.max(2, height / 20);
            fillPaint.setColor(ColorPalette.colorGray);
            canvas.drawRoundRect(posX + shadow, posY + shadow, width, height, radius, radius, fillPaint);
        }
        Color body = fillColor != null ? fillColor : ColorPalette.colorBlue;
        if (!enabled) {
            body = ColorPalette.colorLightGray;
        } else if (hovered && selectable) {
            body = ColorPalette.colorNavy;
        }
        fillPaint.setColor(body);
        canvas.drawRoundRect(posX, posY, width, height, radius, radius, fillPaint);
        if (hasBorder() && style != CornerStyle.ULTRA_MODERN) {
            int stroke = Math.max(1, borderWidth);
            borderPaint.setStrokeWidth(stroke);
            canvas.drawRoundRect(posX + stroke / 2, posY + stroke / 2, width - stroke, height - stroke, radius, radius, borderPaint);
        }

        String label = getText();
        int iconSpace = getIconSpace();
        if (icon != null) {
            if (label.length() == 0) {
                canvas.drawImage(icon, posX + (width - icon.getWidth()) / 2, posY + (height - icon.getHeight()) / 2);
            } else if (stacked) {
                canvas.drawImage(icon, posX + (width - icon.getWidth()) / 2, posY + getPaddingY());
            } else {
                canvas.drawImage(icon, posX + getPaddingX(), posY + (height - icon.getHeight()) / 2);
            }
        }
        if (label.length() == 0) {
            return;
        }
        textLabel.setTextSize(textSize > 0 ? textSize : fitTextSize());
        int centerX = posX + iconSpace + (width - iconSpace) / 2;
        int centerY = posY + height / 2;
        if (stacked && icon != null) {
            centerX = posX + width / 2;
            centerY = posY + height - getPaddingY() - textLabel.getTextHeight() / 2;
        }
        int mark = label.indexOf(IMAGE_MARK);
        if (mark >= 0 && markImagePath != null) {
            drawWithImage(canvas, label, mark, centerX, centerY);
        } else if (wrapped && split(label) != null) {
            String[] lines = split(label);
            int lineHeight = textLabel.getTextHeight();
            canvas.drawText(lines[0], centerX, centerY - lineHeight / 2, textLabel);
            canvas.drawText(lines[1], centerX, centerY + lineHeight / 2, textLabel);
        } else {
            canvas.drawText(label, centerX, centerY, textLabel);
        }
    }

    /**
     * Draws the text with the mark image in the mark's place, the whole centred on centerX.
     */
    private void drawWithImage(Canvas2 canvas, String label, int mark, int centerX, int centerY) {
        String before = label.substring(0, mark);
        String after = label.substring(mark + IMAGE_MARK.length());
        int size = textLabel.getTextHeight();
        if (markImage == null || markImage.getHeight() != size) {
            markImage = GlobalContext.platform.loadImage(markImagePath, -1, size);
        }
        int beforeWidth = textLabel.measureWidth(before);
        int total = beforeWidth + markImage.getWidth() + textLabel.measureWidth(after);
        int x = centerX - total / 2;
        textLabel.setAlignment(Alignment.LEFT);
        canvas.drawText(before, x, centerY, textLabel);
        canvas.drawImage(markImage, x + beforeWidth, centerY - markImage.getHeight() / 2);
        canvas.drawText(after, x + beforeWidth + markImage.getWidth(), centerY, textLabel);
        textLabel.setAlignment(Alignment.CENTER);
    }

    /**
     * Two parts split at the space nearest the middle, or null for a single word.
     */
    private static String[] split(String label) {
        int middle = label.length() / 2;
        for (int d = 0; d <= middle; d++) {
            for (int at : new int[]{middle - d, middle + d}) {
                if (at > 0 && at < label.length() && label.charAt(at) == ' ') {
                    return new String[]{label.substring(0, at), label.substring(at + 1)};
                }
            }
        }
        return null;
    }

    /**
     * The largest text size up to the limit that fits the room beside the icon.
     */
    private int fitTextSize() {
        String label = getText();
        String[] lines = wrapped ? split(label) : null;
        int room = width - getPaddingX() * 2 - getIconSpace();
        int size = (int) ((labelWidth > 0 ? labelWidth : height * (lines != null ? 0.4 : 0.6)) * textScale);
        if (stacked && icon != null) {
            size = Math.min(size, height - icon.getHeight() - getPaddingY() * 2);
        }
        while (size > 4) {
            textLabel.setTextSize(size);
            int textWidth = lines != null ? Math.max(textLabel.measureWidth(lines[0]), textLabel.measureWidth(lines[1]))
                    : textLabel.measureWidth(label);
            if (room <= 0 || textWidth <= room) {
                break;
            }
            size--;
        }
        return size;
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        layoutLabel();
    }

    /** The preferred width: the text at its current size, the icon and the padding. */
    @Override
    public int getInsetY() {
        textLabel.setTextSize(textSize > 0 ? textSize : fitTextSize());
        int textWidth = measureText(getText());
        int preferred = stacked ? Math.max(textWidth, getIconSpace()) + getPaddingX() * 2
                : textWidth + getIconSpace() + getPaddingX() * 2;
        return Math.max(preferred, widthHint);
    }

    /** The text's width measured with the given paint; the wider line when wrapped, plus the icon. */
    public int measureWidth(Label paint) {
        String label = getText();
        String[] lines = wrapped ? split(label) : null;
        int textWidth = lines != null ? Math.max(paint.measureWidth(lines[0]), paint.measureWidth(lines[1]))
                : paint.measureWidth(label);
        return textWidth + getIconSpace();
    }

    public int measureText(String s) {
        return textLabel.measureWidth(s);
    }

    /** Recomputes the text size and reloads the icon for the current size. */
    public void layoutLabel() {
        textSize = fitTextSize();
        if (iconPath != null) {
            int size = stacked ? height - getPaddingY() * 3 - textSize : height - getPaddingY() * 2;
            if (size > 0 && (icon == null || icon.getHeight() != size)) {
                icon = GlobalContext.platform.loadImage(iconPath, -1, size);
            }
        }
    }

    /**
     * Takes the given height and fits the text to the current width; with shrink the button then
     * narrows to what its text and icon need.
     */
    public void fitToWidth(int height, boolean shrink) {
        setHeight(height);
        layoutLabel();
        if (shrink) {
            updateSize();
        }
    }

    /** Narrows or widens the button to what its text and icon need. */
    public void updateSize() {
        setWidth(getInsetY());
    }

    /** One row of a vertical list: the given size, with text of at most the given height. */
    public void layoutInRow(int width, int height, int textHeight) {
        labelWidth = textHeight;
        setSize(width, height);
    }

    /** Marks the text for two lines of at most lineHeight each, in a button of the given height. */
    public void setSpan(int height, int lineHeight) {
        setHeight(height);
        wrapped = true;
        labelWidth = lineHeight;
    }

    /**
     * An icon without text, or a label already spread over two lines, keeps its width whatever the
     * text does.
     */
    public boolean isFixedWidth() {
        return wrapped || iconPath != null && getText().length() == 0;
    }

    public int getIconSpace() {
        return iconPath == null ? 0 : Math.max(0, height - getPaddingY() * 2) + getPaddingX();
    }

    public int getPaddingX() {
        ScreenMetrics metrics = GlobalContext.platform.getScreenMetrics();
        return metrics.toPixelsX(compact ? 3 : 8);
    }

    public int getPaddingY() {
        ScreenMetrics metrics = GlobalContext.platform.getScreenMetrics();
        return metrics.toPixelsY(compact ? 2 : 5);
    }

    public Label getLabel() {
        return textLabel;
    }

    /** The text, or the text of the command's string id; never null. */
    public String getText() {
        if (text != null) {
            return text;
        }
        return command != 0 ? GlobalContext.platform.getString(command) : "";
    }

    public void setText(String text) {
        this.text = text;
        layoutLabel();
    }

    public int getCommand() {
        return command;
    }

    /** Sets the command, whose string becomes the label. */
    public void setCommand(int command) {
        this.command = command;
        this.text = null;
        layoutLabel();
    }

    public void setIcon(String iconPath) {
        this.iconPath = iconPath;
        this.icon = null;
        layoutLabel();
    }

    public CornerStyle getCornerStyle() {
        if (cornerStyle == null) {
            return GameCatalog.locked ? CornerStyle.ULTRA_MODERN : CornerStyle.EDGED;
        }
        return cornerStyle;
    }

    public void setCornerStyle(CornerStyle cornerStyle) {
        this.cornerStyle = cornerStyle;
    }

    /**
     * The body colour (null: the default blue); the text turns black on a light body and white on
     * a dark one.
     */
    public void setFillColor(Color color) {
        this.fillColor = color;
        int rgb = color == null ? 0 : color.getArgb();
        boolean light = (rgb >> 16 & 0xff) * 299 + (rgb >> 8 & 0xff) * 587 + (rgb & 0xff) * 114 > 128000;
        textLabel.setColor(light ? ColorPalette.colorBlack : ColorPalette.colorWhite);
    }

    /** A button's background is its body. */
    @Override
    public void setBackgroundColor(Color color) {
        setFillColor(color);
    }

    public void setTextColor(Color color) {
        textLabel.setColor(color);
    }

    /** Text colour, outline colour of the text and border (null for none) and font style. */
    public void setStyle(Color textColor, Color outlineColor, FontStyle fontStyle) {
        textLabel.setColor(textColor);
        textLabel.setOutlineColor(outlineColor);
        textLabel.setFontStyle(fontStyle);
        if (outlineColor != null) {
            borderPaint.setColor(outlineColor);
        }
    }

    public void setFont(FontStyle fontStyle) {
        textLabel.setFontStyle(fontStyle);
    }

    public void setFontName(String fontName) {
        textLabel.setFontFace(fontName);
    }

    /** The image drawn where the text holds |IM|. */
    public void setFontFamily(String imagePath) {
        this.markImagePath = imagePath;
        this.markImage = null;
    }

    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    public boolean hasBorder() {
        return borderWidth > 0 || outlined;
    }

    public void setOutlined(boolean outlined) {
        this.outlined = outlined;
    }

    /** A raised button casts a shadow below and to the right. */
    public void setRaised(boolean raised) {
        this.raised = raised;
    }

    /** A selectable button shows a dark body while pressed. */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    /** Stacked: the icon above the text. */
    public void setStacked(boolean stacked) {
        this.stacked = stacked;
    }

    public void setWrapped(boolean wrapped) {
        this.wrapped = wrapped;
    }

    public void setLabelWidth(int labelWidth) {
        this.labelWidth = labelWidth;
    }

    /** Scales the text size the button would choose. */
    public void setTextScale(float textScale) {
        this.textScale = textScale;
    }

    public void setWidthHint(int widthHint) {
        this.widthHint = widthHint;
    }

    /** Asks for a new frame after a change of state or colour. */
    public void refresh() {
        AdRequestHelper.instance.beginTransition();
    }
}
