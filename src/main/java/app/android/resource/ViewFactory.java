/*
 * Builds the ViewLifecycle that LifecycleBridge.createAdapter caches as its delegate.
 */
package app.android.resource;

import app.ui.AdRequest2;
import app.ui.ViewLifecycle;

public interface ViewFactory {
    ViewLifecycle createView(AdRequest2 ar);
}
