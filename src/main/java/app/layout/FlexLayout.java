package app.layout;

import app.core.GlobalContext;
import app.core.ScreenMetrics;
import app.core.ColorPalette;

import ui.widgets.Button;
import ui.widgets.Component;
import ui.widgets.CornerStyle;
import ui.widgets.ClickListener;
import ui.widgets.ItemData;

import java.util.ArrayList;

import app.catalog.AppState;
import app.catalog.GameCatalog;
import app.keyboard.TextFitter;

import app.graphics.Color;
import app.graphics.Label;
import app.graphics.Canvas2;
import app.graphics.FontStyle;
import app.graphics.DrawStyle;
import app.graphics.Event;

/**
 * FlexLayout auto-arranges its child components based on available space.
 * It supports horizontal and vertical arrangement with configurable sizing and spacing.
 */
public class FlexLayout extends Component {

    /**
     * All child buttons of this layout.
     */
    private Button[] allItems;

    /**
     * Paint used to measure label text.
     */
    protected Label paint;

    /**
     * Paint used to draw the divider between buttons.
     */
    private Label dividerPaint;

    /**
     * Extra space reserved when items are placed vertically.
     */
    private int padding;

    /**
     * Horizontal inset of the dividers in a vertical layout.
     */
    private int sidePadding;

    /**
     * Vertical padding inside the layout container.
     */
    private int verticalPadding;

    /**
     * Width in pixels of the divider between buttons.
     */
    private int dividerWidth;

    /**
     * The items that are currently visible.
     */
    private Button[] visibleItems;

    /**
     * If true, items are stacked vertically.
     */
    private boolean vertical = false;

    /**
     * Returns all child buttons of this layout.
     *
     * @return Button[]
     */
    public final Button[] getAllItems() {
        // Returns the internal array itself. Changes to it affect the layout.
        return this.allItems;
    }

    /**
     * If true, buttons are organized vertically.
     */
    public final boolean isVertical() {
        return vertical;
    }

    /**
     * If true, dividers are also drawn between items of a horizontal layout.
     * Disabled by default.
     */
    private boolean crossDividers = false;

    /**
     * If true, enable divider drawing between buttons.
     */
    private boolean dividerEnabled;

    /**
     * Space (in pixels) between buttons.
     */
    private int gap;

    /**
     * Margin between adjacent items, converted to pixels for the gap.
     */
    private int margin = 4;

    /**
     * True if margin was explicitly set via setter.
     */
    private boolean marginSet = false;

    /**
     * Determines whether extra space is distributed around all items (true for centered layout), or between them.
     */
    private boolean spaceAround = true;

    /**
     * Controls whether the weight layout keeps wrapping labels after its first pass.
     */
    private boolean keepOrder = true;

    /**
     * If true, each item keeps its own width and the layout is as wide as its items.
     */
    private boolean stacked;

    /**
     * Fixed height used when enforcing uniform item size in vertical layouts.
     */
    private int fixedItemSize;

    /**
     * Optional preferred label width for equal sizing; used by child components in vertical layout.
     */
    private int itemWidthHint;

    /**
     * Set in a vertical layout when each item gets less than 0.18 inches of height.
     */
    private boolean compact;

    private boolean handled;

    /**
     * -1 means unset; setSize then derives verticalPadding from the height.
     */
    private int paddingOverride = -1;

    /**
     * Constructs a FlexLayout with the specified number of child buttons.
     * Each button is initialized with a default constructor and added to this layout.
     *
     * @param parent       the parent component.
     * @param numberOfButtons the number of buttons to create.
     */
    public FlexLayout(Component parent, int numberOfButtons) {
        super(parent);
        allItems = new Button[numberOfButtons];
        for (int i = 0; i < numberOfButtons; i++) {
            allItems[i] = new Button(this);
        }
        initDefaults();
    }

