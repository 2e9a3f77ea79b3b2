package app.graphics;

import app.screen.MainScreen;

/**
 * The host's drawing surface: the main screen attaches to it, draws through it and asks it for frames.
 */
public interface Stage extends Canvas2 {
    void attach(MainScreen screen);

    /** Requests a full frame. */
    void redraw();

    /** Requests a frame for the one component that asked for it. */
    void scheduleRedraw();
}
