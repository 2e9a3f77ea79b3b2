package app.android.resource;

/**
 * Starts an ad network; LifecycleBridge calls it when an ad is first to be loaded.
 */
public interface Initializer {
    void initialize();
}
