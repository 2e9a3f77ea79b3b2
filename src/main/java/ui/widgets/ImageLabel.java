/*
 * Draws an image centered in the component, optionally framed by one or two stroked rectangles,
 * over what the button base draws. The image is loaded at the size left inside the stroke inset,
 * reloaded by setSize when that size changes and by draw after setImagePath clears it. When
 * disabled and an alternate path is set, that path is loaded instead. scaleMode chooses whether
 * width, height or both constrain loading.
 */
package ui.widgets;

import app.core.GlobalContext;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.DrawStyle;
import app.graphics.Image;
import app.graphics.Label;

public class ImageLabel extends AbstractButton {
    private String imagePath;
    protected Image image;
    /**
     * Bit flags; any value other than exactly FIT_HEIGHT or FIT_WIDTH, FIT_BOTH included, loads at
     * both inner dimensions.
     */
    public static int FIT_HEIGHT = 0x01;
    public static int FIT_WIDTH = 0x02;
    public static int FIT_BOTH= FIT_HEIGHT | FIT_WIDTH;
    private int scaleMode = FIT_BOTH;
    private String altImagePath;
    private int innerStrokeWidth;
    private int outerStrokeWidth;
    private int strokeInset;
    private Label strokePaint;
    protected Color outerColor;
    protected Color innerColor;
    private boolean stroked;

    public ImageLabel(Component parent, String imagePath) {
        super(parent);
        this.imagePath = imagePath;
    }

    public ImageLabel(Component parent, String imagePath, ClickListener clickListener) {
        super(parent, clickListener);
        this.imagePath = imagePath;
    }

    private void updateImage() {
        // The stroke inset is removed on both sides, so outer 4 and inner 2 strokes on a 100-wide
        // label leave 88 for the image.
        int innerWidth = width - strokeInset * 2;
        int innerHeight = height - strokeInset * 2;
        String imagePath = enabled || altImagePath == null ? this.imagePath : altImagePath;
        // A cached image is kept only while its dimensions equal the inner size.
        if (image == null || !(innerWidth == image.getWidth() && innerHeight == image.getHeight())) {
            // FIT_HEIGHT loads to the inner height with -1 for width, then reloads by width if the
            // result is wider than the inner width; FIT_WIDTH mirrors this.
            if (scaleMode == FIT_HEIGHT) {
                this.image = GlobalContext.platform.loadImage(imagePath, -1, innerHeight);
                if (innerWidth > 0 && image.getWidth() > innerWidth) {
                    this.image = GlobalContext.platform.loadImage(imagePath, innerWidth, -1);
                }
            } else if (scaleMode == FIT_WIDTH) {
                this.image = GlobalContext.platform.loadImage(imagePath, innerWidth, -1);
                if (innerHeight > 0 && image.getHeight() > innerHeight) {
                    this.image = GlobalContext.platform.loadImage(imagePath, -1, innerHeight);
                }
            } else {
                this.image = GlobalContext.platform.loadImage(imagePath, innerWidth, innerHeight);
            }
        }
    }

    @Override
    public void draw(Canvas2 canvas) {
        // The image is loaded by setSize, and setImagePath clears it, so it is reloaded here when
        // missing.
        if (image == null) {
            updateImage();
        }
        drawImage(canvas, image);
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        updateImage();
    }

    public void initStroke() {
        strokePaint = GlobalContext.platform.createLabel();
        strokePaint.setStyle(DrawStyle.STROKE);
    }

    public void drawImage(Canvas2 canvas, Image icon) {
        if (imagePath.equals("base/back.png")) {
            System.out.print("");
        }
        super.draw(canvas);
        int imageWidth = icon.getWidth();
        int imageHeight = icon.getHeight();
        int offsetX = 0;
        int offsetY = 0;
        // Images smaller than the label are centered on that axis; larger ones start at the
        // top-left corner.
        if (imageWidth < width) {
            offsetX = (width - imageWidth) / 2;
        }
        if (imageHeight < height) {
            offsetY = (height - imageHeight) / 2;
        }
        canvas.drawImage(icon, posX + offsetX, posY + offsetY);
        if (stroked) {
            // The outer rectangle is inset by half its stroke and the inner one sits just inside
            // the outer stroke, inset by half its own. Outer 4 and inner 2 on a 100 by 100 label
            // draw at 2,2 sized 96 and at 5,5 sized 90.
            if (innerColor != null) {
                int marginOuter = outerStrokeWidth / 2;
                strokePaint.setStrokeWidth(outerStrokeWidth);
                strokePaint.setColor(outerColor);
                canvas.drawRect(posX + marginOuter, posY + marginOuter, width - outerStrokeWidth, height - outerStrokeWidth, strokePaint);

                int marginInner = innerStrokeWidth / 2;
                strokePaint.setStrokeWidth(innerStrokeWidth);
                strokePaint.setColor(innerColor);
                canvas.drawRect(posX + outerStrokeWidth + marginInner, posY + outerStrokeWidth + marginInner,
                            width - outerStrokeWidth * 2 - innerStrokeWidth, height - outerStrokeWidth * 2 - innerStrokeWidth, strokePaint);
            } else {
                // Without an inner color one rectangle, inset by half the combined width, is drawn
                // with only the outer width.
                int margin = strokeInset / 2;
                strokePaint.setColor(outerColor);
                strokePaint.setStrokeWidth(outerStrokeWidth);
                canvas.drawRect(posX + margin, posY + margin, width - strokeInset, height - strokeInset, strokePaint);
            }
        }
    }

    /**
     * Creates the stroke paint on first use; the combined width becomes strokeInset, which shrinks
     * the image only at the next reload through setSize or after setImagePath.
     */
    public void setStroke(int outerStrokeWidth, int innerStrokeWidth, Color outerColor, Color innerColor) {
        if (strokePaint == null) {
            initStroke();
        }
        this.outerStrokeWidth = outerStrokeWidth;
        this.innerStrokeWidth = innerStrokeWidth;
        this.outerColor = outerColor;
        this.innerColor = innerColor;
        strokeInset = outerStrokeWidth + innerStrokeWidth;
        strokePaint.setStrokeWidth(strokeInset);
        stroked = true;
    }


    public void setImagePath(String imagePath) {
        // Compares references, so an equal string in another object still clears the image, which
        // draw then reloads.
        if (this.imagePath != imagePath) {
            this.image = null;
            this.imagePath = imagePath;
        }
    }

    public void setStroked(boolean stroked) {
        this.stroked = stroked;
    }

    public final void setScaleMode(int mode) {
        this.scaleMode = mode;
    }
}
