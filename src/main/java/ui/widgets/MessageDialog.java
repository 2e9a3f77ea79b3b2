/*
 * Draws a centred box with a word-wrapped message above a horizontal progress bar. setSize works
 * out the whole layout once from the screen size. The box takes 95% of the width, up to a
 * density-scaled cap, with the text label in the top two thirds and the bar in the bottom third.
 * draw then only paints from the stored coordinates, so setSize must run before the first draw or
 * everything sits at zero. setProgress and setMessage store their value and start a transition so
 * the next frame repaints.
 */
package ui.widgets;

import app.core.ColorPalette;
import app.core.GlobalContext;
import app.core.ScreenMetrics;
import app.screen.AdRequestHelper;
import app.screen.BaseScreen;
import app.graphics.Alignment;
import app.graphics.Canvas2;
import app.graphics.DrawStyle;
import app.graphics.Label;

/**
 *  Simple message dialog with a progress bar.
 *
 */
@SuppressWarnings("serial")
public class MessageDialog extends Component {
    /* label x-coordinate */
    private int left;

    /* label y-coordinate */
    private int top;

    /* Internal content label */
    private InfoLabel content = new InfoLabel(this);

    /**
     * One stroked black paint outlines both the box and the progress bar; fillPaint paints the
     * light gray box background.
     */
    private Label outlinePaint;
    private Label fillPaint;

    /**
     * Despite the names, textX and textY hold the top-left corner of the progress bar: the box's
     * left edge, two thirds of the way down.
     */
    private int textX;

    private int textY;

    /**
     * width2 is the bar width, equal to the dialog width, and titleHeight is the bar height, one
     * third of the dialog height.
     */
    private int width2;

    private int titleHeight;

    /**
     * barPaint paints the green completed part and trackPaint the light blue full-width track
     * beneath it.
     */
    private Label barPaint;

    private Label trackPaint;

    /**
     * draw treats this as a percentage of width2 and does not clamp it.
     */
    private int progressPercent;

    public MessageDialog(BaseScreen parent) {
        super(parent);
        content.setWordWrap(true);
        outlinePaint = GlobalContext.platform.createLabel();
        outlinePaint.setStyle(DrawStyle.STROKE);
        outlinePaint.setColor(ColorPalette.colorBlack);
        fillPaint = GlobalContext.platform.createLabel();
        fillPaint.setColor(ColorPalette.colorLightGray);
        barPaint = GlobalContext.platform.createLabel();
        barPaint.setColor(ColorPalette.colorGreen);
        trackPaint = GlobalContext.platform.createLabel();
        trackPaint.setColor(ColorPalette.colorLightBlue);
        
    }

    /** Display message dialog on given background. */
    @Override
    public void draw(Canvas2 g) {
        // draw background
        g.fillRect(left, top, width, height, fillPaint);
        // The outline goes after the fill so the background does not cover it.
        g.drawRect(left, top, width, height, outlinePaint);
        g.fillRect(textX, textY, width2, titleHeight, trackPaint);
        // Multiplying before dividing keeps integer precision; for example, width2 300 at 45%
        // fills 300*45/100 = 135 px.
        g.fillRect(textX, textY, width2 * progressPercent / 100, titleHeight,
                barPaint); // small area for progress
        // The bar outline is drawn last so it stays on top of both fills.
        g.drawRect(textX, textY, width2, titleHeight, outlinePaint);

        // draw content
        content.draw(g);
    }

    /** Overridden to set internal component sizes. */
    @Override
    public void setSize(int w, int h) {
        // A zero dimension keeps the previous layout untouched.
        if (h == 0 || w == 0) {
            return; // check for zero size
        }
        // For example, w 800 gives 760, unless the scaled 480-unit cap is smaller.
        int width = (int) (w * 0.95);
        ScreenMetrics mt = GlobalContext.platform.getScreenMetrics();
        int max = mt.toPixelsY(480);
        if (width > max) {
            width = max; // max width
        }
        // The height comes from screen metrics alone, not from h.
        int height = mt.toPixelsX(120); // dialog height
        // Centring, for example w 800 and width 760, gives left 20.
        left = w / 2 - width / 2;
        top = h / 2 - height / 2;
        // The label gets the top two thirds, for example 80 of a 120 px box.
        content.setSize(width, height * 2 / 3);
        content.setLocation(left, top);
        content.setAlignment(Alignment.CENTER);
        // A null background lets the label draw over the dialog's own gray fill.
        content.setBackgroundColor(null);
        width2 = width;
        titleHeight = height / 3;
        textX = left;
        // The bar starts where the label ends; for a 120 px box that is top + 80, with a 40 px bar
        // height.
        textY = top + height * 2 / 3;
        // The base size and location are set to the computed box, so the width and height that
        // draw reads match the local values here.
        super.setSize(width, height);
        super.setLocation(left, top);
    }

    /** Set percent of completion */
    public void setProgress(int percent) {
        progressPercent = percent;
        // redraw
        AdRequestHelper.instance.beginTransition();
    }

    /** Set message text */
    public void setMessage(int textKey) {
        // The key is resolved to text through the platform string lookup before it is given to the
        // label.
        content.setText(GlobalContext.platform.getString(textKey));
        // redraw
        AdRequestHelper.instance.beginTransition();
    }
}