    /**
     * Constructs a FlexLayout using a list of ItemData, creating one button per entry.
     *
     * @param parent       the parent component.
     * @param itemDataList a list of ItemData containing button info.
     */
    public FlexLayout(Component parent, ArrayList<ItemData> itemDataList) {
        super(parent);
        int n = itemDataList.size();
        allItems = new Button[n];
        for (int i = 0; i < n; i++) {
            allItems[i] = new Button(this, itemDataList.get(i));
        }
        initDefaults();
    }

    /**
     * Constructs a FlexLayout using individual lists of values, texts, and click listeners.
     *
     * @param parent    the parent component.
     * @param values    a list of values for each button.
     * @param texts     a list of text labels for each button.
     * @param listeners a list of click listeners for each button.
     */
    public FlexLayout(
            Component parent,
            ArrayList<Object> values,
            ArrayList<String> texts,
            ArrayList<ClickListener> listeners) {
        super(parent);
        int n = values.size();
        allItems = new Button[n];
        for (int i = 0; i < n; i++) {
            // texts and listeners must be at least as long as values.
            allItems[i] = new Button(this, values.get(i), texts.get(i), listeners.get(i));
        }
        initDefaults();
    }

    /**
     * Constructs a FlexLayout using arrays of values and click listeners.
     *
     * @param parent    the parent component.
     * @param values    an array of values for each button.
     * @param listeners an array of click listeners for each button.
     */
    public FlexLayout(Component parent, int[] values, ClickListener[] listeners) {
        super(parent);
        allItems = new Button[values.length];
        for (int i = 0; i < values.length; i++) {
            allItems[i] = new Button(this, values[i], listeners[i]);
        }
        initDefaults();
    }

    /**
     * Constructs a FlexLayout using arrays of values, text labels, and click listeners.
     *
     * @param parent    the parent component.
     * @param values    an array of values for each button.
     * @param texts     an array of text labels for each button.
     * @param listeners an array of click listeners for each button.
     */
    public FlexLayout(Component parent, int[] values, String[] texts, ClickListener[] listeners) {
        super(parent);
        allItems = new Button[values.length];
        for (int i = 0; i < values.length; i++) {
            allItems[i] = new Button(this, values[i], texts[i], listeners[i]);
        }
        initDefaults();
    }

    /**
     * Constructs a FlexLayout using an array of preconstructed Button components.
     *
     * @param parent the parent component.
     * @param items  an array of Button components to be laid out.
     */
    public FlexLayout(Component parent, Button... items) {
        super(parent);
        allItems = items;
        for (int i = 0; i < items.length; i++) {
            // Preconstructed buttons are re-parented to this layout.
            items[i].setParent(this);
        }
        initDefaults();
    }

