/*
 * Splits its area between two child components along one axis at a pixel offset, position,
 * measured from its left edge (vertical) or top edge, with a divider band of dividerSize pixels
 * after it. Dragging near the divider changes position, clamps it between a percentage-based
 * minimum and a reserve for the second pane, writes it to the PreferenceStore and relays out;
 * layoutSplit sets sizes and layoutChildren sets locations. When only one child is touchable it
 * gets the whole area and no divider is drawn or dragged. setFirst and setSecond must be called
 * before layout, drawing, events or the percent setters, which all dereference both children.
 */
package app.layout;

import app.catalog.AppState;
import app.core.GlobalContext;
import app.core.ScreenMetrics;
import app.screen.AdRequestHelper;
import app.settings.PreferenceBase;
import app.settings.PreferenceManager;
import app.settings.PreferenceStore;
import app.graphics.Canvas2;
import app.graphics.Event;
import ui.widgets.Component;
import ui.widgets.ScrollTrack;

/**
 * Draggable split container that lets the user adjust the ratio between
 * a primary and secondary component.
 *
 * <p>Supports:
 * <ul>
 *   <li>Horizontal or vertical orientation</li>
 *   <li>First/second component logic</li>
 *   <li>Persisted divider position (via {@link PreferenceStore})</li>
 *   <li>Fallback behavior when one component is untouchable</li>
 * </ul>
 * </p>
 */
public class SplitPanel extends Component {

    /**
     * Appended to the preference key when non-null, giving this panel its own stored position
     * under the PreferenceBase default text.
     */
    private String prefKeySuffix;

    private Component firstComponent;
    private Component secondComponent;

    private boolean vertical;
    private boolean persistent;

    /**
     * Percent of the split axis used as the smallest allowed position.
     */
    private int minPercent = 10;
    /**
     * Percent of the split axis kept for the second pane, stored as minSplitSize by updateLimits.
     */
    private int maxPercent = 10;

    private int minPosition;
    private int minSplitSize;
    /**
     * Offset of the divider in pixels from the panel's left or top edge; the first pane is this
     * many pixels long.
     */
    private int position;
    /**
     * Last position written to or read from preferences; getClampedPosition starts from it.
     */
    private int savedPosition;

    private ScrollTrack divider;
    private int dividerSize;

    private boolean secondFirst;
    /**
     * When set, the divider is not drawn and setSize leaves dividerSize unchanged.
     */
    private boolean fixedSize;
    /**
     * While set, every event goes to the children and no drag can start.
     */
    private boolean locked;

    /**
     * Stays true from a press in the grab zone until a non-drag event, so a drag continues even if
     * the pointer leaves the zone.
     */
    private boolean dragging;
    private PreferenceStore prefs;
    private DefaultGridStrategy sizeListener;

    /**
     * Extra grab margins in pixels: the zone is widened by minFirst toward the first pane and by
     * minSecond toward the second.
     */
    private int minFirst;
    private int minSecond;

    /**
     * For persistent panels, mirrors !AdRequestHelper.instance.isFinished() and selects which
     * stored key getPreferenceKey uses.
     */
    private boolean rememberedFlag;

    /**
     * Creates a new split panel with a divider drag-handle section.
     *
     * @param parent the parent container
     * @param vertical {@code true} for vertical split (divider moves horizontally),
     *                 {@code false} for horizontal split
     * @param prefKeySuffix optional suffix for persisted preference keys
     * @param persistent whether the divider position is stored per orientation
     */
    public SplitPanel(Component parent, boolean vertical, String prefKeySuffix, boolean persistent) {

        super(parent);

        this.prefKeySuffix = prefKeySuffix;
        this.vertical = vertical;
        this.persistent = persistent;

        // Initialize state
        if (persistent) {
            // Captures the current state so syncRememberedState only reloads when it later
            // changes.
            rememberedFlag = !AdRequestHelper.instance.isFinished();
        }

        divider = new ScrollTrack(this);
        prefs = PreferenceManager.getInstance().getDefaultPrefs();

        ScreenMetrics metrics = GlobalContext.platform.getScreenMetrics();
        minFirst = vertical ? metrics.toPixelsX(10) : metrics.toPixelsY(10);
        minSecond = vertical ? metrics.toPixelsX(10) : metrics.toPixelsY(10);

        // The platform padding size, converted to pixels, is the divider thickness.
        int d = metrics.getPaddingSize();
        dividerSize = vertical ? metrics.toPixelsY(d) : metrics.toPixelsX(d);

        // Reads the stored position, or 60 when none, before the panel has any size; clamping
        // waits for updateLimits.
        position = loadPosition();
    }

