package app.graphics;

/**
 * Something on the screen that takes input events.
 */
public interface Drawable {
    void onEvent(Event event);
}
