/*
 * Draws one option tile in one of three layouts chosen by layoutMode. In mode 2 a progress bar
 * with text sits above a square image badge. In mode 3 a square image sits left of a progress bar
 * with text. Any other value gives a rounded, bevelled button whose rim animates with progress.
 * setSize computes margins, radii, text size and the lines that fit, and draw only reads those
 * results, so setItems, setLabel and, for modes 2 and 3, setLayoutMode must come before setSize.
 * The paints and several size fields are static, so the last cell to initialise or restyle them
 * affects every other cell.
 */
package ui.widgets;

import app.catalog.AppState;
import app.core.ColorPalette;
import app.core.GlobalContext;
import app.core.Platform;
import app.core.ScreenMetrics;
import app.core.ScreenMetrics.ScreenType;
import app.economy.SaveFile;
import app.iap.message.ProductBase;
import app.keyboard.TextFitter;
import java.util.ArrayList;
import java.util.Collections;
import app.graphics.Alignment;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.DrawStyle;
import app.graphics.Event;
import app.graphics.Image;
import app.graphics.Label;

/**
 *  Cell for displaying an option button with score and selected end choice.
 * 
 */
@SuppressWarnings("serial")
public class OptionCell extends Component {

    // Colors
    public static Color accentColor = GlobalContext.platform.createColor(255, 40, 150, 255);
    /**
     * These colours are public and static, so changing one restyles every cell.
     */
    public static Color disabledColor = ColorPalette.colorLightGray;

    public static Color progressColor = ColorPalette.colorDarkGreen;
    public static Color highlightColor = ColorPalette.colorLightGreen;
    /**
     * The per-cell fill for the bevelled button, also used to paint over the rim during its erase
     * animation.
     */
    private Color backgroundColor = ColorPalette.colorYellow;
    public static Color inactiveColor = ColorPalette.colorPaleGray;
    /**
     * Set once in the constructor; drawProgressBar uses it to skip the highlight colour for
     * processed, unavailable models.
     */
    private boolean useSwingLayout; // true when running on the Swing platform
    /**
     * Supplies weight, position and the enabled, available and processed flags; modes 2 and 3 also
     * cast it to SaveFile for the image label.
     */
    private ProductBase model;
    // Graphics
    private static Label fillPaint;
    private static Label textPaint;
    private static Label countPaint;
    private static Label borderPaint;

    /**
     * Static and rewritten by every initDimensions and setSize call, so it holds whatever the most
     * recently laid out cell computed.
     */
    public static int baseMargin;
    private static int padding; // text padding
    private static int borderWidth; // border width

    private static int maxTextSize; // minimum text size before lines are dropped
    private static int minRadius; // minimum size for rounded border
    private static int maxBadgeSize;

    private int badgeOutset; // thickness of counter badge border
    private int cornerRadius; // corner radius
    private int innerRadius; // radius for inner rounded bevel

    private boolean singleLine; // single line text mode
    private ArrayList<String> lines = new ArrayList<String>(); // item text value
    private ArrayList<SortEntry> sortedItems; // option scores in ascending order
    private String singleText; // single line text
    private int textSize; // text size
    private int lineHeight; // number of pixels per line of text
    private int contentHeight; // actual used height (to look like a button)

    /**
     * Static switch: it scales the text to 80% in modes 2 and 3, and lowers the per-line height
     * share from 85% to 75% in the other modes.
     */
    public static boolean compact; // item layout style

    private int margin; // display margin size