    /**
     * Lays out the visible items by the measured width of their labels.
     * Multi-word labels may be wrapped onto two lines, and all widths are
     * scaled down when the labels still do not fit.
     *
     * @return {@code true} once the items have been laid out.
     */
    private boolean layoutByWeight() {

        // Vertical space left after top and bottom padding
        int availableHeight = height - (verticalPadding * 2);

        // Width left for label text when a gap of "height" is reserved around each item
        int remainingSpace = width - height * (visibleItems.length + 1);

        // Label text may use 60% of the available height
        int baseTextLimit = (int) (availableHeight * 0.6);
        paint.setTextLimit(baseTextLimit);

        int count = visibleItems.length;

        // This array will store the measured width of each button's label text.
        int[] textWidths = new int[count];

        // First, reset all items to use 1-line text (not wrapped yet)
        for (int i = 0; i < count; i++) {
            // Clears wrapping from an earlier layout so a previous, narrower size does not carry
            // over.
            visibleItems[i].setWrapped(false);
        }

        int pass = 0;
        while (true) {
            int totalTextWidth = 0;
            int mostTextIndex = -1;
            String text;

            for (int i = 0; i < count; i++) {
                text = visibleItems[i].getText();
                // Measured on every pass, because wrapping a label changes its width.
                textWidths[i] = visibleItems[i].measureWidth(paint);

                // Candidate for wrapping: the widest multi-word label that is not fixed width
                if (text != null && !visibleItems[i].isFixedWidth() && text.contains(" ")
                        && (mostTextIndex == -1 || textWidths[i] > textWidths[mostTextIndex])) {
                    // Strict > keeps the earliest label when two candidates measure the same.
                    mostTextIndex = i;
                }
                totalTextWidth += textWidths[i];
            }

            // Parsed as (fits && (!keepOrder || pass == 0)) || mostTextIndex == -1. With keepOrder
            // set, once a label has been wrapped the loop ends only when no multi-word,
            // non-fixed-width label is left to pick.
            if (totalTextWidth <= remainingSpace && (!keepOrder || pass == 0) || mostTextIndex == -1) {
                if (totalTextWidth > remainingSpace) {
                    // Reduce the gap between items, then scale the labels if they still do not fit
                    int reducedGap = Math.min(height, (int) (width * 0.7 / totalTextWidth * baseTextLimit));
                    int spaceForText = width - (visibleItems.length + 1) * reducedGap;
                    if (totalTextWidth > spaceForText) {
                        // Continuing the example with 4 items: spaceForText = 1000 - 5 * 15 = 925,
                        // so scaleFactor = 925 / 1400, about 0.66, applied to every label width.
                        double scaleFactor = (double) spaceForText / totalTextWidth;
                        for (int i = 0; i < visibleItems.length; i++) {
                            visibleItems[i].setWidth((int) (textWidths[i] * scaleFactor) + (reducedGap / 2));
                            visibleItems[i].setHeight(height);
                            if (visibleItems[i].isFixedWidth()) {
                                visibleItems[i].setLabelWidth((int) ((height / 2) * scaleFactor));
                            } else {
                                visibleItems[i].setLabelWidth((int) (baseTextLimit * scaleFactor));
                            }
                            visibleItems[i].layoutLabel();
                        }
                        return true;
                    }
                }

                // The available extra pixels are evenly divided across buttons as padding space.
                int perItemGap = (width - totalTextWidth) / (visibleItems.length + 1);

                // Apply the final width and text state to each button
                for (int i = 0; i < visibleItems.length; i++) {
                    // Each item gets only half a per-item gap; setLocation hands out the rest as
                    // slack. Example: width 1000, texts 600, 4 items gives perItemGap 80 and
                    // content width text + 40.
                    visibleItems[i].setWidth(textWidths[i] + (perItemGap / 2));
                    visibleItems[i].setHeight(height);

                    // Fixed-width items keep their own label width.
                    if (!visibleItems[i].isFixedWidth()) {
                        visibleItems[i].setLabelWidth(baseTextLimit);
                    }
                    visibleItems[i].layoutLabel(); // Compute label alignment and offsets
                }
                return true;
            }

            // Wrap the widest multi-word label onto two lines and measure again
            if (mostTextIndex != -1) {
                // Marks the widest multi-word label for two lines, then measures again. pass = 1
                // stops the first-pass exit from applying when keepOrder is set.
                visibleItems[mostTextIndex].setSpan(height, (height / 2) - 1);
                pass = 1;
            }
        }
    }

