package app.graphics;

/**
 * Something on the screen that draws itself, has a size and takes input events and keys.
 */
public interface Drawable {
    void draw(Canvas2 canvas);

    void setSize(int width, int height);

    /** Places it; a host calls this after setSize, which lays out what the new size changed. */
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
