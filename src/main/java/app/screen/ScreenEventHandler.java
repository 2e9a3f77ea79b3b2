package app.screen;

import graphics.Canvas2;
import graphics.Event;

/**
 * Callbacks for drawing and for input events.
 */
public interface ScreenEventHandler
{
    void onDraw(Canvas2 canvas);

    void onEvent(Event event);
}
