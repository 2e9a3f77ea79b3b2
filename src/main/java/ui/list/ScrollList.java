package ui.list;

import app.core.ColorPalette;
import app.core.GlobalContext;
import app.graphics.Canvas2;
import app.graphics.DrawStyle;
import app.graphics.Event;
import app.graphics.Label;
import app.screen.AdRequestHelper;
import app.screen.BaseScreen;
import ui.widgets.Component;

/**
 * A vertical list of rows that scrolls by dragging. Subclasses give the row count, each row's
 * height, draw a row and act on a tapped row; drawRow gets the row's top on the screen, and
 * onRowClicked the screen x and the y inside the row. updateLayout must run after the rows change.
 */
public abstract class ScrollList extends Component {
    /** How far the rows are scrolled up, in pixels. */
    protected int scrollOffset;
    /** Gap below each row. */
    protected int itemSpacing;
    /** The height of the row being drawn; before any is drawn, that of the first row. */
    protected int cachedRowHeight;
    /** Total height of all rows with their gaps. */
    protected int contentHeight;
    /** Fills the list behind its rows, so it shows in the gaps between rows and below the last. */
    protected Label rowBackground;
    /** Separator lines, and the column divider of two-column lists. */
    protected Label dividerPaint;
    private boolean defaultDraw;
    private int[] rowTops = new int[0];
    private BaseScreen screen;

    public ScrollList(Component parent) {
        super(parent);
        rowBackground = GlobalContext.platform.createLabel();
        rowBackground.setStyle(DrawStyle.FILL);
        rowBackground.setColor(ColorPalette.colorWhite);
        // each row is filled with the list's background colour
        setBackgroundColor(ColorPalette.colorWhite);
        dividerPaint = GlobalContext.platform.createLabel();
        dividerPaint.setStyle(DrawStyle.FILL);
        dividerPaint.setColor(ColorPalette.colorLightGray);
    }

    protected abstract int getRowCount();

    public abstract int getRowHeight(int row);

    protected abstract void drawRow(Canvas2 canvas, int row, int y);

    /** Called for a tap on a row; does nothing unless a subclass acts on it. */
    protected void onRowClicked(int row, int x, int y) {
    }

    /** Called after each tapped row has been handled. */
    protected void notifyItemAction() {
    }

    /** Called when the list gets a new size; recomputes the rows. */
    protected void onSizeChanged(int width, int height) {
        updateLayout();
    }

    /** Recomputes the rows' places after their count or heights changed. */
    public void updateLayout() {
        int count = getRowCount();
        rowTops = new int[count + 1];
        int y = 0;
        for (int i = 0; i < count; i++) {
            rowTops[i] = y;
            y += getRowHeight(i) + itemSpacing;
        }
        rowTops[count] = y;
        contentHeight = y;
        cachedRowHeight = count > 0 ? getRowHeight(0) : 0;
        scrollBy(0);
    }

    /** Back to the top, with the rows recomputed. */
    public void reload() {
        scrollOffset = 0;
        updateLayout();
    }

    /** Back to the top, with the list laid out again for its new rows. */
    public void scrollToTop() {
        scrollOffset = 0;
        setSize(width, height);
    }

    /** Scrolls so that the given row is at the top, as far as the rows reach. */
    public void scrollTo(int row) {
        scrollOffset = row <= 0 || rowTops.length == 0 ? 0 : rowTops[Math.min(row, rowTops.length - 1)];
        scrollBy(0);
    }

    private void scrollBy(int amount) {
        scrollOffset = Math.max(0, Math.min(scrollOffset + amount, contentHeight - height));
    }

    /** The number of rows that fit the height, counted from the first one shown. */
    public int getVisibleRows() {
        int first = rowAt(scrollOffset);
        int count = 0;
        for (int i = Math.max(first, 0); i < rowTops.length - 1 && rowTops[i + 1] - scrollOffset <= height; i++) {
            count++;
        }
        return count;
    }

    /** The row at the given height in the content, or -1 past the rows and in the gaps. */
    private int rowAt(int contentY) {
        for (int i = 0; i < rowTops.length - 1; i++) {
            if (contentY >= rowTops[i] && contentY < rowTops[i] + getRowHeight(i)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void draw(Canvas2 canvas) {
        super.draw(canvas);
        canvas.clipRect(posX, posY, width, height);
        canvas.fillRect(posX, posY, width, height, rowBackground);
        for (int i = 0; i < rowTops.length - 1; i++) {
            int top = posY + rowTops[i] - scrollOffset;
            cachedRowHeight = getRowHeight(i);
            if (top + cachedRowHeight < posY || top > posY + height) {
                continue;
            }
            canvas.fillRect(posX, top, width, cachedRowHeight, getBackgroundPaint());
            drawRow(canvas, i, top);
            if (defaultDraw) {
                canvas.fillRect(posX, top + cachedRowHeight - 1, width, 1, dividerPaint);
            }
        }
        canvas.restore();
    }

    /** A drag scrolls the rows; a tap goes to the row under it. */
    @Override
    public void onEvent(Event event) {
        if (!containsEvent(event)) {
            return;
        }
        if (event.isDrag()) {
            scrollBy(-event.getDeltaY());
            event.setHandled(true);
            AdRequestHelper.instance.beginTransition();
        } else if (event.isScroll()) {
            scrollBy(event.getScrollAmount());
            event.setHandled(true);
            AdRequestHelper.instance.beginTransition();
        } else if (event.isClick()) {
            int row = rowAt(event.getY() - posY + scrollOffset);
            if (row >= 0) {
                onRowClicked(row, event.getX(), event.getY() - posY + scrollOffset - rowTops[row]);
                notifyItemAction();
                event.setHandled(true);
                AdRequestHelper.instance.beginTransition();
            }
        }
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        onSizeChanged(width, height);
    }

    /** With default drawing on, a separator line ends each row. */
    public void setDefaultDraw(boolean defaultDraw) {
        this.defaultDraw = defaultDraw;
    }

    public BaseScreen getScreen() {
        return screen;
    }

    /** The screen the list belongs to, for subclasses that switch back to it. */
    public void setScreen(BaseScreen screen) {
        this.screen = screen;
    }
}