    private String getPreferenceKey() {
        PreferenceBase prefs = AdRequestHelper.instance.getGameContext();
        // Persistent panels pick the key by rememberedFlag (true gives the X key); others pick it
        // by orientation (vertical gives the X key).
        boolean useYKey = persistent ? !rememberedFlag : !vertical;

        String vertOrHoriz = "layout." + (useYKey ? "dividerYDisp" : "dividerXDisp");

        if (prefKeySuffix != null) {
            // Include global namespace
            return PreferenceBase.getDefaultText() + vertOrHoriz + "." + prefKeySuffix;
        } else {
            return prefs.getPrefix() + vertOrHoriz;
        }
    }

    private String getPreferenceKeyFor(boolean isLandscape) {
        PreferenceBase prefs = AdRequestHelper.instance.getGameContext();

        // With suffix s and isLandscape true the key is the default text plus
        // layout.dividerXDisp.s; without a suffix it is the game context prefix plus
        // layout.dividerXDisp.
        String vertOrHoriz = "layout." + (isLandscape ? "dividerXDisp" : "dividerYDisp");

        if (prefKeySuffix != null) {
            return PreferenceBase.getDefaultText() + vertOrHoriz + "." + prefKeySuffix;
        } else {
            return prefs.getPrefix() + vertOrHoriz;
        }
    }

    /**
     * Synchronizes layout-related state when orientation changes.
     */
    private void syncRememberedState() {
        boolean landscape = !AdRequestHelper.instance.isFinished();
        // Only a change reloads the position from the other key, and the reloaded value is applied
        // without being written back.
        if (rememberedFlag != landscape) {
            rememberedFlag = landscape;
            int newPos = loadPosition();
            applyPosition(newPos, false);
        }
    }

    /**
     * Applies a new divider position and updates layout.
     */
    private void applyPosition(int pos, boolean updatePref) {
        // Ignored until the panel has a size; the absolute pos becomes a delta so movePosition's
        // clamping applies.
        if (width != 0 && height != 0) {
            movePosition(pos - position, updatePref);
        }
    }

    /**
     * Layout inner components based on current position.
     * <p>Does not resize.</p>
     */
    private void layoutChildren() {

        // Locations only; sizes come from layoutSplit, and a non-touchable child is neither moved
        // nor given room.
        if (firstComponent.isTouchable() && (secondComponent.isTouchable())) {
            if (vertical) {
                firstComponent.setLocation(posX, posY);
                // The second pane starts right after the divider band: with position 200 and
                // dividerSize 8 it sits at posX + 208.
                secondComponent.setLocation(posX + position + dividerSize, posY);
                divider.setLocation(posX + position, posY);
            } else {
                firstComponent.setLocation(posX, posY);
                secondComponent.setLocation(posX, posY + position + dividerSize);
                divider.setLocation(posX, posY + position);
            }

        } else if (firstComponent.isTouchable()) {
            firstComponent.setLocation(posX, posY);

        } else if (secondComponent.isTouchable()) {
            secondComponent.setLocation(posX, posY);
        }
    }

    /**
     * Full layout: compute sizes, apply, and layout children.
     */
    private void layoutSplit() {
        if (width != 0 && height != 0) {

            // Notify the listener of the current position
            if (sizeListener != null) {
                sizeListener.applySize(position);
            }

            if (firstComponent.isTouchable() && secondComponent.isTouchable()) {
                if (vertical) {
                    // Example with width 1000, position 200 and dividerSize 8: first pane 200
                    // wide, second 792, divider 8.
                    firstComponent.setSize(position, height);
                    secondComponent.setSize(width - position - dividerSize, height);
                    divider.setSize(dividerSize, height);
                } else {
                    firstComponent.setSize(width, position);
                    secondComponent.setSize(width, height - position - dividerSize);
                    divider.setSize(width, dividerSize);
                }
            } else if (firstComponent.isTouchable()) {
                firstComponent.setSize(width, height);
            } else if (secondComponent.isTouchable()) {
                secondComponent.setSize(width, height);
            }
        }
    }

