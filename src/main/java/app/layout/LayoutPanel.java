package app.layout;

import app.catalog.AppState;
import app.core.GlobalContext;
import app.core.ScreenMetrics;
import app.graphics.Canvas2;
import app.graphics.Event;
import java.util.ArrayList;
import ui.widgets.Component;

/**
Layout container that places its children in a column (vertical) or in a row.

Each child has a value and a value type:
 - type 2: fixed size; a non-negative value is in screen units, a negative value is a marker resolved by measureChild
 - type 1: share of the remaining space, relative to the other type 1 children
 - type 3: given a part of the remaining space, then sized by its own measured extent
*/
public class LayoutPanel extends Component {

    //============================================================
    //==  Types
    //============================================================


    /**
    Wrapper for layout components which contains value + value type data.
    */
    private class ChildView {
        Component view;      // component being added to layout.
        int value;              // value and valtype are used to calculate the height of the child, but
        int valType;            //     the measured height is what is stored.
        /**
         * For type 1 children, the layout pass overwrites this with the child's share.
         */
        int measuredSize;
        /**
         * Once non-zero, the layout pass only moves the child and uses this as its extent.
         */
        int resolvedSize;

        public ChildView(Component component, int value, int valType) {
            this.view = component;
            this.value = value;
            this.valType = valType;
            measure();
        }

        /**
         * Only type 2 is converted here, using the screen metrics at call time. Other types keep
         * the previous measuredSize.
         */
        void measure() {
            if (valType == 2) {
                if (value >= 0) {
                    ScreenMetrics dimension = GlobalContext.platform.getScreenMetrics();
                    if (vertical) {
                        measuredSize = dimension.toPixelsX(value);
                    } else {
                        measuredSize = dimension.toPixelsY(value);
                    }
                } else {
                    measuredSize = value;  // negative values are markers resolved by measureChild
                }
            }
        }

        @Override
        public String toString() {
            return "ChildView [value=" + value + ", valType=" + valType + ", " + view.toString() + "]";
        }
    }


    //============================================================
    //==  Instance
    //============================================================

    /**  True if the next setLocation recalculates the layout; otherwise it only moves the children. */
    private boolean dirty = false;

    private boolean vertical;
    private boolean weighted;
    /**
     * When set, fixed children that overflow are not scaled down.
     */
    private boolean stretch = false;

    /** All managed child components. */
    protected ArrayList<ChildView> children = new ArrayList<ChildView>();

    /**
     * Padding is applied on both ends along the layout axis and becomes the offset of the first
     * child.
     */
    private int paddingStart;
    /**
     * Padding is applied on both sides across the layout axis and becomes the cross offset of
     * every child.
     */
    private int paddingEnd;
    private int gap;

    // Height of the content; the sum of the children's heights when vertical.
    private int contentsHeight;


    //============================================================
    //==  Constructor
    //============================================================

    public LayoutPanel(Component parent, boolean isVertical) {
        super(parent);
        vertical = isVertical;
    }


    //============================================================
    //==  Private Methods
    //============================================================

