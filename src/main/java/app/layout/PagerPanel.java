/*
 * Shows one page of a row-major grid at a time and swipes to an adjacent page, or in scrolling
 * mode stacks every page vertically with dashed dividers and scrolls them by drag. In swipe mode a
 * drag first passes a 10-pixel dead zone, then picks an axis; prepareSwipe finds the neighbor
 * index and positionPages moves both pages with the finger. A release past half a page commits the
 * change and notifies the PageListener. setRows, setColumns and setPages must run before swiping,
 * since prepareSwipe divides by columns and reads the page list. initStyle reads scrolling, so
 * spacing only changes when it is rerun.
 */
package app.layout;

import app.core.ColorPalette;
import app.core.GlobalContext;
import app.core.Platform;
import app.core.ScreenMetrics;
import app.screen.AdRequestHelper;
import java.util.ArrayList;
import app.graphics.Canvas2;
import app.graphics.DashStyle;
import app.graphics.DrawStyle;
import app.graphics.Event;
import app.graphics.Label;
import ui.widgets.Component;

/**
* A swipeable container that shows one page of a rows-by-columns grid at a time and moves to the
* neighboring page on a horizontal or vertical swipe. In scrolling mode all pages are stacked
* vertically with dashed divider lines between them.
*/
public class PagerPanel extends Component {
    // Layout geometry
    private int rows, columns;
    /**
     * 40 units in swipe mode and 12 in scroll mode, converted by toPixelsY in initStyle.
     */
    private int spacing;        // gap between pages in pixels

    // Drawing assistants
    private Label dividerStroke;
    private int gap;            // horizontal inset for divider line in scroll mode

    // Swipe state
    private boolean horizontal;
    /**
     * True only while a neighbor page exists for the current drag; draw then paints both pages,
     * and release checks it before committing.
     */
    private boolean transitioning;
    /**
     * Set when the drag offset is negative; a negative offset moves to a higher index (right or
     * down), so backward here means forward through the grid.
     */
    private boolean backward;
    /**
     * Row-major index of the shown page: row is pageIndex / columns, column is pageIndex %
     * columns.
     */
    private int pageIndex;
    /**
     * Index that prepareSwipe picked for the neighbor, or -1 when the grid has none in the drag
     * direction; copied into pageIndex on a committed release.
     */
    private int nextIndex;
    private Component currentPage;
    private Component targetPage;

    // Page list
    private ArrayList<Component> pages;
    private PageListener listener;

    // Vertical scroll state
    private boolean scrolling;
    /**
     * Pixels scrolled from the top, kept between 0 and contentSize - height by onEvent.
     */
    private int scrollOffset;
    /**
     * Sum of all page heights plus one spacing between each neighboring pair; computed in
     * setScrolling and setLocation.
     */
    private int contentSize;

    public PagerPanel(Component parent) {
        super(parent);
        // Runs with scrolling still false, so the swipe-mode spacing applies until setScrolling is
        // called.
        initStyle();
    }

    // Prepares for swipe transition
    private void prepareSwipe(int offset) {
        // Example with columns 3, rows 2 and pageIndex 4 (row 1, column 1): a horizontal offset of
        // -50 sets backward and picks index 5, +50 picks 3, and a vertical -50 finds row 1 is the
        // last row and leaves -1.
        nextIndex = -1;
        backward = offset < 0;

        int col = pageIndex % columns;
        int row = pageIndex / columns;

        if (horizontal) {
            if (backward && col < columns - 1) {
                nextIndex = pageIndex + 1;
            } else if (!backward && col > 0) {
                nextIndex = pageIndex - 1;
            }
        } else {
            // vertical: swipe up goes forward (down), swipe down goes backward (up)
            if (backward && row < rows - 1) {
                nextIndex = pageIndex + columns;
            } else if (!backward && row > 0) {
                nextIndex = pageIndex - columns;
            }
        }

        // Neighbor page, or null when there is none in that direction
        targetPage = (nextIndex != -1 && nextIndex < pages.size())
            ? pages.get(nextIndex)
            : null;

        // Positioned before transitioning is set, so a drag with no neighbor keeps the current
        // page at the panel origin.
        positionPages(offset);
        transitioning = (targetPage != null);
    }

