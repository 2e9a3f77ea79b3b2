/*
 * Draws a themed rounded box centred in the component, with a triangle icon beside the text and,
 * when a popup handler is set, a dismiss image to the box's right. Taps go to that handler or to
 * the selection listener. setSize works out all geometry and fits the text, so setTexts and
 * setPopup should be called before it, and it before draw or onEvent. dismiss() and onComplete()
 * switch a flag that hides the dismiss image and blocks taps, and isRunning() reports that flag.
 */
package app.layout;

import app.catalog.GameCatalog;
import app.catalog.StyleDefaults;
import app.core.ColorPalette;
import app.core.ColorScheme;
import app.core.GlobalContext;
import app.core.ScreenMetrics;
import app.graphics.Alignment;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.DrawStyle;
import app.graphics.Event;
import app.graphics.FontStyle;
import app.graphics.Image;
import app.graphics.Label;
import app.keyboard.AnimationTarget;
import app.keyboard.Point3;
import app.keyboard.Point3;
import app.keyboard.TextFitter;
import ui.widgets.CanvasHost;
import ui.widgets.ClickListener;
import ui.widgets.Component;
import ui.widgets.SelectionListener;

/**
Rounded label box with an icon, a text and an optional dismiss button.
 */
public class DismissibleLabel extends Component implements CanvasHost, AnimationTarget {
    //============================================================
    //==  Instance
    //============================================================

    private SelectionListener listener;
    /**
     * When non-null, setSize reserves room for the dismiss image, and taps beyond the box's right
     * edge plus the gap call this handler.
     */
    private ClickListener popup;

    private Label fillPaint, strokePaint, textPaint;
    private Color lightColor, shadowColor, darkColor;

    private Image icon, dismissIcon;
    /**
     * Set by dismiss and cleared by onComplete; it is also the value isRunning returns.
     */
    private boolean dismissed;
    /**
     * Chosen in setSize; true means the primary text fitted too small, so secondaryText is drawn
     * instead.
     */
    private boolean twoLines;

    private String primaryText, secondaryText, subtitle;
    private int textWidth, iconSize;
    private int boxWidth, boxHeight, textHeight;
    private int dismissSize, dismissGap;

    public DismissibleLabel(Component parent, SelectionListener dismissListener) {
        super(parent);
        listener = dismissListener;

        fillPaint = GlobalContext.platform.createLabel();
        fillPaint.setStyle(DrawStyle.FILL);
        lightColor = GlobalContext.platform.createColor(0xff, 0xe6, 0xe6, 0xe6);
        shadowColor = GlobalContext.platform.createColor(0x50, 0, 0, 0);
        darkColor = GlobalContext.platform.createColor(0xc8, 0, 0, 0);

        strokePaint = GlobalContext.platform.createLabel();
        strokePaint.setStyle(DrawStyle.STROKE);
        strokePaint.setColor(ColorPalette.colorBlack);

        textPaint = GlobalContext.platform.createLabel();
        textPaint.setStyle(DrawStyle.FILL);
        textPaint.setAlignment(Alignment.CENTER);
        textPaint.setVerticalAlignment(Alignment.CENTER);
        textPaint.setFontStyle(FontStyle.NORMAL);
        textPaint.setColor(ColorPalette.colorWhite);
    }

    @Override
    public void draw(Canvas2 canvas) {
        super.draw(canvas);

        // The fill is light when the theme's primary font is black, dark in the dark bitmap
        // scheme, and the shadow colour otherwise, so the box contrasts with the text colour set
        // just below.
        StyleDefaults styleDefaults = GameCatalog.getThemeConfig();
        if (styleDefaults.primaryFont == ColorPalette.colorBlack) {
            fillPaint.setColor(lightColor);
        } else if (GameCatalog.colorScheme == ColorScheme.COLOR_SCHEME_BITMAP_DARK) {
            fillPaint.setColor(darkColor);
        } else {
            fillPaint.setColor(shadowColor);
        }
        strokePaint.setColor(styleDefaults.primaryFont);
        textPaint.setColor(styleDefaults.primaryFont);
        textPaint.setOutlineColor(styleDefaults.secondaryFont);
        canvas.setFillPaint(fillPaint);
        canvas.setStrokePaint(strokePaint);
        canvas.setTextPaint(textPaint);

        // Corner radius is a tenth of the box height; the box itself is centred in the component's
        // bounds.
        int hc = boxHeight / 10;
        int x = posX + (width - boxWidth) / 2;
        int y = posY + (height - boxHeight) / 2;
        canvas.fillRoundRect(x, y, boxWidth, boxHeight, hc, hc);
        canvas.strokeRoundRect(x, y, boxWidth, boxHeight, hc, hc);
        if (icon != null) {
            // The icon's left edge sits halfway across the space the text area leaves on the
            // right, and it is centred vertically in the whole component.
            canvas.drawImage(icon, x + textWidth + (boxWidth - textWidth) / 2, posY + (height - iconSize) / 2);
        }

        textPaint.setTextSize(textHeight);
        String showText;
        if (twoLines) {
            showText = secondaryText;
        } else {
            showText = primaryText;
        }
        if (showText != null) {
            // The text is centred horizontally over the part of the box left of a box-height
            // square, and placed at 47% of the component height, just above the middle.
            canvas.drawText(showText, x + (boxWidth - boxHeight) / 2, posY + (int) (height * 0.47), textPaint);
        }
        if (dismissIcon != null && !dismissed) {
            // The dismiss image starts dismissGap to the right of the box and shares its top edge.
            canvas.drawImage(dismissIcon, x + boxWidth + dismissGap, y
            );
        }
    }