    /**
     * Compact layout that gives every button an equal share of the width
     * and shrinks them proportionally when their labels need more room.
     *
     * @return {@code false} if the labels already fit into equal shares.
     */
    private boolean layoutCompact() {
        // Height left after top and bottom padding
        int usableHeight = height - (verticalPadding * 2);

        // Total horizontal space available to place all buttons (adjusted for gaps)
        int availableWidth = width - (gap * (visibleItems.length + 1));

        // Limit the max label text height to 60% of usable height
        paint.setTextLimit((int)(usableHeight * 0.6));

        // Measure intrinsic label widths for all buttons and track the widest one
        int maxIntrinsicTextWidth = 0;
        int textWidth;

        for (int i = 0; i < visibleItems.length; i++) {
            String text = visibleItems[i].getText();
            // Measured with the layout's paint, so wrapping and fixed widths are ignored here.
            textWidth = paint.measureWidth(text);
            if (textWidth > maxIntrinsicTextWidth) {
                maxIntrinsicTextWidth = textWidth;
            }
        }

        // Divide available width equally among buttons as the baseline layout
        int equalButtonWidth = availableWidth / visibleItems.length;

        // No compact layout needed when the widest label fits an equal share
        if (equalButtonWidth >= maxIntrinsicTextWidth) {
            // Returning false leaves sizing to the equal-width layout in setSize.
            return false;
        }

        // Assign equal width to all buttons
        for (int i = 0; i < visibleItems.length; i++) {
            visibleItems[i].setWidth(equalButtonWidth);
        }

        // Resize loop: measure each button’s desired size and sum their widths
        textWidth = 0;

        for (int i = 0; i < visibleItems.length; i++) {
            // Each item is fitted to its equal share and then reports the width it actually needs.
            visibleItems[i].fitToWidth(usableHeight, true);
            visibleItems[i].updateSize();
            textWidth += visibleItems[i].getWidth();
        }

        // If total button width exceeds available space, scale them down uniformly
        if (textWidth > availableWidth) {
            // Example: availableWidth 900 and a summed width of 1200 give a scale of 0.75 for
            // every item.
            double scale = (double) availableWidth / textWidth;
            for (int i = 0; i < visibleItems.length; i++) {
                visibleItems[i].setWidth((int)(visibleItems[i].width * scale));
            }
        } else {
            // Otherwise, assign equal widths
            for (int i = 0; i < visibleItems.length; i++) {
                visibleItems[i].setWidth(equalButtonWidth);
            }
        }
        return true;
    }

    private void initDividerPaint() {
        (dividerPaint = GlobalContext.platform.createLabel()).setStyle(DrawStyle.FILL);
        dividerPaint.setColor(ColorPalette.colorDarkGray);
        // The divider is one screen unit wide on the X axis.
        dividerWidth = GlobalContext.platform.getScreenMetrics().toPixelsX(1);
    }

    /**
     * The hint also reaches hidden items. setSize uses it as the fitting width in a vertical
     * layout.
     */
    public void setItemWidthHint(int hintPx) {
        this.itemWidthHint = hintPx;
        // propagate to all buttons so text wrapping is normalized
        for (Button b : allItems) b.setWidthHint(hintPx);
    }

    /**
     * Set whether dividers are enabled.
     */
    public void setDividerEnabled(boolean enabled) {
        this.dividerEnabled = enabled;
        // The divider paint is created lazily on the first enable. Disabling keeps the paint but
        // resets a custom color.
        if (enabled && dividerPaint == null) {
            // Initialize divider if newly enabled
            initDividerPaint();
        } else if (!enabled && dividerPaint != null) {
            // Reset divider color to the default
            dividerPaint.setColor(ColorPalette.colorDarkGray);
        }
    }

    /**
     * Set the color of the divider.
     */
    public void setDividerColor(Color color) {
        // The paint is created here if it does not exist yet.
        if (dividerPaint == null) {
            // Initialize if not yet initialized
            initDividerPaint();
        }
        dividerPaint.setColor(color);
    }

    /**
     * Set the button style (EDGED, ULTRA_MODERN, ...).
     */
    public void setStyle(CornerStyle buttonStyle) {
        for (Button item : allItems) {
            item.setCornerStyle(buttonStyle);
        }
    }

    /**
     * Sets the text color of every item.
     *
     * @param color the new color.
     */
    public void setItemColor(Color color) {
        for (int i = 0; i < allItems.length; i++) {
            allItems[i].setTextColor(color);
        }
    }

