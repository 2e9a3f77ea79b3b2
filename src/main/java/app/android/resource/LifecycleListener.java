/*
 * Receives the events LifecycleBridge forwards: lifecycle and status calls, adding and removing
 * fullscreen listeners, per-screen actions, and the boolean queries the bridge returns as its
 * checks.
 */
package app.android.resource;

import app.core.FullscreenListener;

import app.screen.BaseScreen;

public interface LifecycleListener {
    void prepare();
    void dispose();
    boolean isBlocked();
    boolean isEnabled();
    boolean isReady();
    void onStart();
    void onStop();
    void onError(String message);
    void onRootedChanged(boolean rooted);
    boolean onAction(BaseScreen screen, String action);
    void onAdded(FullscreenListener fullscreenListener);
    void onRemoved(FullscreenListener fullscreenListener);
    void onResume();
    void onPause();
}