    /**
     * Determine the size of a child along the layout direction.
     *
     * <p>Non-negative measured sizes are used as they are; negative ones are markers:
     *      <ul>
     *      <li>-1 - the child's own inset size, or its current size if it has none
     *      <li>-2 - this panel's current size
     *      <li>-3 - the summed sizes of the child panel's own children
     *      <li>-4 - the child's inset size after laying it out at this panel's size
     *      <li>-5 - the child's inset size
     *      </ul>
     */
    private int measureChild(ChildView child) {
        int measuredHeight = child.measuredSize;
        if (measuredHeight == -1) {
            // if child is itself a vertical layout, tell it how much room is available in the container.
            if (child.view instanceof FlexLayout && ((FlexLayout) child.view).isVertical()) {
                child.view.setSize(0, height);
            }
            if (vertical) {
                return verticalSize(child);
            } else {
                return horizontalSize(child);
            }
        } else if (measuredHeight == -2) {
            if (vertical) {
                return getWidth();
            } else {
                return getCurrentHeight();
            }
        } else if (measuredHeight == -3) {
            int totalHeight = 0;
            // The -3 marker requires the child to be a LayoutPanel. Its children are measured with
            // this panel's orientation and size.
            LayoutPanel panel = (LayoutPanel) child.view;
            for (ChildView subChild : panel.children) {
                int subHeight = measureChild(subChild);
                totalHeight += subHeight;
            }
            return totalHeight;
        } else if (measuredHeight == -4) {
            // The child is laid out at this panel's full size. setLocation runs the pass that
            // setSize marked pending, and the result is cached in resolvedSize.
            child.view.setSize(width, height);
            if (child.view instanceof LayoutPanel) {
                child.view.setLocation(0, 0);
            }
            if (vertical) {
                measuredHeight = child.view.getInsetX();
            } else {
                measuredHeight = child.view.getInsetY();
            }
            child.resolvedSize = measuredHeight;
            return measuredHeight;
        } else if (measuredHeight == -5) {
            if (vertical) {
                return child.view.getInsetX();
            } else {
                child.view.setHeight(height);  // Update allotted height to ensure that layout values calculate correctly.
                return child.view.getInsetY();
            }
        } else {
            return measuredHeight;
        }
    }

    private int verticalSize(ChildView child) {
        int height = child.view.getInsetX();
        if (height <= 0) {
            // no inset size, fall back to the current height
            height = child.view.getCurrentHeight();
        }
        return height;
    }

    private int horizontalSize(ChildView child) {
        int width = child.view.getInsetY();
        if (width <= 0) {
            // no inset size, fall back to getWidth()
            width = child.view.getWidth();
        }
        return width;
    }


    //============================================================
    //==  Overrides
    //============================================================

    @Override
    public int getHeight() {
        // This is the content extent from the last layout pass, not the allotted height.
        return contentsHeight;
    }

    @Override
    public int getInsetY() {
        // A vertical panel reports its largest child and a horizontal one the sum. Vertical
        // FlexLayout children are resized as a side effect.
        int totalHeight = 0;
        for (int i = 0; i < children.size(); i++) {
            ChildView cv = children.get(i);
            if (vertical) {
                int childHeight;
                if (cv.view instanceof FlexLayout && ((FlexLayout) cv.view).isVertical()) {
                    cv.view.setSize(0, height);
                    childHeight = cv.view.width;
                } else {
                    childHeight = cv.view.getInsetY();
                }
                totalHeight = Math.max(totalHeight, childHeight);
            } else {
                totalHeight += cv.view.getInsetY();
            }
        }
        return totalHeight;
    }

    @Override
    public void draw(Canvas2 canvas) {
        super.draw(canvas);
        for (int i = 0; i < children.size(); i++) {
            ChildView component = children.get(i);
            // Untouchable children are skipped for drawing, events and layout alike.
            if (component.view.isTouchable()) {
                component.view.draw(canvas);
            }
        }
    }

