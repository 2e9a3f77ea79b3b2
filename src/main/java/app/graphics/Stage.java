package app.graphics;

import app.core.CharListener;

/**
 * The host's drawing surface. The main screen attaches to it, draws through it and asks it for
 * frames; it hands the screen its frames, size, input events and keys.
 */
public interface Stage extends Canvas2 {
    void attach(Drawable screen);

    /** Requests a full frame. */
    void redraw();

    /** Requests a frame for the one component that asked to be drawn again. */
    void scheduleRedraw();

    /** Adds a listener for the characters typed on a keyboard. */
    void addListener(CharListener listener);
}
