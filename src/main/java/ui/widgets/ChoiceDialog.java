/*
 * Shows a bordered list of choices, each row drawn with a selected or unselected icon and a text
 * taken from a string array or from resource ids looked up through the platform. setSize does all
 * the layout: border, padding, spacing, row height, dialog size and corner, icon loading and text
 * size. The configuration setters therefore take effect only at the next setSize, and draw and
 * onEvent rely on what it leaves. A release inside the component is turned into a row index and
 * passed to the listener.
 */
package ui.widgets;

import app.core.ColorPalette;
import app.core.GlobalContext;
import app.core.ScreenMetrics;
import app.keyboard.Point3;
import app.keyboard.TextFitter;
import app.graphics.Alignment;
import app.graphics.Canvas2;
import app.graphics.DrawStyle;
import app.graphics.Event;
import app.graphics.FontStyle;
import app.graphics.Image;
import app.graphics.Label;

public class ChoiceDialog extends Component {

    private SelectionListener listener;
    private int[] itemResIds;
    private String[] itemTexts;
    private int itemCount;
    private int selectedIndex;
    private Label strokePaint, fillPaint, textPaint;
    private Image selectedIcon, unselectedIcon;
    private boolean compact;
    private int rowHeight, iconSize;
    private int itemsAreaHeight;
    private boolean hasMaxWidth;
    private int maxWidth;
    private int dialogWidth, dialogHeight;
    private int lineWidth;
    private int contentWidth;
    private int gap;
    /**
     * Outer top-left corner of the border, set in setSize and used by draw; the component's own
     * position is inset from it by half the margin, plus padding horizontally.
     */
    private int offsetX, offsetY;
    private boolean highlighted = false;
    private Component anchor;
    /**
     * Scaled border thickness; draw also uses it as the rounded border's stroke width and half of
     * it as corner radius and first-row inset.
     */
    private int margin;
    private int padding;
    private int spacing;
    /**
     * 1 lines the selected row up with the anchor; any other value drops the dialog below the
     * anchor.
     */
    private int layoutMode = 1;
    private CanvasHost positioner;

    /**
     * Items come later through setItemText or setItemResId, which allocate their arrays with this
     * count.
     */
    public ChoiceDialog(Component parent, int itemCount, SelectionListener listener) {
        super(parent);
        this.itemCount = itemCount;
        this.listener = listener;
        initPaints();
    }

    public ChoiceDialog(Component parent, int[] itemResIds, SelectionListener listener) {
        super(parent);
        this.itemResIds = itemResIds;
        this.itemCount = itemResIds.length;
        this.listener = listener;
        initPaints();
    }

    public ChoiceDialog(Component parent, String[] itemTexts, SelectionListener listener) {
        super(parent);
        this.itemTexts = itemTexts;
        this.itemCount = itemTexts.length;
        this.listener = listener;
        initPaints();
    }

    @Override
    public void draw(Canvas2 canvas) {
        super.draw(canvas);
        //draw selection
        int x = offsetX;
        // x stays at the outer edge, so each icon is centered in a rowHeight square at the left of
        // its row.
        int y = offsetY + margin / 2;

        int x1 = x;
        int y1 = y;
        int imageX = x1 + (rowHeight - iconSize) / 2;
        int imageY = y1 + (rowHeight - iconSize) / 2;
        int maxTextWidth = (contentWidth - gap * 2);
        int yOff = rowHeight;
        for (int i = 0; i < itemCount; i++) {
            if (i != 0) {
                // Separators go above every row but the first, starting gap pixels in and
                // lineWidth thick.
                canvas.drawRect(offsetX + gap, y1, maxTextWidth, lineWidth, fillPaint);
            }
            boolean isSelected = i == selectedIndex;
            canvas.drawImage(isSelected ? selectedIcon : unselectedIcon, imageX, imageY);
            String itemText = getItemText(i);
            // Text starts one row height to the right, past the icon square, and is centered on
            // the row through textPaint's vertical center alignment.
            canvas.drawText(itemText, x1 + yOff, y1 + rowHeight / 2, textPaint);
            y1 += yOff;
            imageY += yOff;
        }
        strokePaint.setStrokeWidth(margin);
        canvas.drawRoundRect(offsetX, offsetY, dialogWidth, dialogHeight, margin / 2, margin / 2, strokePaint);

    }

    @Override
    public void onEvent(Event event) {
        if (event.isRelease() && containsEvent(event)) {
            int y = event.getY();
            // posY equals the first row's top in draw (offsetY plus half the margin), so with posY
            // 100, rowHeight 40 and a release at y 185 the index is 85 / 40 = 2. Only the listener
            // is told; selectedIndex is left unchanged.
            int idx = (y - posY) / rowHeight;
            if (idx >= 0 && idx < itemCount) {
                listener.onSelect(idx);
            }
        }
    }

    @Override
    public void setLocation(int x, int y) {

    }