    /**
     * initDimensions chooses 1 on tablets or when logging is on, 3 on small phones and 2
     * otherwise; setLayoutMode reads it for mode 2.
     */
    private int badgeMode; // label variant used for the top layout
    /**
     * Image name passed to loadImage for countIcon; it stays null until setLayoutMode sets it for
     * mode 2 or 3.
     */
    private String labelText;
    private int layoutMode;
    /**
     * Square image, reloaded by setSize whenever its side differs from the needed size.
     */
    private Image countIcon;
    /**
     * Cached tick image, reloaded only when the tick size changes.
     */
    private Image tickIcon;
    /**
     * Candidate text lines. Mode 1 shows as many as fit; modes 2 and 3 show item 0, or items 1 and
     * 2 as two lines.
     */
    private ArrayList<String> items;
    /**
     * count equal to maxCount counts as complete in drawProgressBar and drawTopLayout, including
     * when both are zero.
     */
    private int count = 0;
    private int maxCount = 0;
    /**
     * A 0..1 fraction that drives the rim animation in drawBackground, split into four quarters.
     */
    private double progress = 0;
    private Color rimColor = ColorPalette.colorBlue;

    /** parameterized constructor */
    public OptionCell(Component parent, ProductBase model, int layoutMode) {
        // layoutMode is assigned before initDimensions because the margin table depends on it; the
        // model is still null at this point.
        super(parent);
        this.layoutMode = layoutMode;
        initDimensions();
        this.model = model;
        useSwingLayout = GlobalContext.platform.getPlatform() == Platform.SWING;
    }

    /** Draw the model weight as a percentage centered on the icon area. */
    private void drawPercent(Canvas2 canvas, int x, int y) {
        // The cast truncates, so a weight of 0.378 shows as "37%"; the text is centred on the icon
        // because countPaint uses centre alignment.
        String percentVal = (int)(model.getWeight() * 100) + "%";
        canvas.drawText(percentVal, x + countIcon.getWidth() / 2,
                y + countIcon.getHeight() / 2, countPaint);
    }

    @Override
    public void draw(Canvas2 g) {
        // The default text centre is the middle of the whole cell.
        int centerX = width / 2;
        int centerY = height / 2;
        if (layoutMode == 2) {
            drawTopLayout(g);
            centerX = width / 2;
            // In mode 2 the text is centred in the upper bar area, above the square icon.
            centerY = contentHeight / 2;
            // textPaint is shared, so its colour, size and alignment are reset on every draw.
            textPaint.setColor(ColorPalette.colorWhite);
            textPaint.setTextSize(textSize);
            textPaint.setAlignment(Alignment.CENTER);

        } else if (layoutMode == 3) {
            drawRightLayout(g);
            // In mode 3 the text starts left-aligned just right of the square icon, whose side
            // equals the cell height.
            centerX = height + padding;
            centerY = height / 2;
            textPaint.setColor(ColorPalette.colorWhite);
            textPaint.setTextSize(textSize);
            textPaint.setAlignment(Alignment.LEFT);
        } else {
            // drawBackground sets only the text size, so colour and alignment come from the shared
            // paint's current state.
            drawBackground(g);
        }
        // draw text
        if (lines != null) {
            if (singleLine)
                g.drawText(singleText, posX + centerX, posY + centerY,
                        textPaint);
            else {
                int startY;
                int lineCount = lines.size();
                // Both branches equal centre - (n-1)/2*lineHeight, which centres the block. With a
                // centre of 50 and lineHeight 20, three lines go at 30, 50 and 70, and two lines
                // at 40 and 60.
                if (lineCount % 2 == 0) {
                    // if count even, start at an even count up
                    startY = (int) (posY + centerY
                            - (lineCount - 2) / 2.0 * lineHeight
                            - lineHeight / 2.0);
                } else {
                    // if count odd, start at odd count up
                    startY = (int) (posY + centerY
                            - (lineCount - 1) / 2.0 * lineHeight);
                }
                for (int i = 0; i < lines.size(); i++) {
                    g.drawText(lines.get(i), posX + centerX, startY, textPaint);
                    startY += lineHeight;
                }
            }
        }
    }