    /**
     * Sets the text colors and font style of every item.
     *
     * @param textColor         the text color.
     * @param selectedTextColor the text color of a selected item.
     * @param fontStyle         the font style.
     */
    public void setItemStyle(Color textColor, Color selectedTextColor, FontStyle fontStyle) {
        for (int i = 0; i < allItems.length; i++) {
            allItems[i].setStyle(textColor, selectedTextColor, fontStyle);
        }
    }

    /**
     * Sets the font name for text rendering.
     *
     * @param fontName The font name.
     */
    public void setFontName(String fontName) {
        paint.setFontFace(fontName);
        for (int i = 0; i < allItems.length; i++) {
            allItems[i].setFontName(fontName);
        }
    }

    /**
     * Sets the font style used for rendering text.
     *
     * @param fontStyle The font style to apply.
     */
    public void setFont(FontStyle fontStyle) {
        for (int i = 0; i < allItems.length; i++) {
            allItems[i].setFont(fontStyle);
        }
    }

    protected void initDefaults() {
        // Determine the device type and adjust layout settings accordingly
        ScreenMetrics screenMetrics = GlobalContext.platform.getScreenMetrics();
        // Created before any setter can run, so setFontName always finds a paint.
        paint = GlobalContext.platform.createLabel();
        // When called from a constructor, vertical is still false, so only the screen type decides
        // the margin.
        if (!vertical && screenMetrics.screenType == ScreenMetrics.ScreenType.LARGE_TABLET) {
            // Large tablet: use larger margins
            margin = 12;
        } else if (!vertical && screenMetrics.screenType == ScreenMetrics.ScreenType.SMALL_TABLET) {
            // Small tablet: medium margins
            margin = 8;
        } else {
            // mainly phone, or vertical list
            margin = 4;
        }
    }

    public final void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    public void setPaddingOverride(int paddingOverride) {
        this.paddingOverride = paddingOverride;
    }

    /**
     * Draws FlexLayout and its items. Also draws the optional divider between buttons.
     *
     * @param canvas The canvas to draw on.
     */
    @Override
    public void draw(Canvas2 canvas) {
        super.draw(canvas);
        // visibleItems stays null until setSize runs, and again when no item is visible.
        if (visibleItems == null) {
            return;
        }
        int currentY, segmentWidth;
        Component component;

        for (int i = 0; i < visibleItems.length; i++) {
            visibleItems[i].draw(canvas);

            // Draw divider between buttons (not after the last one)
            if (dividerEnabled && i != visibleItems.length - 1) {

                component = visibleItems[i];
                if (vertical) {
                    // Horizontal divider below the item in a vertical layout
                    currentY = component.getPosY() + component.getCurrentHeight() + ((gap - dividerWidth) / 2);
                    segmentWidth = component.getWidth() - sidePadding * 2;
                    // Inset by sidePadding on both sides.
                    canvas.drawRect(component.getPosX() + sidePadding, currentY, segmentWidth, dividerWidth, dividerPaint);
                } else if (crossDividers) {
                    // Vertical divider right of the item in a horizontal layout,
                    // drawn only if crossDividers is enabled
                    int dividerX = component.getPosX() + component.getWidth() + ((gap - dividerWidth) / 2);
                    int dividerTop = component.getPosY();
                    int dividerHeight = component.getCurrentHeight();
                    canvas.drawRect(dividerX, dividerTop, dividerWidth, dividerHeight, dividerPaint);
                }
            }
        }
    }

    /**
     * Sets the background color of this component.
     *
     * @param color the color to set
     */
    @Override
    public void setBackgroundColor(Color color) {
        // Call base implementation to set the fill color
        super.setBackgroundColor(color);
    }