    @Override
    public void setSize(int width, int height) {
        ScreenMetrics screenMetrics = GlobalContext.platform.getScreenMetrics();
        // Compact mode shrinks the border from 10 to 2 and the padding from 6 to 0 scaled units.
        margin = screenMetrics.toPixelsY(compact ? 2 : 10);
        padding = screenMetrics.toPixelsY(compact ? 0 : 6);
        spacing = screenMetrics.toPixelsY(screenMetrics.screenType == ScreenMetrics.ScreenType.SMALL_TABLET ? 8 : 4);
        // The dialog may take 90% of the width on phones, else 75%, and 95% of the height; the
        // preferred height allows 45 scaled units per item, 65 on large tablets.
        int maxScreenWidth = (int) (width * (screenMetrics.isPhone() ? 0.9 : 0.75));
        int maxDialogHeight = (int) (height * 0.95);
        int preferredWidth = screenMetrics.toPixelsY(500);
        int preferredHeight = screenMetrics.toPixelsX(itemCount * (screenMetrics.screenType == ScreenMetrics.ScreenType.LARGE_TABLET ? 65 : 45));
        // With a positioner, its image size fixes the dialog size and pixelSize picks which dialog
        // corner sits at the returned point: 2 top-left, 1 top-right, 4 bottom-left, 3
        // bottom-right; other values keep the previous offsets.
        if (positioner != null) {
            Point3 point3 = positioner.createImage(width, height);
            Point3 canvas = positioner.getCanvas();
            int pixelSize = positioner.getPixelSize();
            int imgWidth = point3.x;
            dialogWidth = imgWidth;
            int imgHeight = point3.y;
            dialogHeight = imgHeight;
            if (pixelSize == 2) {
                offsetX = canvas.x;
                offsetY = canvas.y;
            } else if (pixelSize == 1) {
                offsetX = canvas.x - imgWidth;
                offsetY = canvas.y;
            } else if (pixelSize == 4) {
                offsetX = canvas.x;
                offsetY = canvas.y - imgHeight;
            } else if (pixelSize == 3) {
                offsetX = canvas.x - imgWidth;
                offsetY = canvas.y - imgHeight;
            }


            //fill list
            int len = maxDialogHeight - offsetY;
            // The list then reaches from offsetY down to 95% of the height. With 950 available,
            // offsetY 150, margin 20, spacing 4 and 5 items: 780 for items, itemHeight (780 - 24)
            // / 5 + 4 = 155, area 779, dialog height 799.
            int height2 = len;
            itemsAreaHeight = height2 - margin;
            int itemHeight = (itemsAreaHeight - (spacing * (itemCount + 1))) / itemCount + spacing;
            itemsAreaHeight = itemHeight * itemCount + spacing;
            contentWidth = imgWidth - margin - padding * 2;
            int d = itemsAreaHeight + margin;
            dialogHeight = d;
            super.setSize(imgWidth, d);
        } else {

            // Rounding the per-row height down trims leftover pixels: with 280 for items, spacing
            // 4 and 7 items, itemHeight is 248 / 7 = 35 and the area becomes 39 * 7 + 4 = 277.
            dialogHeight = Math.min(maxDialogHeight, preferredHeight);
            itemsAreaHeight = dialogHeight - margin;
            int itemHeight = (itemsAreaHeight - (spacing * (itemCount + 1))) / itemCount;
            itemsAreaHeight = (itemHeight + spacing) * itemCount + spacing;
            dialogHeight = itemsAreaHeight + margin;
            // With a maximum width the dialog widens to the widest item measured at itemHeight
            // text size plus 25 scaled units, never past the screen limit; otherwise it takes 500
            // scaled units under the same limit.
            if (hasMaxWidth) {
                dialogWidth = Math.min(maxWidth, maxScreenWidth);
                dialogWidth = Math.min(dialogWidth, maxScreenWidth);
                int w = screenMetrics.toPixelsY(25);
                textPaint.setTextSize(itemHeight);
                for (int i = 0; i < itemCount; i++) {
                    String s = getItemText(i);
                    dialogWidth = Math.max(dialogWidth, textPaint.measureWidth(s) + w);
                }
                dialogWidth = Math.min(dialogWidth, maxScreenWidth);
            } else {
                dialogWidth = Math.min(maxScreenWidth, preferredWidth);
            }
            contentWidth = dialogWidth - margin - padding * 2;

            super.setSize(dialogWidth, dialogHeight);

            if (anchor == null) {
                offsetX = (width - dialogWidth) / 2;
                offsetY = (height - dialogHeight) / 2;
            } else {
                if (layoutMode == 1) {
                    offsetX = anchor.getPosX();
                    // For example, with selectedIndex 2 and a drawn row height of 40, the dialog
                    // starts 80 px above the anchor.
                    offsetY = anchor.getPosY() - (selectedIndex > 0 ? selectedIndex * (itemsAreaHeight / itemCount) : 0);
                    // Ensure dialog stays within screen bounds
                    if (offsetY < 0) {
                        offsetY = 0;
                    } else if (offsetY + dialogHeight + margin / 2 > height) {
                        offsetY = height - dialogHeight - margin / 2;
                    }
                    // Horizontally only the right edge is checked, keeping half the border and the
                    // padding inside the width.
                    if (offsetX + dialogWidth + margin / 2 + padding > width) {
                        offsetX = width - dialogWidth - margin / 2 - padding;
                    }
                } else {
                    // The drop-down sits 4 pixels below the anchor, left-aligned with it, or
                    // right-aligned when left alignment would pass the width.
                    if (anchor.getPosX() + dialogWidth > width) {
                        offsetX = anchor.getPosX() - dialogWidth + anchor.getWidth();
                    } else {
                        offsetX = anchor.getPosX();
                    }

                    offsetY = anchor.getPosY() + anchor.getCurrentHeight() + 4;
                }
                System.out.println("Setting dialogY to: " + offsetY);
            }
        }
        // onEvent's row math depends on posY landing on the first row's top as drawn.
        int layoutX = offsetX + margin / 2 + padding;
        int layoutY = offsetY + margin / 2;
        super.setLocation(layoutX, layoutY);
        gap = dialogWidth / 20;

        // setSize needs itemCount above zero, as it divides by it here and above. Icons take 80%
        // of the row and reload only when that size changes; checking selectedIcon suffices since
        // both are loaded together.
        rowHeight = itemsAreaHeight / itemCount;
        iconSize = (int) (rowHeight * 0.8);
        if (selectedIcon == null || selectedIcon.getHeight() != iconSize) {
        // Load the selector icons
            selectedIcon = GlobalContext.platform.loadImage("base/selector_yes.png", iconSize, iconSize);
            unselectedIcon = GlobalContext.platform.loadImage("base/selector_no.png", iconSize, iconSize);
        }

        int textWidth = contentWidth - rowHeight - margin; // Width left for the text beside the icon
        // Shrink the text size until every item fits
        int textSize = (int) ((rowHeight * 0.75));
        for (int i = 0; i < itemCount; i++) {
            String text = getItemText(i);
            textSize = TextFitter.fitText(text, textWidth, textSize, textPaint);
        }
        textPaint.setTextSize(textSize);

        // Highlighted gives a white background with black text and border; otherwise the
        // background is createColor(200, 0, 0, 0) with white text and border.
        if (highlighted) {
            setBackgroundColor(ColorPalette.colorWhite);
            textPaint.setColor(ColorPalette.colorBlack);
            strokePaint.setColor(ColorPalette.colorBlack);
        } else {
            setBackgroundColor(GlobalContext.platform.createColor(200, 0, 0, 0));
            textPaint.setColor(ColorPalette.colorWhite);
            strokePaint.setColor(ColorPalette.colorWhite);
        }

    }

