/*
 * Callbacks for drawing onto a canvas and for receiving input events.
 */
package app.screen;

import app.graphics.Canvas2;
import app.graphics.Event;

public interface ScreenEventHandler
{
    void onDraw(Canvas2 canvas);

    void onEvent(Event event);
}