    /**
     * Handles user input events and forwards them to the visible child components.
     */
    @Override
    public void onEvent(Event event) {
        // Forwarding stops once handled turns true. In this class only setSize sets it, so an
        // event whose handling resizes this layout is not passed to the remaining items.
        handled = false;
        if (containsEvent(event)) {
            // Forward event to each child until one handles it
            for (int i = 0; i < visibleItems.length && !handled; i++) {
                visibleItems[i].onEvent(event);
            }
        }
        // Cleared again so the next event starts with handled false.
        handled = false;
    }
    /**
     * Positions child components either vertically or horizontally,
     * with appropriate alignment and spacing.
     */
    @Override
    public void setLocation(int x, int y) {
        super.setLocation(x, y);
        if (visibleItems == null) {
            return;
        }
        if (!vertical) {
            // Horizontal layout: distribute the free space among the buttons
            int totalWidth = 0;
            for (int i = 0; i < visibleItems.length; i++) {
                totalWidth += visibleItems[i].getWidth();
            }

            int slack = width - totalWidth;
            // With spaceAround the slack is split into n + 1 gaps, before, between and after the
            // items; otherwise into n - 1 gaps between items only.
            int cornerGap = spaceAround ? slack / (visibleItems.length + 1) : slack / Math.max(1, visibleItems.length - 1);
            int posX = x + (spaceAround ? cornerGap : 0);
            // add slack evenly
            int leftOver = spaceAround ? (slack - cornerGap * (visibleItems.length + 1)) / 2 : 0;
            posX += leftOver;
            for (int i = 0; i < visibleItems.length; i++) {
                // Items sit verticalPadding below the top of the layout.
                visibleItems[i].setLocation(posX, y + verticalPadding);
                posX += visibleItems[i].getWidth() + cornerGap;
            }
        } else {
            // vertical mode
            if (visibleItems.length > 0) {
                // This local is the first item's height and shadows the field, so the layout's own
                // height is read as this.height. Every item is assumed to share it.
                int height = visibleItems[0].getCurrentHeight();
                double freeHeight = this.height - padding - height * visibleItems.length;
                // Example: this.height 300, padding 20, item height 50, 4 items, spaceAround: (300
                // - 20 - 200) / 5 = 16 px between and around items.
                int cornerGap = (int) (freeHeight /
                        (visibleItems.length + (spaceAround ? 1.0 : -1.0)));

                int posY = spaceAround ? cornerGap : 0;
                for (int i = 0; i < visibleItems.length; i++) {
                    visibleItems[i].setLocation(x, y + posY);
                    posY += cornerGap + height;
                }
            }
        }
    }