    public int getItemResId(int index) {
        return this.itemResIds[index];
    }

    /**
     * A non-null text entry wins; otherwise the resource id at the same index is used, so one of
     * the two arrays must cover every index.
     */
    public String getItemText(int index) {
        if (itemTexts != null && itemTexts[index] != null) {
            return itemTexts[index];
        }
        return GlobalContext.platform.getString(itemResIds[index]);
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
    }

    public void setPositioner(CanvasHost positioner) {
        this.positioner = positioner;
    }

    /**
     * Allocates itemResIds with itemCount entries on first use; indices outside that range throw.
     */
    public void setItemResId(int index, int res) {
        if (itemResIds == null) {
            this.itemResIds = new int[itemCount];
        }
        this.itemResIds[index] = res;
    }

    public void setItemText(int index, String text) {
        if (itemTexts == null) {
            this.itemTexts = new String[itemCount];
        }
        this.itemTexts[index] = text;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setMaxWidth(int maxWidth) {
        this.hasMaxWidth = true;
        this.maxWidth = maxWidth;
    }

    public void setAnchor(Component anchor) {
        this.anchor = anchor;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }

    /**
     * Runs in every constructor, so paints exist before setSize; lineWidth, one scaled unit, is
     * the separator thickness.
     */
    protected void initPaints() {
        this.strokePaint = GlobalContext.platform.createLabel();
        this.strokePaint.setStyle(DrawStyle.STROKE);
        this.strokePaint.setColor(ColorPalette.colorBlue);
        this.fillPaint = GlobalContext.platform.createLabel();
        this.fillPaint.setStyle(DrawStyle.FILL);
        this.fillPaint.setColor(ColorPalette.colorDarkGray);
        this.lineWidth = GlobalContext.platform.getScreenMetrics().toPixelsX(1);
        this.textPaint = GlobalContext.platform.createLabel();
        this.textPaint.setStyle(DrawStyle.FILL);
        this.textPaint.setAlignment(Alignment.LEFT);
        this.textPaint.setVerticalAlignment(Alignment.CENTER);
        this.textPaint.setFontStyle(FontStyle.NORMAL);
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;

    }

}