    // Lays out both current and target pages at their transitional positions
    private void positionPages(int offset) {
        if (targetPage == null) {
            // No neighbor page; keep current page centered
            currentPage.setLocation(posX, posY);
            return;
        }
        if (horizontal) {
            // Example with width 300, spacing 40 and offset -50 going backward: current page at
            // posX - 50 and target at posX + 290, so the spacing gap stays between them.
            currentPage.setLocation(posX + offset, posY);
            if (backward) {
                // forward swipe: target enters from right
                targetPage.setLocation(posX + width + offset + spacing, posY);
            } else {
                // backward swipe: target enters from left
                targetPage.setLocation(posX - width + offset - spacing, posY);
            }
        } else {
            currentPage.setLocation(posX, posY + offset);
            if (backward) {
                // forward swipe: target enters from bottom
                targetPage.setLocation(posX, posY + height + offset + spacing);
            } else {
                // backward swipe: target enters from top
                targetPage.setLocation(posX, posY - height + offset - spacing);
            }
        }
    }

    private void initStyle() {
        ScreenMetrics metrics = GlobalContext.platform.getScreenMetrics();
        // Smaller gap between pages in scroll mode
        spacing = metrics.toPixelsY(scrolling ? 12 : 40);

        // Stroke style used by draw for the dashed dividers between stacked pages in scroll mode.
        dividerStroke = GlobalContext.platform.createLabel();
        dividerStroke.setStyle(DrawStyle.STROKE);
        dividerStroke.setStrokeWidth(metrics.toPixelsY(6));
        dividerStroke.setDashStyle(DashStyle.DASHED);
        dividerStroke.setColor(ColorPalette.colorBlack);
        gap = metrics.toPixelsY(10);
    }

    // Places all scroll-mode components at their current vertical offset
    private void layoutScrollItems() {
        if (pages == null) return;
        // When everything fits, any previous offset is dropped so the pages start at the top.
        if (contentSize <= height) {
            scrollOffset = 0;
        }
        int offset = -scrollOffset;
        // Each page starts one spacing below the previous page's bottom, shifted up by
        // scrollOffset; heights of 400 and spacing 12 put page 1 at posY + 412 - scrollOffset.
        for (int i = 0; i < pages.size(); i++) {
            pages.get(i).setLocation(posX, posY + offset);
            offset += pages.get(i).getHeight() + spacing;
        }
    }

    @Override
    public void draw(Canvas2 canvas) {
        super.draw(canvas);
        // Covers the whole panel area before any page is painted, so areas between pages are
        // painted over.
        canvas.fillRect(posX, posY, width, height);

        if (scrolling) {
            for (int i = 0; i < pages.size(); i++) {
                if (i != 0) {
                    // The divider sits halfway into the spacing gap above page i; page 0 has no
                    // gap above it.
                    int lineY = pages.get(i).getPosY() - spacing / 2;
                    canvas.drawLine(posX + gap, lineY,
                           posX + width - gap, lineY, dividerStroke);
                }
                pages.get(i).draw(canvas);
            }
        } else if (transitioning) {
            // During a swipe both pages are painted; positionPages has offset them so they sit
            // side by side.
            currentPage.draw(canvas);
            targetPage.draw(canvas);
        } else if (currentPage != null) {
            currentPage.draw(canvas);
        }

        // Finalize Drawing
        canvas.flush();
    }