    /**
     * Draws both components and divider.
     */
    @Override
    public void draw(Canvas2 canvas) {

        // The divider is painted first so the panes paint over it; secondFirst makes the first
        // pane paint last, on top.
        if (firstComponent.isTouchable() && secondComponent.isTouchable()) {

            // Draw drag handle only when resizable
            if (!fixedSize) {
                divider.draw(canvas);
            }

            if (secondFirst) {
                secondComponent.draw(canvas);
                firstComponent.draw(canvas);
            } else {
                firstComponent.draw(canvas);
                secondComponent.draw(canvas);
            }
        } else {
            if (firstComponent.isTouchable()) {
                firstComponent.draw(canvas);
            } else if (secondComponent.isTouchable()) {
                secondComponent.draw(canvas);
            }
        }
    }

    /**
     * Handles resize dragging and forwards events to children.
     */
    @Override
    public void onEvent(Event event) {

        // Forward events and disable dragging while locked
        if (locked) {
            dragging = false;
            if (firstComponent.isTouchable()) {
                firstComponent.onEvent(event);
            }
            // The second child only sees events the first did not consume.
            if (secondComponent.isTouchable() && !event.isConsumed()) {
                secondComponent.onEvent(event);
            }
            return;
        }

        // The grab zone runs from position - minFirst to position + dividerSize + minSecond, both
        // exclusive; position 200, dividerSize 8 and margins of 20 accept x - posX from 181 to
        // 227. A hit on the divider or an ongoing drag also counts, but only when both children
        // are touchable.
        boolean startInsideDrag = (divider.containsEvent(event) || dragging
            || (vertical
            ? event.getX() - posX < position + dividerSize + minSecond && event.getX() - posX > position - minFirst
            : event.getY() - posY < position + dividerSize + minSecond && event.getY() - posY > position - minFirst))
            && (firstComponent.isTouchable() && secondComponent.isTouchable());

        // Outside the divider area: forward events to children
        if (!startInsideDrag) {
            if (firstComponent.isTouchable()) {
                firstComponent.onEvent(event);
            }
            if (secondComponent.isTouchable() && !event.isConsumed()) {
                secondComponent.onEvent(event);
            }
            dragging = false;

        } else {
            // Events in the grab zone are marked handled even when they are later forwarded.
            event.setHandled(true);

            if (event.isPressed()) {
                dragging = true;

            } else if (dragging && event.isDrag()) {

                if (vertical) {
                    // Moves by the per-event delta, so the divider follows the pointer step by
                    // step.
                    position += event.getDeltaX();
                    // Upper clamp first, then the minimum, so minPosition wins when the panel is
                    // too small for both; width 1000, 10 percent each and dividerSize 8 keep
                    // position in 100..892.
                    if (width - position - dividerSize < minSplitSize) {
                        position = width - minSplitSize - dividerSize;
                    }

                    position = Math.max(minPosition, position);
                    savedPosition = position;
                    // Every drag step writes the preference, not only the last one.
                    prefs.putInt(getPreferenceKey(), savedPosition);

                } else {
                    position += event.getDeltaY();

                    if (height - position - dividerSize < minSplitSize) {
                        position = height - minSplitSize - dividerSize;
                    }

                    position = Math.max(minPosition, position);
                    savedPosition = position;
                    prefs.putInt(getPreferenceKey(), savedPosition);
                }
                // Sizes before locations, so both use the new position in the same step.
                layoutSplit();
                layoutChildren();

                // Notify that the layout changed
                AdRequestHelper.instance.invalidateIfOwned(this);

            } else {
                // Non-drag event (button press on divider, etc.)
                if (firstComponent.isTouchable()) {
                    firstComponent.onEvent(event);
                }
                if (secondComponent.isTouchable() && !event.isConsumed()) {
                    secondComponent.onEvent(event);
                }
                dragging = false;
            }
        }
    }

    @Override
    public void setLocation(int x, int y) {
        super.setLocation(x, y);
        // Only locations; sizes stay as set until the next setSize or move.
        layoutChildren();
    }

