package app.ads.util;

/**
 * Told when a view has been attached to its window.
 */
public interface RenderState {
    void onAttached();
}
