/*
 * Adds attaching to a Canvas2 and destroy, pause and resume callbacks to ViewBase.
 */
package app.ui;

import app.graphics.Canvas2;

public interface ViewLifecycle extends ViewBase {
    void attach(Canvas2 canvas);
    void onDestroy();
    void onPause();
    void onResume();
}