    @Override
    public void onEvent(Event event) {
        // Saved to detect whether a drag actually changed the offset before relaying out.
        int oldOffset = scrollOffset;

        // CASE 1: Scrolling mode
        if (scrolling) {
            // Drags scroll only when the content is taller than the panel.
            if (event.isDrag() && (contentSize > height)) {
                // Dragging down (positive deltaY) lowers the offset, so the content moves down
                // with the finger.
                scrollOffset -= event.getDeltaY();

                // Example: contentSize 1224 and height 400 limit the offset to 0..824.
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                } else if (scrollOffset > contentSize - height) {
                    scrollOffset = contentSize - height;
                }

                if (oldOffset != scrollOffset) {
                    layoutScrollItems();
                    // Only a real change triggers the relayout and the invalidateIfOwned call on
                    // the parent.
                    AdRequestHelper.instance.invalidateIfOwned(getParent());
                }
            } else if (event.isPressed() && containsEvent(event)) {
                // Converts the press to content coordinates, then subtracts each page plus its
                // spacing until it lands inside one; with heights 400 and spacing 12, a hitY of
                // 450 reaches page 1 at 38, and a hitY of 405 inside the gap goes negative and
                // also goes to page 1.
                int hitY = event.getY() - posY + scrollOffset;
                for (int i = 0; i < pages.size(); i++) {
                    int pageH = pages.get(i).getHeight();
                    if (hitY < pageH) {
                        pages.get(i).onEvent(event);
                        // Marks the event handled and stops; presses below the last page fall
                        // through unhandled.
                        event.setHandled(true);
                        return;
                    }
                    hitY -= (pageH + spacing);
                }
            }

        // CASE 2: Swipe mode
        } else if (event.isDrag()) {
            // Offsets are measured from the drag start, not per event, so the pages track the
            // total finger travel.
            int dx = event.getX() - event.getStartX();
            int dy = event.getY() - event.getStartY();

            if (transitioning) {
                // The axis chosen at swipe start stays fixed for the rest of the gesture.
                int totalDrag = horizontal ? dx : dy;
                // A drag that crosses back over its start point flips direction, so the neighbor
                // is recomputed for the other side.
                if (backward != totalDrag < 0) {
                    prepareSwipe(totalDrag);  // direction reversed, reset
                    return;
                }
                positionPages(totalDrag);
                return;
            }

            // Wait for enough movement before committing to a swipe
            if (Math.abs(dx) < 10 && Math.abs(dy) < 10) {
                return;
            }

            // Ties go vertical; only strictly larger horizontal travel picks the horizontal axis.
            horizontal = (Math.abs(dx) > Math.abs(dy));
            prepareSwipe(horizontal ? dx : dy);

        } else if (event.isRelease() && transitioning && !scrolling) {
            // Cleared first so draw shows a single page again whatever the outcome.
            transitioning = false;

            int dx = event.getX() - event.getStartX();
            int dy = event.getY() - event.getStartY();

            // Commit only once dragged past half a page
            boolean swiped = horizontal ? Math.abs(dx) > (width + spacing) / 2
                                        : Math.abs(dy) > (height + spacing) / 2;

            // Example: width 300 and spacing 40 give a threshold of 170, so a 171-pixel horizontal
            // drag commits.
            if (swiped) {
                pageIndex = nextIndex;
                currentPage = targetPage;

                if (listener != null) {
                    listener.onPageChanged(currentPage);
                }
            }

            // Whether or not the page changed, the shown page returns to the panel origin.
            targetPage = null;
            currentPage.setLocation(posX, posY);

        // CASE 3: Default (forward events to child)
        } else if (currentPage.containsEvent(event)) {
            // In swipe mode, non-drag events and releases without a transition go to the visible
            // page when they fall inside it.
            currentPage.onEvent(event);
        }
    }

    @Override
    public void setLocation(int x, int y) {
        super.setLocation(x, y);

        // While a swipe is in progress positionPages places the pages, so they are not moved here.
        if (!transitioning && currentPage != null) {
            currentPage.setLocation(x, y);
        }
        if (scrolling) {
            // Pages are placed before contentSize is recomputed, so layoutScrollItems checks the
            // previous total.
            layoutScrollItems();
            contentSize = 0;
            for (int i = 0; i < pages.size(); i++) {
                if (i > 0) contentSize += spacing;
                contentSize += pages.get(i).getHeight();
            }
        }
    }

    @Override
    public void setSize(int width, int height) {
        // On Swing the metrics are reread on each resize, so spacing, stroke width and divider
        // inset are recomputed.
        if (GlobalContext.platform.getPlatform() == Platform.SWING) {
            initStyle();
        }
        // A height change makes the old scroll position meaningless, so it returns to the top.
        if (height != this.height) {
            scrollOffset = 0;
        }
        super.setSize(width, height);
        if (pages != null) {
            for (int i = 0; i < pages.size(); i++) {
                // Every page is given the panel's full size, one page per viewport.
                pages.get(i).setSize(width, height);
            }
        }
    }

    public int getColumns() { return columns; }
    public int getSpacing() { return spacing; }

    public void resetScroll() { scrollOffset = 0; }

    public void setCurrentPage(Component page) {
        currentPage = page;
        // pageIndex follows the page's position in the list so later swipes find the right
        // neighbors.
        pageIndex = pages.indexOf(page);
        currentPage.setLocation(posX, posY);
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
        // Rerun so spacing switches between the 12-unit scroll gap and the 40-unit swipe gap.
        initStyle();
        if (scrolling) {
            horizontal = false;
            backward = true;
            scrollOffset = 0;
            contentSize = 0;
            // The null check lets scrolling be enabled before setPages; contentSize then stays 0.
            for (int i = 0; pages != null && i < pages.size(); i++) {
                if (i > 0) contentSize += spacing;
                contentSize += pages.get(i).getHeight();
            }
            layoutScrollItems();
        }
    }

    public void setListener(PageListener listener) { this.listener = listener; }
    /**
     * Needed before any swipe, since prepareSwipe divides by columns.
     */
    public void setColumns(int columns) { this.columns = columns; }
    public void setRows(int rows) { this.rows = rows; }

    public void setPages(ArrayList<Component> pages) {
        this.pages = pages;
        if (scrolling) {
            scrollOffset = 0;
            layoutScrollItems();
        } else {
            pageIndex = 0;
            // Swipe mode starts on the first page, so the list must not be empty.
            currentPage = pages.get(0);
        }
    }
}