    /**
     * Resizes the FlexLayout and arranges child buttons accordingly.
     * Attempts smart layout based on style (standard, compact, or ultra-modern).
     */
    @Override
    public void setSize(int width, int height) {
        // Determine the device type and adjust layout settings accordingly
        ScreenMetrics screenMetrics = GlobalContext.platform.getScreenMetrics();

        // The margin is recomputed from the screen type only when setMargin has not been called
        // and AppState.isLoggingEnabled is set.
        if (!marginSet && AppState.isLoggingEnabled) {
            if (!vertical && screenMetrics.screenType == ScreenMetrics.ScreenType.LARGE_TABLET) {
                // Large tablet: use larger margins
                margin = 12;
            } else if (!vertical && screenMetrics.screenType == ScreenMetrics.ScreenType.SMALL_TABLET) {
                // Small tablet: medium margins
                margin = 8;
            } else {
                // mainly phone, or vertical list
                margin = 4;
            }
        }

        sidePadding = (width / 20); // divider horizontal padding

        // The first item's corner style decides the gap for the whole layout.
        CornerStyle buttonStyle = (getAllItems() != null && getAllItems().length > 0) ? getAllItems()[0].getCornerStyle() : CornerStyle.EDGED;
        if (buttonStyle == null) {
            buttonStyle = GameCatalog.locked ? CornerStyle.ULTRA_MODERN : CornerStyle.EDGED;
        }
        // ULTRA_MODERN items touch with no gap.
        gap = buttonStyle == CornerStyle.ULTRA_MODERN ?
                0 :
                screenMetrics.toPixelsY(margin);

        if (dividerEnabled) {
            dividerWidth = GlobalContext.platform.getScreenMetrics().toPixelsX(1);
        }

        if (vertical) {
            double inches = GlobalContext.platform.getScreenMetrics().pixelsToInchesX(height);
            // Counts all items, hidden ones included. Example: 1 inch of height over 6 items gives
            // about 0.167 in per item, so compact is set.
            compact = (inches / allItems.length) < 0.18;
        }

        // Only lay out visible items
        int visibleCount = countVisible();
        // With nothing visible, visibleItems is null and the height collapses to 0. draw and
        // setLocation return early on null.
        if (visibleCount == 0) {
            this.visibleItems = null;
            super.setSize(width, 0);
            return;
        } else if (visibleCount < allItems.length) {
            // Visible items keep their order from allItems.
            this.visibleItems = new Button[visibleCount];
            int c = 0;
            for(int i = 0; i < allItems.length; i++) {
                if (allItems[i].isTouchable()) {
                    this.visibleItems[c++] = this.allItems[i];
                }
            }
        } else {
            // When every item is visible, visibleItems is the same array as allItems.
            this.visibleItems = this.allItems;
        }
        if (vertical) {
            int maxText = GlobalContext.platform.getScreenMetrics().toPixelsY(20);

            // This local shadows the gap field. It converts the margin on the X axis and does not
            // zero it for ULTRA_MODERN.
            int gap = GlobalContext.platform.getScreenMetrics().toPixelsX(margin);

            // item height: remaining height after the gaps, divided by the item count
            int itemHeight = fixedItemSize > 0 ? fixedItemSize : (height - ((spaceAround ? 1 : -1) + visibleCount) * gap) / visibleCount;
            // without a given width, the widest label decides the width
            if (width <= 0) {
                int textHeight = Math.min(itemHeight / 2, maxText);
                paint.setTextLimit(textHeight);
                int maxW = 0;
                for (int i = 0; i < visibleItems.length; i++) {
                    String text = visibleItems[i].getText();
                    int tw = paint.measureWidth(text);
                    if (tw > maxW) maxW = tw;
                }
                int contentWidth = maxW + gap;

                for (int i = 0; i < visibleItems.length; ++i) {
                    Button btn = visibleItems[i];
                    btn.layoutInRow(contentWidth, itemHeight, textHeight);
                }
                width = contentWidth;
                super.setSize(width, height);
            } else {
                super.setSize(width, height);
                // Every item uses the smallest fitted text height, so all labels render at one
                // size.
                int textHeight = Integer.MAX_VALUE;
                // Unless a hint is set, the fitting width is half of each item's share of the
                // height.
                int useWidth = itemWidthHint > 0 ? itemWidthHint : (height / (visibleItems.length == 0 ? 1 : visibleItems.length)) / 2;
                for (int i = 0; i < visibleItems.length; ++i) {
                    Button btn = visibleItems[i];
                    String s = btn.getText();
                    int h = TextFitter.fitText(s, width, useWidth, paint);
                    if (h < textHeight) {
                        textHeight = h;
                    }
                }
                for (int i = 0; i < visibleItems.length; ++i) {
                    Button btn = visibleItems[i];
                    btn.layoutInRow(width, itemHeight, textHeight);
                }
            }
        } else if (stacked) {
            int textWidth = 0;
            for (int i = 0; i < allItems.length; ++i) {
                if (allItems[i].isTouchable()) {
                    allItems[i].setHeight(height);
                    int w = allItems[i].getInsetY();
                    allItems[i].setSize(w, height);
                }
            }
            for (int i = 0; i < allItems.length; ++i) {
                if (allItems[i].isTouchable()) {
                    textWidth += allItems[i].getWidth();
                }
            }
            // Example: item widths 100, 120 and 80 with gap 8 give 300 + 8 * 2 = 316 px.
            width = textWidth + gap * (visibleCount - 1);
            super.setSize(width, height);
        } else {
            super.setSize(width, height);
            // A negative paddingOverride means unset, and the padding falls back to 10% of the
            // height.
            if (paddingOverride < 0) {
                verticalPadding = (height / 10);
            } else {
                verticalPadding = paddingOverride;
            }
            if (buttonStyle == CornerStyle.ULTRA_MODERN) {
                verticalPadding = 0;
                // layoutByWeight always returns true, so ULTRA_MODERN never reaches the
                // equal-width layout below.
                if (layoutByWeight()) return;
            } else if ((autoSize) && (layoutCompact())){
                return;
            }

            // Example: width 400, gap 10, 3 items, spaceAround: 400 - 40 = 360, so itemWidth is
            // 120.
            int availableWidth = width - gap * ((spaceAround ? 1 : -1) + visibleCount);
            int availableHeight = height - verticalPadding * 2;

            int itemWidth = availableWidth / visibleCount;
            for (int i = 0; i < visibleItems.length; i++) {
                if (autoSize) {
                    visibleItems[i].setWidth(itemWidth);
                    visibleItems[i].fitToWidth(availableHeight, true);
                } else {
                    // Resize each button to fit its allotted cell and padding
                    visibleItems[i].setSize(itemWidth, height - verticalPadding * 2);
                }
            }
        }
        // Read by onEvent to stop forwarding an event to further items.
        handled = true;
    }