    /**
     * Resizes component and adjusts internal layout.
     */
    @Override
    public void setSize(int w, int h) {
        super.setSize(w, h);

        // Update divider
        if (AppState.isLoggingEnabled && !fixedSize)  {
            // Divider thickness is recomputed here only when AppState.isLoggingEnabled is set and
            // fixedSize is false.
            ScreenMetrics metrics = GlobalContext.platform.getScreenMetrics();
            dividerSize = vertical ? metrics.toPixelsY(metrics.getPaddingSize()) : metrics.toPixelsX(metrics.getPaddingSize());
        }

        // Update limits and layout
        updateLimits();
        // Children are sized here but not relocated; layoutChildren runs on setLocation or a move.
        layoutSplit();

        if (persistent) {
            // Reloads from the other stored key when the isFinished state changed since the last
            // check.
            syncRememberedState();
        }
    }

    /**
     * Adjusts position incrementally and updates layout.
     */
    public void movePosition(int what, boolean updatePref) {

        // what is a signed delta; the clamping matches dragging, but the preference is written
        // only when updatePref is set.
        position += what;

        if (vertical) {
            if (width - position - dividerSize < minSplitSize) {
                position = width - minSplitSize - dividerSize;
            }

            position = Math.max(minPosition, position);
            savedPosition = position;

            if (updatePref) {
                prefs.putInt(getPreferenceKey(), savedPosition);
            }
        } else {

            if (height - position - dividerSize < minSplitSize) {
                position = height - minSplitSize - dividerSize;
            }

            position = Math.max(minPosition, position);
            savedPosition = position;

            if (updatePref) {
                prefs.putInt(getPreferenceKey(), savedPosition);
            }
        }
        layoutSplit();
        layoutChildren();
    }

    /**
     * Returns position constrained to valid bounds.
     */
    public int getClampedPosition() {

        // Starts from the stored position, not the live one; the minimum is applied first and the
        // upper bound last, so the upper bound wins when they overlap.
        int pos = Math.max(savedPosition, minPosition);

        if (vertical) {
            return Math.min(pos, width - minSplitSize - dividerSize);
        } else {
            return Math.min(pos, height - minSplitSize - dividerSize);
        }
    }

    public int loadPosition() {
        int def = 60; // Initial size/position
        // Also refreshes savedPosition, so getClampedPosition works from the loaded value.
        savedPosition = prefs.getInt(getPreferenceKey(), def);
        return savedPosition;
    }

    /**
     * Recomputes minimum and maximum split bounds.
     */
    public void updateLimits() {
        if (vertical) {
            // Integer percent of the split axis, truncated: width 333 at 10 percent gives 33.
            minPosition = (width * minPercent) / 100;
            minSplitSize = (width * maxPercent) / 100;
        } else {
            minPosition = (height * minPercent) / 100;
            minSplitSize = (height * maxPercent) / 100;
        }

        // position is pulled back into the new bounds only when both children are part of the
        // split.
        if (firstComponent.isTouchable() && secondComponent.isTouchable()) {
            position = getClampedPosition();
        }
    }

    public void setFirst(Component first) {
        firstComponent = first;
    }

    // Stores a default divider position for the given orientation unless one is already saved
    public void setDefaultPosition(boolean isLandscape, int defaultPosition) {
        String key = getPreferenceKeyFor(isLandscape);
        // The sentinel tells a missing key from any stored value; only a missing key gets the
        // default and sets rememberedFlag.
        int testDefault = -999999;
        int current = prefs.getInt(key, testDefault);

        if (current == testDefault) {
            this.savedPosition = defaultPosition;
            prefs.putInt(key, defaultPosition);
            rememberedFlag = isLandscape;
        }
    }

    public void setMinPercent(int minPercent) {
        this.minPercent = minPercent;
        // Limits are recomputed at once, so both children must already be set.
        updateLimits();

    }

    public void setMaxPercent(int maxPercent) {
        this.maxPercent = maxPercent;
        updateLimits();
    }

    // Moves the divider to pos and saves it
    public void setPosition(int pos) {
        // Moves and writes through applyPosition when sized, then stores the raw pos even if it
        // was clamped or the panel had no size yet.
        setPositionFromUser(pos);
        this.savedPosition = pos;
        prefs.putInt(getPreferenceKey(), savedPosition);
    }

    public void setSecond(Component second) {
        secondComponent = second;
    }

    public void setPositionFromUser(int pos) {
        // Same as applyPosition with the preference written; does nothing before the panel has a
        // size.
        applyPosition(pos, true);
    }
}
