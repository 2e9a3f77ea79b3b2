package app.graphics;

/**
 * Something on the screen that draws itself, has a size and takes input events and keys.
 */
public interface Drawable {
    void draw(Canvas2 canvas);

    void setSize(int width, int height);

    /** Places it; the host puts its screen at the view's origin after each new size. */
    default void setLocation(int x, int y) {
    }

    void onEvent(Event event);

    /**
     * @return true when the key was used; nothing uses it unless overridden
     */
    default boolean handleKey(Key key) {
        return false;
    }
}
