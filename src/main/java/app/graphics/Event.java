package app.graphics;

/**
 * One input event that the host passes to the screens: a press, drag or release of a pointer, a
 * two-pointer move, a scroll or a pinch. Deltas are counted from the previous event of the same
 * touch.
 */
public class Event {
    public static final int PRESS = 0;
    public static final int RELEASE = 1;
    /** Two pointers moved; MainScreen turns these into pinch events. */
    public static final int MOVE = 2;
    public static final int DRAG = 3;
    public static final int SCROLL = 4;
    public static final int PINCH = 5;

    /** Largest distance in pixels between press and release that still makes a click. */
    private static final int CLICK_SLOP = 20;

    private final int action;
    private final int x;
    private final int y;
    private int startX;
    private int startY;
    private int x2;
    private int y2;
    private boolean multiTouch;
    private Pointer pointer;
    private int deltaX;
    private int deltaY;
    private int duration;
    private boolean pinchIn;
    private long time;
    private boolean handled;

    /**
     * A pointer event. For SCROLL, deltaY is the scroll amount.
     */
    public Event(int action, int x, int y, int startX, int startY, int deltaX, int deltaY, int duration) {
        this.action = action;
        this.x = x;
        this.y = y;
        this.startX = startX;
        this.startY = startY;
        this.deltaX = deltaX;
        this.deltaY = deltaY;
        this.duration = duration;
    }

    /**
     * A two-pointer event. For MOVE, (x, y) to (x2, y2) is the first pointer's move and pointer the
     * second's; otherwise (x, y) and (x2, y2) are where the two pointers are.
     */
    public Event(int action, int x, int y, int x2, int y2, Pointer pointer) {
        this(action, x, y, x, y, 0, 0, 0);
        this.x2 = x2;
        this.y2 = y2;
        this.pointer = pointer;
        this.multiTouch = true;
    }

    /**
     * A pinch at (x, y): pinchIn when the pointers came closer, delta the change in their distance.
     */
    public Event(boolean pinchIn, int delta, int x, int y) {
        this(PINCH, x, y, x, y, 0, delta, 0);
        this.pinchIn = pinchIn;
    }

    public int getAction() {
        return action;
    }

    public EventType getType() {
        if (action == PINCH)
            return EventType.PINCH;
        return action == MOVE || action == DRAG ? EventType.MOVE : null;
    }

    public Pointer getPointer() {
        return pointer;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getX2() {
        return x2;
    }

    public int getY2() {
        return y2;
    }

    /** @return where the touch began */
    public int getStartX() {
        return startX;
    }

    public int getStartY() {
        return startY;
    }

    /** True when the event is where its touch began, so it has no other point to test. */
    public boolean hasOrigin() {
        return x == startX && y == startY;
    }

    public boolean isMultiTouch() {
        return multiTouch;
    }

    /** @return the distance between the two pointers */
    public int getSpan() {
        return (int) Math.hypot(x2 - x, y2 - y);
    }

    public boolean isPressed() {
        return action == PRESS;
    }

    public boolean isRelease() {
        return action == RELEASE;
    }

    /** True for a release near where the touch began. */
    public boolean isClick() {
        return isTap(CLICK_SLOP, Integer.MAX_VALUE);
    }

    /** True for a release at most maxMove pixels from where the touch began, within maxMs. */
    public boolean isTap(int maxMove, int maxMs) {
        return action == RELEASE && Math.abs(x - startX) <= maxMove && Math.abs(y - startY) <= maxMove && duration <= maxMs;
    }

    public boolean isDrag() {
        return action == DRAG;
    }

    public int getDeltaX() {
        return deltaX;
    }

    public int getDeltaY() {
        return deltaY;
    }

    public boolean isScroll() {
        return action == SCROLL;
    }

    public int getScrollAmount() {
        return deltaY;
    }

    public boolean isPinchIn() {
        return pinchIn;
    }

    public int getPinchDelta() {
        return deltaY;
    }

    /** @return milliseconds since the touch began */
    public int getDuration() {
        return duration;
    }

    public long getTime() {
        return time;
    }

    public void setReceivedAt(long time) {
        this.time = time;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    public boolean isConsumed() {
        return handled;
    }

    /** True when the touch ended, after which the screen is drawn again. */
    public boolean isFinished() {
        return action == RELEASE;
    }

    /** True for a release, which closes an overlay that it falls outside. */
    public boolean isDismissRequest() {
        return action == RELEASE;
    }
}