    @Override
    public void onEvent(Event event) {
        // When the content is taller than the panel, events are passed on even outside its bounds.
        if (containsEvent(event) || height < contentsHeight) {
            for (int i = 0; i < children.size(); i++) {
                ChildView component = children.get(i);
                if (component.view.isTouchable()) {
                    component.view.onEvent(event);
                    if (event.isConsumed()) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Lays out the children after a resize; otherwise only moves them.
     */
    @Override
    public void setLocation(int x, int y) {
        // Without a pending resize, the children are only shifted by the move delta.
        if (!dirty) {
            moveChildren(x, y);
            return;
        }
        dirty = false;
        super.setLocation(x, y);
        int w = width;
        int h = height;
        // Fixed sizes are re-converted from screen units on every pass only while logging is
        // enabled.
        if (AppState.isLoggingEnabled) {
            for (int i = 0; i < children.size(); i++) {
                ChildView view = children.get(i);
                view.measure();
            }
        }
        int numChildren = 0;
        int fixedSize = 0;
        double weightedSize = 0;
        double fractionalSize = 0;
        // This sums fixed pixels of type 2, weights of type 1 and values of type 3, counting
        // touchable children only.
        for (int i = 0; i < children.size(); i++) {
            ChildView cv = children.get(i);
            if (cv.view.isTouchable()) {
                numChildren++;
                if (cv.valType == 2) {
                    fixedSize += measureChild(cv);
                }
                if (cv.valType == 1) {
                    weightedSize += cv.value;
                }
                if (cv.valType == 3) {
                    fractionalSize += cv.value;
                }
            }
        }

        // Adjust available height to account for container padding and child component gaps.
        int padding = paddingStart;
        if (padding > 0) {
            if (vertical) {
                h -= (2 * padding);
            } else {
                w -= (2 * padding);
            }
        }
        padding = paddingEnd;
        if (padding > 0) {
            if (vertical) {
                w -= (2 * padding);
            } else {
                h -= (2 * padding);
            }
        }
        if (gap > 0) {
            if (vertical) {
                h -= gap * (numChildren - 1);
            } else {
                w -= gap * (numChildren - 1);
            }
        }

        // Set layout position for each component.
        int availableSize = vertical ? h - fixedSize : w - fixedSize;
        int pos = vertical ? y + paddingStart : x + paddingStart;
        double scale = 1.0;

        if (weighted) {
            int measure = vertical ? h : w;
            int weighted = 0, unweighted = 0;
            for (int i = 0; i < children.size(); i++) {
                ChildView cv = children.get(i);
                if (cv.view.isTouchable()) {
                    if (cv.valType == 2 && cv.measuredSize > 0) {
                        weighted += cv.measuredSize;
                    } else {
                        int measured = measureChild(cv);
                        unweighted += measured;
                    }
                }
            }
            if (availableSize >= 0) {
                scale = (measure - unweighted) / (double) weighted;
            } else {
                scale = (measure - weighted) / (double) unweighted;
            }
        } else if (stretch || availableSize >= 0) {
            scale = 1;
        } else {
            // Overflowing fixed children shrink proportionally and type 1 children get nothing.
            // For example, 400 available against 500 fixed gives scale 0.8.
            scale = (availableSize + fixedSize) / (double) fixedSize;
            availableSize = 0;
        }
        if (fractionalSize > 0 && availableSize > 0) {
            double fractionTotal = weightedSize + fractionalSize;
            for (int i = 0; i < children.size(); i++) {
                ChildView component = children.get(i);
                if (component.view.isTouchable() && component.valType == 3) {
                    // Each type 3 child gets a trial size, then its own measured inset becomes its
                    // extent and is taken from the space that type 1 children share.
                    int measureH = (int) Math.floor((availableSize * (double) component.value) / fractionTotal);
                    if (vertical) component.view.setSize(width, measureH);
                    else component.view.setSize(measureH, height);
                    if (component.view instanceof LayoutPanel) {
                        component.view.setLocation(0, 0);
                    }
                    measureH = vertical ? component.view.getInsetX() : component.view.getInsetY();
                    component.resolvedSize = measureH;
                    availableSize -= measureH;
                    // The height is set directly, so no further layout is triggered.
                    component.view.height = measureH;
                }
            }
        }

        contentsHeight = 0;
        for (int i = 0; i < children.size(); i++) {
            ChildView cv = children.get(i);
            if (cv.view.isTouchable()) {
                if (cv.valType == 1) {
                    // For example, weights 1 and 3 with 400 available give 100 and 300. Results
                    // below 0 become 0.
                    cv.measuredSize = Math.max((int) Math.round((((double) cv.value) / weightedSize) * availableSize), 0);
                }
                int measuredH = cv.resolvedSize;
                if (measuredH == 0) {
                    if (weighted) {
                        if (scale < 1.0) {
                            if (cv.value >= 0) {
                                measuredH = measureChild(cv);
                            } else {
                                measuredH = (int) (scale * measureChild(cv));
                            }
                        } else {
                            if (cv.value < 0) {
                                measuredH = measureChild(cv);
                            } else {
                                measuredH = (int) (scale * measureChild(cv));
                            }
                        }
                    } else {
                        measuredH = (int) (scale * measureChild(cv));
                    }
                    if (vertical) {
                        cv.view.setSize(w, measuredH);
                        cv.view.setLocation(x + paddingEnd, pos);
                    } else {
                        cv.view.setSize(measuredH, h);
                        cv.view.setLocation(pos, y + paddingEnd);
                    }
                    // A zero or -4 extent is measured again now that the child has been sized and
                    // placed.
                    if (measuredH == 0 || cv.measuredSize == -4) {
                        measuredH = (int) (scale * measureChild(cv));
                    }
                } else {
                    if (vertical) {
                        cv.view.setLocation(x + paddingEnd, pos);
                    } else {
                        cv.view.setLocation(pos, y + paddingEnd);
                    }
                }
                // The next child starts after this extent plus the gap.
                pos += gap + measuredH;
                if (vertical) {
                    if (cv.valType == 3) {
                        // Type 3 extents come from resolvedSize because their height was set
                        // directly.
                        contentsHeight += cv.resolvedSize;
                    } else {
                        contentsHeight += cv.view.getHeight();
                    }
                } else {
                    contentsHeight = Math.max(cv.view.getHeight(), contentsHeight);
                }
            }
        }
    }

    @Override
    public void setSize(int newWidth, int newHeight) {
        super.setSize(newWidth, newHeight);
        // The layout is deferred to the next setLocation, so callers must resize before placing.
        dirty = true;
    }

    //============================================================
    //==  Methods
    //============================================================

    public void addChild(Component component, int value, int valType) {
        // Type 2 sizes are converted once here. Later metric changes need setChildValue or
        // updateChildValue.
        children.add(new ChildView(component, value, valType));
    }

    public void insertChild(Component component, int value, int valType, int position) {
        children.add(position, new ChildView(component, value, valType));
    }

    /**
     * Neither this nor updateChildValue marks the panel dirty, so the change applies on the next
     * setSize followed by setLocation.
     */
    public void setChildValue(int pos, int value, int valType) {
        ChildView child = children.get(pos);
        child.value = value;
        child.valType = valType;
        child.measure();
    }

    public void updateChildValue(Component component, int value, int valType) {
        for (int i = 0; i < children.size(); i++) {
            ChildView child = children.get(i);
            if (child.view == component) {
                child.value = value;
                child.valType = valType;
                child.measure();
                break;
            }
        }
    }

    public void clearChildren() {
        children.clear();
    }

    /**
     * The new component inherits the old entry's value, type and resolvedSize.
     */
    public void replaceChild(Component oldValue, Component newValue) {
        for (int i = 0; i < children.size(); i++) {
            ChildView child = children.get(i);
            if (child.view == oldValue) {
                child.view = newValue;
                break;
            }
        }
    }

    final public void setGap(int gap) {
        this.gap = gap;
    }

    public void setStretch(boolean isStretch) {
        this.stretch = isStretch;
    }

    public void moveChildren(int newX, int newY) {
        // The delta must be taken before super.setLocation updates posX and posY.
        int dx = newX - posX;
        int dy = newY - posY;
        super.setLocation(newX, newY);
        for (int i = 0; i < children.size(); i++) {
            Component component = children.get(i).view;
            // Nested panels that are not dirty shift their own children the same way.
            component.setLocation(component.posX + dx, component.posY + dy);
        }
    }

    @Override
    public String toString() {
        return "LayoutPanel [numChildren=" + children.size() + ", layoutVertical=" + vertical + ", contentsHeight=" + contentsHeight
        + ", " + super.toString() + "]";
    }

    final public void setPaddingEnd(int padding) {
        this.paddingEnd = padding;
    }

    final public void setPaddingStart(int padding) {
        this.paddingStart = padding;
    }
}
