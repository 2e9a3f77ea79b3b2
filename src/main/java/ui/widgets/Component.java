/*
 * Base drawable widget holding a rectangle (position and size), a parent link, touch hit-testing
 * and an optional background that is either a solid colour fill or a named image. The image is
 * loaded lazily: setBackgroundName only drops the cached image, and the next setSize, setWidth or
 * setHeight calls reloadBackground, which keeps the cached image only if the dimensions that
 * matter for the size mode still match. draw then paints the image according to the same mode, or
 * fills the rectangle with the colour paint when no image is present. Lifecycle and event hooks
 * are empty for subclasses to override.
 */
package ui.widgets;

import app.core.ColorPalette;
import app.core.GlobalContext;
import app.core.ScreenMetrics;
import app.screen.BaseScreen;
import app.graphics.Canvas2;
import app.graphics.Color;
import app.graphics.DrawStyle;
import app.graphics.Drawable;
import app.graphics.Event;
import app.graphics.Image;
import app.graphics.Label;

public abstract class Component implements Drawable {
    public int width;
    public int height;
    public int posX;
    public int posY;

    private Component parent;
    private boolean touchable = true;
    // 1 stretch, 2 tile horizontally, 3 tile vertically, 4 fixed size, 5 cover keeping the aspect ratio
    private int sizeMode = 1;
    private String backgroundName;
    private Image backgroundImage;
    /**
     * Size the background image was last requested at; tiling modes store -1 for the tiled
     * dimension and pass it to loadImage, and draw later overwrites that dimension with the
     * image's real size.
     */
    private int savedWidth;
    private int savedHeight;
    /**
     * Target image size for mode 4, set through setFixedWidth/setFixedHeight or
     * applyScreenDefaults; it stays 0 until one of them is called.
     */
    private int fixedWidth;
    private int fixedHeight;
    /**
     * Fill paint for a solid background, created lazily by setBackgroundColor and reused for later
     * colours.
     */
    private Label backgroundPaint;

    public Component(Component parent) {
        this.parent = parent;
    }

    /**
     * Called only while backgroundName is non-null. reload starts true when no image is cached,
     * and each mode adds its own staleness test; the tiling modes compare only the cross-axis
     * dimension because repetition covers the tiled axis.
     */
    private void reloadBackground() {
        boolean reload = backgroundImage == null;
        savedWidth = width;
        savedHeight = height;
        switch (sizeMode) {
            case 2:
                reload = reload || backgroundImage.getHeight() != height;
                savedWidth = -1;
                break;
            case 3:
                reload = reload || backgroundImage.getWidth() != width;
                savedHeight = -1;
                break;
            case 4:
                reload = reload || backgroundImage.getWidth() != fixedWidth || backgroundImage.getHeight() != fixedHeight;
                savedWidth = fixedWidth;
                savedHeight = fixedHeight;
                break;
            // Cover mode derives a size from the fixed ratio constant that covers the component.
            // Example 1000x500: height becomes (int)(1000/1.4594594594594594)=685, at least 500,
            // so 1000x685. Example 1000x800: 685 is below 800, so height becomes 800 and width
            // (int)(800*1.4594594594594594)=1167.
            case 5:
                if (savedWidth > savedHeight) {
                    savedHeight = (int) (savedWidth / 1.4594594594594594);
                    if (savedHeight < height) {
                        savedHeight = height;
                        savedWidth = (int) (height * 1.4594594594594594);
                    }
                } else {
                    // Portrait or square: the height is kept and the width grows by the ratio, so
                    // for a positive height the width exceeds it.
                    savedWidth = (int) (savedHeight * 1.4594594594594594);
                }
                reload = reload || backgroundImage.getWidth() != savedWidth || backgroundImage.getHeight() != savedHeight;
                break;
            case 1:
                reload = reload || backgroundImage.getWidth() != width || backgroundImage.getHeight() != height;
                break;
        }
        // On load failure the name goes through resolveImageName; the base implementation returns
        // null, which clears backgroundName so later size changes no longer try to reload. If the
        // second attempt also fails, the component falls back to a black fill.
        if (reload) {
            backgroundImage = GlobalContext.platform.loadImage(backgroundName, savedWidth, savedHeight);
            if (backgroundImage == null) {
                System.out.println("Can not access background image");
                backgroundName = resolveImageName(backgroundName);
                if (backgroundName != null) {
                    backgroundImage = GlobalContext.platform.loadImage(backgroundName, savedWidth, savedHeight);
                }
                if (backgroundImage == null) {
                    setBackgroundColor(ColorPalette.colorBlack);
                }
            }
        }
    }

    public final String getBackgroundName() {
        return backgroundName;
    }

    public final Label getBackgroundPaint() {
        return backgroundPaint;
    }

    public final Component getParent() {
        return parent;
    }

    public int getInsetY() {
        return  0;
    }

    public int getInsetX() {
        return  0;
    }

    public final int getPosX() {
        return posX;
    }

    public final int getPosY() {
        return posY;
    }

    /**
     * True only when neither a colour nor an image name is set; a name whose image failed to load
     * still counts as a background.
     */
    public final boolean hasNoBackground() {
        return backgroundPaint == null && backgroundName == null;
    }

    /**
     * Walks the parent chain starting from the parent, not from this component, and returns the
     * first BaseScreen ancestor, or null if there is none.
     */
    public final BaseScreen getOwnerPanel() {
        for (Component p = parent; p != null; p = p.getParent()) {
            if (p instanceof BaseScreen) {
                return (BaseScreen)p;
            }
        }
        return null;
    }

    public final int getCurrentHeight() {
        return height;
    }

    public final int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String resolveImageName(String name) {
        return null;
    }

