package app.screen;

import app.graphics.Event;
import app.graphics.Stage;

/**
 * A layer that MainScreen updates after each frame and offers each event before the screen.
 */
public interface EarnSource
{
    void update(Stage stage);

    void onEvent(Event event);
}
