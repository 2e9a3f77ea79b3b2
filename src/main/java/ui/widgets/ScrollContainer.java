/*
 * Shows one content component through a vertical viewport, moving the content's location by
 * scrollOffset rather than copying pixels. Scroll events inside the bounds change the offset, and
 * clampScroll keeps it between zero and contentSize minus the viewport height. Other events inside
 * the bounds go to the content. setContent must be called before setLocation, setSize, draw or any
 * event, since all of them use the content. The scroll bar base class reads getViewSize and
 * getTotalSize to draw its thumb.
 */
package ui.widgets;

import app.screen.AdRequestHelper;
import app.graphics.Canvas2;
import app.graphics.Event;

/**
 * Simple container that scrolls its content. Does not check the content components against overlapping.
 * 
 */
@SuppressWarnings("serial")
public class ScrollContainer extends AutoHideScrollBar {
    protected int scrollOffset;
    protected int contentSize;
    private Component content;

    public ScrollContainer(Component parent) {
        super(parent, true);
    }

    public void updateContentSize() {
        contentSize = content.getHeight();
    }

    public void scrollBy(int amount) {
        // Subtracting means a positive amount lowers the offset; for example, offset 50 scrolled
        // by 20 becomes 30.
        scrollOffset -= amount;
        clampScroll();
        content.setLocation(posX, posY - scrollOffset);
    }

    public void scrollTo(int offsetValue) {
        scrollOffset = offsetValue;
        clampScroll();
        content.setLocation(posX, posY - scrollOffset);
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public final void setContent(Component newContent) {
        content = newContent;
    }

    @Override
    public void draw(Canvas2 g) {
        super.paintBase(g);
        // The clip hides content outside the viewport, and the thumb is painted after restore so
        // it stays on top.
        g.clipRect(posX, posY, width, height);
        content.draw(g);
        g.restore();
        super.paintThumb(g);
    }

    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
        // Events outside the bounds are dropped, including non-scroll ones meant for the content.
        if (contains(event.getX(), event.getY())) {
            if (event.isScroll()) {
                int scrollAmount = event.getScrollAmount();
                scrollBy(scrollAmount);
                AdRequestHelper.instance.beginTransition();
            } else
                content.onEvent(event);
        }
    }

    /** Overridden to set component bounds. */
    @Override
    public void setLocation(int x, int y) {
        super.setLocation(x, y);
        content.setLocation(x, y - scrollOffset);
        contentSize = content.getHeight();
    }

    /** Overridden to set internal size of components. */
    @Override
    public void setSize(int w, int h) {
        super.setSize(w, h);
        // contentSize is read back after sizing because the content's reported height may differ
        // from h.
        content.setSize(w, h);
        contentSize = content.getHeight();
    }

    @Override
    public int getViewSize() {
        return scrollOffset;
    }

    @Override
    public int getTotalSize() {
        return contentSize;
    }

    protected void clampScroll() {
        // Content 500 px tall in a 200 px viewport allows at most 300. For content shorter than
        // the viewport the bound goes negative, and the check below resets it to zero.
        if (scrollOffset > contentSize - height) {
            scrollOffset = contentSize - height;
        }
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
    }

}