    @Override
    public void onEvent(Event event) {
        // Only a release counts, and none while dismissed.
        if (event.isRelease() && !isRunning()) {
            // With a subtitle set, index 1 is reported first, and the checks below still run.
            if (subtitle != null) {
                listener.onSelect(1);
            }
            int x = posX + (width - boxWidth) / 2;
            // The tap's offset from the box's left edge decides the target: with boxWidth 200 and
            // dismissGap 10, an offset of 211 calls the popup and 210 reports index 0.
            if (popup != null && event.getX() - x > boxWidth + dismissGap) {
                popup.onClick(null);
            } else {
                listener.onSelect(0);
            }
        }
    }

    @Override
    public void setLocation(int x, int y) {
        super.setLocation(x, y);
    }

    @Override
    public void setSize(int w, int h) {
        super.setSize(w, h);

        ScreenMetrics dimension = GlobalContext.platform.getScreenMetrics();

        iconSize = (int) (h * 0.35);
        if (icon == null || icon.getWidth() != iconSize) {
            icon = GlobalContext.platform.loadImage("base/rounded_triangle.png", iconSize, iconSize);
        }
        strokePaint.setStrokeWidth(dimension.toPixelsY(2));
        // Example: h = 100 gives boxHeight 65; with a popup the dismiss image is 65 square and the
        // gap 16.
        boxHeight = (int) (h * 0.65);
        if (popup != null) {
            dismissSize = boxHeight;
            dismissGap = boxHeight / 4;
            if (dismissIcon == null || dismissIcon.getWidth() != dismissSize) {
                dismissIcon = GlobalContext.platform.loadImage("base/dismiss_popup.png", dismissSize, dismissSize);
            }
        } else {
            dismissSize = 0;
        }
        // The box takes 80% of the width minus the dismiss image and gap; textWidth is 95% of what
        // is left after a box-height square.
        boxWidth = (int) (w * 0.80 - (double) (dismissSize + dismissGap));
        textWidth = (int) ((boxWidth - boxHeight) * 0.95);
        // fitText returns the text size that fits; below 12 the layout switches to the secondary
        // text and fits that instead.
        if ((textHeight = TextFitter.fitText(primaryText, textWidth, (int) (boxHeight * 0.75), textPaint)) < 12) {
            twoLines = true;
        } else {
            twoLines = false;
        }
        if (twoLines) {
            textHeight = TextFitter.fitText(secondaryText, textWidth, (int) (boxHeight * 0.75), textPaint);
        }
    }

    @Override
    public void setTouchable(boolean isTouchable) {
        super.setTouchable(isTouchable);
    }

    /**
     * Returns the box's bottom-right corner, 5 pixels lower.
     */
    @Override
    public Point3 getCanvas() {
        int x = posX + (width - boxWidth) / 2;
        int y = posY + (height - boxHeight) / 2;
        return new Point3(x + boxWidth, y + boxHeight + 5);
    }

    public void setPopup(ClickListener listener) {
        popup = listener;
    }

    public void dismiss(int direction) {
        dismissed = true;
    }

    @Override
    public void onComplete() {
        dismissed = false;
    }

    public void setTexts(String primaryString, String secondaryString) {
        primaryText = primaryString;
        secondaryText = secondaryString;
    }

    public void setSubtitle(String string) {
        this.subtitle = string;
    }

    @Override
    public boolean isRunning() {
        return dismissed;
    }

    @Override
    public Point3 createImage(int maxWidth, int maxHeight) {
        int width, height;
        if (maxWidth < maxHeight) {
            width = boxWidth;
            height = Math.max(width, (int) (maxHeight * 0.9));
        } else {
            height = (int) (maxHeight * 1.0);
            width = Math.max(boxWidth, (int) (height * 0.9));
        }
        return new Point3(width, height);
    }

    @Override
    public int getPixelSize() {
        return 1;
    }
}