    /**
     * Half-open bounds: a point at posX+width or posY+height is outside. A non-touchable component
     * contains no point.
     */
    public final boolean contains(int x, int y) {
        return touchable && x >= posX && x < posX + width && y >= posY && y < posY + height;
    }

    /**
     * Also matches when the event has no origin and its start point lies inside, so a gesture that
     * began here still hits this component.
     */
    public boolean containsEvent(Event event) {
        return contains(event.getX(), event.getY()) ||
                (!event.hasOrigin() && contains(event.getStartX(), event.getStartY()));
    }

    public boolean isTouchable() {
        return touchable;
    }

    /**
     * A loaded image takes precedence over the colour paint; with neither, nothing is drawn.
     */
    public void draw(Canvas2 canvas) {
        if (backgroundImage != null) {
            if (sizeMode == 5) {
                // Cover mode with an image wider than the component: it is shifted left so its
                // right edge lines up with the component's right edge, without clipping.
                if (savedWidth > width) {
                    canvas.drawImage(backgroundImage, posX + (width - savedWidth), posY);
                } else {
                    // Otherwise the taller image is clipped to the bounds and shifted up, by half
                    // the overflow to centre it, or by the whole overflow (bottom-aligned) for
                    // names containing bubbles or clouds. Example savedHeight 685, height 500:
                    // inset 92 centred, 185 bottom-aligned.
                    int inset = !backgroundName.contains("bubbles") && !backgroundName.contains("clouds") ? (savedHeight - height) / 2 : savedHeight - height;
                    canvas.clipRect(posX, posY, width, height);
                    canvas.drawImage(backgroundImage, posX, posY - inset);
                    canvas.restore();
                }
            } else if (sizeMode == 1) {
                canvas.drawImage(backgroundImage, posX, posY);
            } else if (sizeMode == 2) {
                canvas.clipRect(posX, posY, width, height);
                // Uses the loaded image's real width because reloadBackground stored -1. Example
                // width 500 with a 120-pixel tile: ceil(4.17)=5 copies, the last one cut by the
                // clip.
                savedWidth = backgroundImage.getWidth();
                int frames = (int)Math.ceil(width / (double)savedWidth);
                for (int n = 0;  n < frames; ++n) {
                    canvas.drawImage(backgroundImage, posX + savedWidth * n, posY);
                }
                canvas.restore();
            } else if (sizeMode == 3) {
                canvas.clipRect(posX, posY, width, height);
                // Same tiling along the vertical axis; the clip trims the last partial tile.
                savedHeight = backgroundImage.getHeight();
                int frames = (int)Math.ceil(height / (double)savedHeight);
                for (int n = 0;  n < frames; ++n) {
                    canvas.drawImage(backgroundImage, posX, posY + savedHeight * n);
                }
                canvas.restore();
            } else if (sizeMode == 4) {
                // The image loaded at fixedWidth x fixedHeight is scaled into the component's
                // bounds.
                canvas.drawImageRect(backgroundImage, posX, posY, width, height, null);
            }
        } else if (backgroundPaint != null) {
            canvas.fillRect(posX, posY, width, height, backgroundPaint);
        }
    }

    @Override
    public void onEvent(Event event) {
    }

    public void onResumed() {
    }

    public void onPaused() {
    }

    public final void setSizeMode(int sizeMode) {
        this.sizeMode = sizeMode;
    }

    /**
     * Drops the cached image when the name changes or either name is null; nothing is loaded until
     * the next setSize, setWidth or setHeight, so set the name before sizing.
     */
    public void setBackgroundName(String name) {
        if (name == null || backgroundName == null || !name.equals(backgroundName)) {
            backgroundImage = null;
        }
        backgroundName = name;
    }

    /**
     * Null removes the colour fill but leaves any image name in place.
     */
    public void setBackgroundColor(Color color) {
        if (color == null) {
            backgroundPaint = null;
            return;
        }
        if (backgroundPaint == null) {
            backgroundPaint = GlobalContext.platform.createLabel();
            backgroundPaint.setStyle(DrawStyle.FILL);
        }
        backgroundPaint.setColor(color);
    }

    public void setHeight(int h) {
        height = h;
        if (backgroundName != null) {
            reloadBackground();
        }
    }

    public void setParent(Component parent) {
        this.parent = parent;
    }

    public void setLocation(int x, int y) {
        posX = x;
        posY = y;
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
        if (backgroundName != null) {
            reloadBackground();
        }
    }

    public final void setFixedHeight(int fixedHeight) {
        this.fixedHeight = fixedHeight;
    }

    public final void setFixedWidth(int fixedWidth) {
        this.fixedWidth = fixedWidth;
    }

    /**
     * Picks a base image size by screen type (512 for large tablets, 350 for small tablets, 256
     * otherwise), converted through toPixelsY, as the mode 4 target size; it takes effect at the
     * next reload.
     */
    public void applyScreenDefaults() {
        ScreenMetrics screenMetrics = GlobalContext.platform.getScreenMetrics();
        ScreenMetrics.ScreenType screenType = screenMetrics.screenType;
        int imageSize = screenMetrics.toPixelsY(screenType == ScreenMetrics.ScreenType.LARGE_TABLET ?
                512 : screenType == ScreenMetrics.ScreenType.SMALL_TABLET ? 350 : 256);
        setFixedWidth(imageSize);
        setFixedHeight(imageSize);
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setWidth(int w) {
        width = w;
        if (backgroundName != null) {
            reloadBackground();
        }
    }

    @Override
    public String toString() {
        return "Class=" + getClass().getSimpleName() + ", x=" + posX + ", y=" + posY + ", width=" + width + ", height=" + height;
    }
}