    /** Override screen event processing */
    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
    }

    /** Overridden to set component bounds. */
    @Override
    public void setLocation(int x, int y) {
        super.setLocation(x, y);
    }

    /** Overridden to set internal size of components. */
    @Override
    public void setSize(int w, int h) {
        if (w == 0 || h == 0) { // skip layout for an empty size
            return;
        }
        super.setSize(w, h);
        // On Swing, clearing fillPaint makes initDimensions rebuild every shared paint and re-read
        // the metrics on each resize.
        if (GlobalContext.platform.getPlatform() == Platform.SWING) {
            fillPaint = null;
            initDimensions();
        }

        // The smaller side sets the mode-1 margin and the corner radii.
        int minSize = Math.min(w, h);

        // define margin size
        ScreenMetrics mt = GlobalContext.platform.getScreenMetrics();
        // This repeats the initDimensions margin table because baseMargin is static and may hold
        // another cell's value. Screen types outside the four cases keep the previous value.
        if (layoutMode == 1) {
            baseMargin = mt.toPixelsY(5);
        } else {
            switch (mt.screenType) {
            case SMALL_PHONE:
                baseMargin = mt.toPixelsY(2);
                break;
            case LARGE_PHONE:
                baseMargin = mt.toPixelsY(3);
                break;
            case SMALL_TABLET:
                baseMargin = mt.toPixelsY(3);
                break;
            case LARGE_TABLET:
                baseMargin = mt.toPixelsY(4);
                break;
            }
        }
        // set radius sizes
        if (layoutMode == 2 || layoutMode == 3) {
            if (layoutMode == 2) {
                margin = baseMargin;
                // The square icon, of side w, takes the bottom of the cell; for example w 100 and
                // h 160 leave a 60 px bar area.
                contentHeight = h - w;
                // The badge text is half the icon height, capped at maxBadgeSize. It uses the icon
                // from an earlier setSize, so on the first call countIcon is null and this is
                // skipped.
                if (countIcon != null && countIcon.getHeight()>0) {
                    int size = countIcon.getHeight() / 2;
                    if (size > maxBadgeSize) {
                        size = maxBadgeSize;
                    }
                    countPaint.setTextSize(size);
                }
                // labelText must already be set by setLayoutMode, since it names the image to
                // load.
                if (countIcon == null || countIcon.getWidth() != w) {
                    countIcon = GlobalContext.platform.loadImage(labelText, w,
                            w);
                }
                // A tenth of the smaller side, but never under half of minRadius.
                cornerRadius = Math.max(minSize / 10, minRadius/2);
                lines.clear();
                // The width subtracts margin and padding on both sides; the height subtracts them
                // only once.
                int maxWidth = w - (margin + padding) * 2;
                int maxHeight = contentHeight - (margin + padding);
                // The attempt starts at the full height, and textSize takes fitText's result for
                // the first item whenever that result is smaller.
                textSize = maxHeight;
                if (compact) {
                    textSize *= 0.8;
                }
                int w1 = TextFitter.fitText(items.get(0), maxWidth, textSize,
                        textPaint);
                if (w1 < textSize) {
                    textSize = w1;
                }
                // If there are at least three items and one line stays under half the height,
                // items 1 and 2 are tried as two half-height lines, kept only if the smaller of
                // their fits beats the single line. For example, maxHeight 60 with item 0 at 20
                // and the pair at 25 and 28 switches to two lines at 25.
                if (items.size() > 2 && textSize < maxHeight / 2) {
                    // try opening size of two lines
                    maxHeight = (contentHeight - (margin + padding * 2)) / 2;
                    // Starting at MAX_VALUE makes the loop keep the smaller of the two fitted
                    // sizes.
                    w1 = Integer.MAX_VALUE;
                    for (int i = 1; i <= 2; i++) {
                        int w2 = TextFitter.fitText(items.get(i), maxWidth,
                                maxHeight, textPaint);
                        if (w2 < w1) {
                            w1 = w2;
                        }
                    }
                    if (w1 > textSize) {
                        textSize = w1;
                        lines.add(items.get(1));
                        lines.add(items.get(2));
                    } else {
                        lines.add(items.get(0));
                    }
                } else {
                    lines.add(items.get(0));
                }
                singleLine = false;

            } else { // layoutMode = 3

                // Mode 3 has no margin; the icon is a square of side h on the left, so the text
                // width excludes h plus padding on both sides.
                margin = 0;
                contentHeight = h;
                if (countIcon == null || countIcon.getHeight() != h) {
                    countIcon = GlobalContext.platform.loadImage(labelText, h,
                            h);
                }
                int maxWidth = w - h - padding * 2;
                int maxHeight = contentHeight - padding * 2;

                // Unlike mode 2, the badge text size here is not capped at maxBadgeSize.
                if (countIcon != null && countIcon.getHeight() > 0) {
                    countPaint.setTextSize(countIcon.getHeight() / 2);
                }
                lines.clear();
                textSize = maxHeight;
                if (compact) {
                    textSize *= 0.8;
                }
                int w1 = TextFitter.fitText(items.get(0), maxWidth, textSize,
                        textPaint);
                if (w1 < textSize) {
                    textSize = w1;
                }
                // This is the same two-line trial as mode 2, with margin zero here.
                if (items.size() > 2 && textSize < maxHeight / 2) {
                    // try opening size of two lines
                    maxHeight = (contentHeight - (margin + padding * 2)) / 2;
                    w1 = Integer.MAX_VALUE;
                    for (int i = 1; i <= 2; i++) {
                        int w2 = TextFitter.fitText(items.get(i), maxWidth,
                                maxHeight, textPaint);
                        if (w2 < w1) {
                            w1 = w2;
                        }
                    }
                    if (w1 > textSize) {
                        textSize = w1;
                        lines.add(items.get(1));
                        lines.add(items.get(2));
                    } else {
                        lines.add(items.get(0));
                    }
                } else {
                    lines.add(items.get(0));
                }
                singleLine = false;
            }
        } else {

            // A tenth of the smaller side, for example 12 for a 120 px cell, is raised to
            // baseMargin if that is larger.
            int adjustMargin = minSize / 10;
            margin = Math.max(adjustMargin, baseMargin);
            cornerRadius = Math.max(adjustMargin, minRadius);
            // Radius of the white inner inset that drawBackground draws inside the margin.
            innerRadius = Math.max((minSize - margin * 2) / 10, 0);
            contentHeight = h;
            // set text content
            if (items != null) {
                int w1;
                int h1;
                boolean newLine = false;
                lines.clear();
                // All items are tried first; lines are removed one at a time while the text stays
                // too small.
                lines.addAll(items);
                do {
                    // Each pass gives every line an equal share of 85% (75% when compact) of the
                    // usable height, then lowers textSize to the smallest fit across the lines.
                    // For example, h1 100 with three lines starts at 28.
                    int pad = padding + margin;
                    w1 = w - pad * 2;
                    h1 = contentHeight - pad * 2;
                    // share the available height between the lines
                    int lmax;
                    int size = lines.size();
                    if (compact) {
                        lmax = (int) (h1 * 0.75 / size);
                    } else {
                        lmax = (int) (h1 * 0.85 / size);
                    }
                    textSize = lmax;
                    for (int i = 0; i < lines.size(); i++) {
                        String s = lines.get(i);
                        int w2 = TextFitter.fitText(s, w1, textSize, textPaint);
                        if (w2 < textSize) {
                            textSize = w2;
                        }
                    }
                    textPaint.setTextSize(textSize);
                    // Only mode 1 drops lines. While the size is below maxTextSize the last line
                    // is removed and the loop retries, and with one line left it switches to
                    // singleText fitted to the whole area. Other modes leave after the first pass.
                    if (textSize < maxTextSize && layoutMode == 1) {
                        if (lines.size() == 1) {
                            singleLine = true;
                            // singleText comes from setLabel, which must have run before this path
                            // is reached.
                            textSize = TextFitter.fitText(singleText, w1, h1,
                                    textPaint);
                            break;
                        } else
                            lines.remove(lines.size() - 1);
                        newLine = true;
                    } else {
                        singleLine = false;
                        break;
                    }
                } while (newLine);
            }
        }
        // The line pitch used by draw: the text size plus padding.
        lineHeight = textSize + padding;
    }

    public ArrayList<String> getItems() {
        return items;
    }

    public void drawRightLayout(Canvas2 g) {
        // The bar covers the width right of the icon. When enabled, a dark red square with the
        // percentage replaces the icon image.
        int xOff = countIcon.getWidth();
        drawProgressBar(g, posX + xOff, posY, width - xOff, height);

        if (model.isEnabled()) {
            // fillPaint is shared, so its colour is set before every fill.
            fillPaint.setColor(ColorPalette.colorDarkRed);
            g.fillRect(posX, posY, countIcon.getWidth(), countIcon.getHeight(),fillPaint);
            drawPercent(g, posX, posY);
        } else {
            g.drawImage(countIcon, posX, posY);
        }
    }

    public void drawTopLayout(Canvas2 g) {
        // The bar fills the upper contentHeight, and the square icon is drawn directly below it.
        drawProgressBar(g, posX, posY, width, contentHeight);
        g.drawImage(countIcon, posX, posY + contentHeight);
        if (model.isEnabled()) {
            fillPaint.setColor(ColorPalette.colorDarkRed);
            // These locals shadow the fields: a dark red box twice as wide as the badge text size
            // and one text size high, centred on the icon behind the percentage.
            int width = countPaint.getTextSize() * 2;
            int height = countPaint.getTextSize();
            g.fillRect(posX + (countIcon.getWidth() - width) / 2,
                    (posY + contentHeight + (countIcon.getHeight() - height)
                            / 2),
                    width, height, fillPaint);
            drawPercent(g, posX, posY + contentHeight);
        }
        // fill bg color
        fillPaint.setColor(ColorPalette.colorCream);
        // draw border on top
        borderPaint.setColor(ColorPalette.colorBlack);
        // The outer border's stroke is as thick as the margin and surrounds the whole cell, bar
        // and icon together.
        borderPaint.setStrokeWidth(margin);
        g.drawRect(posX, posY, width, height, borderPaint);

        // if count >0 display counter badge
        if (count > 0) {
            String number = Integer.toString(count);

            // The badge is a square one fifth of the cell width, 10% in from the left and 70%
            // down; for example, width 100 gives a 20 px badge at x+10.
            int size = (int) (width / 5);
            int xPos = posX + (int) (width * 0.1);
            int yPos = posY + (int) (height * 0.7);

            int outset=+badgeOutset;
            fillPaint.setColor(ColorPalette.colorBlack);
            // A black square, larger by badgeOutset on each side, sits behind the dark green badge
            // to form its border.
            g.fillRect(xPos - badgeOutset, yPos-outset, size+outset*2, size+outset*2, fillPaint);
            fillPaint.setColor(ColorPalette.colorDarkGreen);
            g.fillRect(xPos, yPos, size, size, fillPaint);
            textPaint.setTextSize((int) (size * 0.9));
            textPaint.setColor(ColorPalette.colorWhite);
            // A full count shows a white tick instead of the number.
            if (count == maxCount) {
                int tickSize = (int) (size * 0.8);
                int offset = (int) (size * 0.1);
                if( tickIcon==null || tickIcon.getWidth()!=tickSize) {
                tickIcon = GlobalContext.platform.loadImage(
                        "shop/white-tick.png", tickSize, tickSize);
                }
                g.drawImage(tickIcon, xPos + offset, yPos + offset);
            } else {
                g.drawText(number, xPos + size / 2, yPos + size / 2, textPaint);
            }
        }
    }

    public void drawProgressBar(Canvas2 g, int posX, int posY, int width,
            int height) {
        // Enabled models show their weight. The left part is highlighted when the model's position
        // is 1 and gray otherwise, and the rest uses the accent colour; for example, width 200 at
        // weight 0.3 fills 60 px.
        if (model.isEnabled()) {
            // draw progress
            double weight = model.getWeight();
            int weightWidth = (int) (width * weight);
            boolean isSelected = model.getPosition() == 1;
            fillPaint.setColor(isSelected ? highlightColor : disabledColor);
            g.fillRect(posX, posY, weightWidth, height, fillPaint);
            fillPaint.setColor(accentColor);
            g.fillRect(posX + weightWidth, posY, width - weightWidth, height,
                    fillPaint);
        } else if (model.isAvailable()) {
            // fill empty
            boolean isPurchased = count == maxCount;
            if (isPurchased) {
                fillPaint.setColor(progressColor);
                g.fillRect(posX, posY, width, height, fillPaint);
            } else if (count == 0) {
                // The processed flag picks light gray, otherwise pale gray, for the unfilled area.
                Color isHighlighted = model.isProcessed() ? disabledColor : inactiveColor;
                fillPaint.setColor(isHighlighted);
                g.fillRect(posX, posY, width, height, fillPaint);
            } else {
                // The doubles avoid integer division; for example, count 3 of 4 over 200 px fills
                // 150 px.
                int weightWidth = (int) ((double) count / (double) maxCount * width);
                // draw finished(purchased) progress
                fillPaint.setColor(progressColor);
                g.fillRect(posX, posY, weightWidth, height, fillPaint);
                // fill empty
                Color isHighlighted = model.isProcessed() ? disabledColor : inactiveColor;
                fillPaint.setColor(isHighlighted);
                g.fillRect(posX + weightWidth, posY, width - weightWidth,
                        height, fillPaint);
            }
        } else {
            // Models neither enabled nor available get the highlight colour only when processed
            // and not on Swing, and the accent colour otherwise.
            Color isHighlighted = model.isProcessed() && !useSwingLayout ? highlightColor
                    : accentColor;
            fillPaint.setColor(isHighlighted);
            g.fillRect(posX, posY, width, height, fillPaint);
        }
    }

    public void drawBackground(Canvas2 g) {
        // draw bg color
        // bevel rect
        fillPaint.setColor(backgroundColor);
        // Paints the background rounded rectangle, then animates the rim around it.
        textPaint.setTextSize(textSize);
        g.drawRoundRect(posX, posY, width, height, cornerRadius, cornerRadius,
                fillPaint);
        int halfWidth = width / 2;
        int halfHeight = height / 2;

        borderPaint.setStrokeWidth(borderWidth);

        // draw corners
        for (int i = 0; i < 4; i++) {
            // Each quarter of progress belongs to one quadrant, running clockwise from top-right:
            // 0 top-right, 1 bottom-right, 2 bottom-left, 3 top-left. For example, progress 0.3
            // completes quadrant 0 and is growing a bar down the right side in quadrant 1.
            double phase = i * 0.25;
            if (progress <= phase) {
                continue;
            }
            // Once a quarter is half done, its quadrant is clipped and filled with the rim colour;
            // the white inset drawn later leaves only a margin-wide band.
            if (progress >= phase + 0.125) {
                // full rim
                // clip corner

                if (i == 0) {
                    g.clipRect(posX + halfWidth, posY, halfWidth + 1, halfHeight);
                } else if (i == 1) {
                    g.clipRect(posX + halfWidth, posY + halfHeight,
                            halfWidth + 1, halfHeight + 1);
                } else if (i == 2) {
                    g.clipRect(posX, posY + halfHeight, halfWidth, halfHeight + 1);
                } else if (i == 3) {
                    g.clipRect(posX, posY, halfWidth, halfHeight);
                }

                fillPaint.setColor(rimColor);
                g.drawRoundRect(posX, posY, width, height, cornerRadius,
                        cornerRadius, fillPaint);
                // The clip is released before the next quadrant is drawn.
                g.restore();
            }
            // In the first eighth, a margin-thick bar grows from the middle of one side. alpha*8
            // maps the 0..0.125 range to 0..1 of the half-side minus margin, with at least 1 px.
            if (progress > phase && progress < phase + 0.125) {
                // first part of a phase, growing border
                double alpha = progress - phase;
                int length = (i == 0 || i == 2) ? halfWidth : halfHeight;
                length = length - margin;
                int len = (int) (alpha * length * 8);
                if (len == 0) {
                    len = 1;
                }
                fillPaint.setColor(rimColor);
                switch (i) {
                case 0:
                    g.fillRect(posX + halfWidth, posY, len, margin, fillPaint);
                    break;
                case 1:
                    g.fillRect(posX + width - margin, posY + halfHeight, margin, len, fillPaint);
                    break;
                case 2:
                    g.fillRect(posX + halfWidth - len, posY + height - margin,
                            len, margin, fillPaint);
                    break;
                case 3:
                    g.fillRect(posX, posY + halfHeight - len, margin, len, fillPaint);
                    break;
                }
            }
            // In the second eighth, a background-coloured strip covers the part of the next side
            // not yet reached and shrinks as progress grows, so the filled rim appears to extend.
            if (progress >= phase + 0.125 && progress < phase + 0.25) {
                // second part of a phase, erasing border
                int length = (i == 1 || i == 3) ? halfWidth : halfHeight;
                double aplha = (progress - phase - 0.125);
                int len = (int) (aplha * (length - margin) * 8);
                // This local width shadows the field, which is why case 0 uses this.width for the
                // cell's right edge.
                int width = length - margin - len;

                fillPaint.setColor(backgroundColor);
                switch (i) {
                case 0:
                    // erasing batch on right side
                    g.fillRect(posX + this.width - margin, posY + margin + len,
                            margin, width, fillPaint);
                    break;
                case 1:
                    // erasing batch on bottom side
                    g.fillRect(posX + halfWidth, posY + height - margin, width,
                            margin, fillPaint);
                    break;
                case 2:
                    // erasing batch on left side
                    g.fillRect(posX, posY + halfHeight, margin, width, fillPaint);
                    break;
                case 3:
                    // erasing batch on upper side
                    g.fillRect(posX + halfWidth - width, posY, width, margin, fillPaint);
                    break;
                }
            }
        }

        // draw clipped border
        g.drawRoundRect(posX, posY, width, height, cornerRadius, cornerRadius,
                borderPaint);
        // draw inner inset

        fillPaint.setColor(ColorPalette.colorWhite);
        // The white inset covers the inside of the rim fill, leaving a band one margin wide; its
        // outline is then drawn with the border paint.
        int margin2 = posX + margin;
        int margin3 = posY + margin;
        int width2 = width - margin * 2;
        int height2 = height - margin * 2;
        g.drawRoundRect(margin2, margin3, width2, height2, innerRadius,
                innerRadius, fillPaint);

        // draw border
        g.drawRoundRect(margin2, margin3, width2, height2, innerRadius,
                innerRadius, borderPaint);

    }

    /**
     * Holds only a score, not the item index. Integer.compare orders by score ascending without
     * the overflow a subtraction could hit.
     */
    private class SortEntry implements Comparable<SortEntry> {
        public SortEntry(int score) {
            this.score = score;
        }

        int score;

        @Override
        public int compareTo(SortEntry o) {
            return Integer.compare(score, o.score);
        }

    }

    public void setBackgroundColor2(Color backgroundColor2) {
        backgroundColor = backgroundColor2;
    }

    /**
     * Modes 2 and 3 cast the model to SaveFile. labelText names the image setSize loads, so
     * this must run before setSize. Mode 2 uses the badgeMode variant and mode 3 always uses
     * variant 3.
     */
    public void setLayoutMode(int mode) {
        layoutMode = mode;
        // badgeMode was already chosen by initDimensions in the constructor, so it is ready here.
        if (layoutMode == 2)
            labelText = ((SaveFile) model).getLabel(badgeMode);
        else if (layoutMode == 3)
            labelText = ((SaveFile) model).getLabel(3);
    }

    /**
     * Register item options in arbitrary order.
     * 
     * @param items to display
     * @param scores to assign to the options
     */
    public void setItems(ArrayList<String> items, ArrayList<Integer> scores) {
        // scores runs parallel to items and needs at least as many entries, or get throws.
        this.items = items;
        sortedItems = new ArrayList<OptionCell.SortEntry>();
        for (int i = 0; i < items.size(); i++) {
            sortedItems.add(new SortEntry(scores.get(i)));
        }
        // The sorted list keeps only the scores, ordered ascending.
        Collections.sort(sortedItems);
    }

    /** Set label value. */
    public void setLabel(String text) {
        this.singleText = text;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public void setRimColor(Color rimColor) {
        this.rimColor = rimColor;
    }

    public void setTextColor(Color color) {
        // This changes the shared static paint, so it affects every cell; modes 2 and 3 reset it
        // to white on each draw.
        textPaint.setColor(color);
    }

    public void setCount(int count) {
        this.count = count;
    }

    protected void initDimensions() {
        // Converts the scaled units to pixels for margins, radii, padding and text limits. Paint
        // creation below runs only while fillPaint is null.
        ScreenMetrics mt = GlobalContext.platform.getScreenMetrics();

        // define margin size
        if (layoutMode == 1) {
            baseMargin = mt.toPixelsY(5);
        } else {
            switch (mt.screenType) {
            case SMALL_PHONE:
                baseMargin = mt.toPixelsY(2);
                break;
            case LARGE_PHONE:
                baseMargin = mt.toPixelsY(3);
                break;
            case SMALL_TABLET:
                baseMargin = mt.toPixelsY(3);
                break;
            case LARGE_TABLET:
                baseMargin = mt.toPixelsY(4);
                break;
            }
        }
        minRadius = mt.toPixelsY(5);
        maxTextSize = mt.toPixelsY(8);
        padding = mt.toPixelsY(3);
        borderWidth = mt.toPixelsY(2);
        badgeOutset = mt.toPixelsY(3);

        // The badge variant depends on device class and the logging flag, not on this cell's size.
        if (mt.isTablet() || AppState.isLoggingEnabled) {
            badgeMode = 1;
        } else {
            if (mt.screenType == ScreenType.SMALL_PHONE)
                badgeMode = 3;
            else
                badgeMode = 2;
        }

        // Paints already exist, so later cells skip their creation; maxBadgeSize is set only on
        // that creation path.
        if (fillPaint != null) {
            return;
        }

        borderPaint = GlobalContext.platform.createLabel();
        borderPaint.setColor(ColorPalette.colorBlack);
        borderPaint.setStyle(DrawStyle.STROKE);
        borderPaint.setStrokeWidth(borderWidth);

        fillPaint = GlobalContext.platform.createLabel();
        fillPaint.setColor(ColorPalette.colorBlack);
        fillPaint.setStyle(DrawStyle.FILL);

        textPaint = GlobalContext.platform.createLabel();
        textPaint.setColor(ColorPalette.colorBlack);
        textPaint.setAlignment(Alignment.CENTER);
        textPaint.setVerticalAlignment(Alignment.CENTER);
        textPaint.setStyle(DrawStyle.FILL);

        countPaint = GlobalContext.platform.createLabel();
        countPaint.setColor(ColorPalette.colorWhite);
        countPaint.setAlignment(Alignment.CENTER);
        countPaint.setVerticalAlignment(Alignment.CENTER);
        countPaint.setStyle(DrawStyle.FILL);
        maxBadgeSize = mt.toPixelsX(36);
    }
}