    /**
     * Counts the items that are visible.
     */
    public int countVisible() {
        int count = 0;
        for (int i = 0; i < allItems.length; i++) {
            if (allItems[i].isTouchable()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Finds the index of the visible child button that contains the given coordinates.
     *
     * @param screenX X coordinate.
     * @param screenY Y coordinate.
     * @return The index of the matching button, or -1 if none found.
     */
    public int indexAt(int screenX, int screenY) {

        if (visibleItems == null) {
            return -1;
        }
        // The returned index is into visibleItems, not allItems.
        for (int i = 0; i < visibleItems.length; i++) {
            if (visibleItems[i].contains(screenX, screenY)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * If true, free space is also placed before the first and after the last item.
     */
    public final void setSpaceAround(boolean spaceAround) {
        this.spaceAround = spaceAround;
    }

    /**
     * Sets the extra space reserved in a vertical layout.
     *
     * @param padding space in pixels
     */
    public void setPadding(int padding) {
        this.padding = padding;
    }
    /**
     * Sets the background of every item.
     *
     * @param backColor background for each item
     */
    public void setItemBackground(Color backColor) {
        for (int i = 0; i < allItems.length; i++) {
            allItems[i].setFillColor(backColor);
        }
    }

    /**
     * Sets font family for each item.
     */
    public void setFontFamily(String fontFamily) {
        for (int i = 0; i < allItems.length; i++) {
            allItems[i].setFontFamily(fontFamily);
        }
    }

    /**
     * Sets flag for variable size
     */
    public void setAutoSize(boolean value) {
        this.autoSize = value;
    }

    private boolean autoSize;

    /**
     * Sets the margin between items and recomputes the gap in pixels.
     */
    public final void setMargin(int margin) {
        this.margin = margin;
        // Recompute gap in pixels based on physical size
        this.gap = GlobalContext.platform.getScreenMetrics().toPixelsY(margin);
        marginSet = true;
    }

    /**
     * Enables or disables stacked layout mode for this FlexLayout.
     */
    public void setStacked(boolean stacked) {
        this.stacked = stacked;
        // Each item gets the flag too, so items size themselves for stacked mode.
        for (int i = 0; i < allItems.length; i++) {
            allItems[i].setStacked(stacked);
        }
    }
    /**
     * Sets the compact flag.
     */
    public final void setCompact(boolean compact) {
        this.compact = compact;
    }

    public void setCrossDividers(boolean crossDividers) {
        this.crossDividers = crossDividers;
    }

    public void setItemsEnabled(boolean enabled) {
        for (Button b: allItems) b.setEnabled(enabled);
    }
    public void setFixedItemSize(int sizePx) { this.fixedItemSize = sizePx; }
}
