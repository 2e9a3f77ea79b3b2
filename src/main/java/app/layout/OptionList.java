/*
 * Draws a row of option icons with centred labels underneath, skipping disabled entries, and calls
 * the handler of the icon that is tapped. setSize sizes the icons, spaces them evenly, loads their
 * images and fits every label to one shared text size, so it must run before draw or onEvent. Both
 * draw and onEvent step across only the enabled entries with the same stride, so what is drawn and
 * what is hit line up.
 */
package app.layout;

import app.core.ColorPalette;
import app.core.GlobalContext;
import app.graphics.Alignment;
import app.graphics.Canvas2;
import app.graphics.Event;
import app.graphics.Image;
import app.graphics.Label;
import app.keyboard.TextFitter;
import ui.widgets.ClickListener;
import ui.widgets.Component;

public class OptionList extends Component {
    private int[] optionIds;
    /**
     * Used as the image path for each option's icon.
     */
    private String[] labelKeys;

    private Image[] icons;
    private String[] labels, subLabels;
    private ClickListener[] handlers;
    private boolean[] enabled;
    protected Label textPaint;

    /**
     * topRatio sets the label band's share of the height; contentRatio, about 80%, caps the icon
     * size.
     */
    private double topRatio, contentRatio;
    private int itemWidth, itemHeight, itemGap;
    private int startX, endY;

    public OptionList(Component parent, int[] ids, String[] keys, ClickListener[] handlers) {
        super(parent);
        optionIds = ids;
        labelKeys = keys;
        this.handlers = handlers;
        icons = new Image[ids.length];
        labels = new String[ids.length];
        subLabels = new String[ids.length];
        enabled = new boolean[ids.length];
        for (int i = 0; i < enabled.length; i++) {
            enabled[i] = true;
        }
        topRatio = 0.15;
        contentRatio = 1 - topRatio - 0.05;
        initPaint();
    }

    //============================================================
    //==  Overrides
    //============================================================

    @Override
    public void draw(Canvas2 canvas) {
        super.draw(canvas);
        if (enabled == null) return;
        int x0 = posX + itemGap;
        // startX is used as the vertical offset of the icons inside the component.
        int y1 = posY + startX;
        for (int i = 0; i < icons.length; i++) {
            if (enabled[i]) {
                canvas.drawImage(icons[i], x0, y1);
                // A label split by setSize is drawn as two lines, one above endY and one below it.
                if (subLabels[i] == null) {
                    canvas.drawText(labels[i], x0 + itemWidth / 2, posY + endY, textPaint);
                } else {
                    canvas.drawText(labels[i], x0 + itemWidth / 2, posY + endY - itemHeight / 2, textPaint);
                    canvas.drawText(subLabels[i], x0 + itemWidth / 2, posY + endY + itemHeight / 2, textPaint);
                }
                x0 += itemGap + itemWidth;
            }
        }
    }

    @Override
    public void onEvent(Event event) {
        if (containsEvent(event)) {
            // Each hit zone reaches tapRadius past the icon on both sides; with itemWidth 80 and
            // itemGap 40 the first zone spans from posX+20 to posX+140, and where zones touch the
            // earlier entry wins.
            int tapRadius = Math.min(itemWidth / 2, itemGap / 2);
            int x = event.getX();
            int x0 = posX + itemGap;
            for (int i = 0; i < enabled.length; i++) {
                if (enabled[i]) {
                    if (x >= x0 - tapRadius && x <= x0 + itemWidth + tapRadius) {
                        event.setHandled(true);
                        // The handler index is the entry's position in the arrays, not its
                        // position among the enabled entries.
                        handlers[i].onClick(null);
                        return;
                    }
                    x0 += itemGap + itemWidth;
                }
            }
        }
    }


    @Override
    public void setLocation(int x, int y) {
        super.setLocation(x, y);
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        if (width == 0 || height == 0) return;
        int topMargin = (int) (height * topRatio);
        int bottomMargin = (int) (height * contentRatio);
        int iconHeight = height - bottomMargin - topMargin;
        int count = countEnabled();
        if (count <= 0) return;
        // Example: width 400 and height 101 with 3 enabled entries give topMargin 15, an icon cap
        // of 80, and itemWidth min(133, 80) = 80.
        itemWidth = Math.min(width / count, bottomMargin);
        // Images are loaded for every entry, disabled ones included, and reloaded only when the
        // size changes.
        for (int i = 0; i < icons.length; i++) {
            if (icons[i] == null || icons[i].getWidth() != itemWidth) {
                icons[i] = GlobalContext.platform.loadImage(labelKeys[i], itemWidth, itemWidth);
            }
        }
        // The gap is the leftover width spread over count+1 spaces: (400 - 240) / 4 = 40.
        itemGap = (width - (itemWidth * count)) / (count + 1);

        textPaint.setTextSize(topMargin);
        itemHeight = topMargin;

        int stride = itemWidth + itemGap;
        for (int i = 0; i < labels.length; i++) {
            labels[i] = GlobalContext.platform.getString(optionIds[i]);
            subLabels[i] = null;

            int singleLineHeight = TextFitter.fitText(labels[i], stride, itemHeight, textPaint);
            // A label that fits only below half the band height is split at a space into two
            // lines, and the smaller of the two fitted sizes is kept.
            if (singleLineHeight < topMargin / 2) {
                String[] parts = TextFitter.splitAtSpace(labels[i]);
                if (parts != null) {
                    labels[i] = parts[0];
                    subLabels[i] = parts[1];
                    singleLineHeight = Math.min(
                            TextFitter.fitText(labels[i], stride, itemHeight, textPaint),
                            TextFitter.fitText(subLabels[i], stride, itemHeight, textPaint));
                }
            }

            // itemHeight only shrinks, so all labels end up drawn at the smallest fitted size.
            if (singleLineHeight < itemHeight) {
                itemHeight = singleLineHeight;
                textPaint.setTextSize(itemHeight);

            }
        }

        startX = (bottomMargin - itemWidth) / 2;
        // With the example numbers, startX = 0 and endY = 0 + 80 + 7 + 6 = 93, which stays under
        // the cap 101 - 7 = 94.
        endY = startX + itemWidth + topMargin / 2 + iconHeight;
        endY = Math.min(height - topMargin / 2, endY);
    }

    public int countEnabled() {
        int enabledCount = 0;
        for (int i = 0; i < enabled.length; i++) {
            if (enabled[i]) {
                enabledCount++;
            }
        }
        return enabledCount;
    }

    protected void initPaint() {
        textPaint = GlobalContext.platform.createLabel();
        textPaint.setAlignment(Alignment.CENTER);
        setBackgroundColor(ColorPalette.colorWhite);
    }

    public void setEnabled(int item, boolean value) {
        enabled[item] = value;
    }

}
