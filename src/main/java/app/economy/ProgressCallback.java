package app.economy;

/**
 * Progress of a pack download: update reports 0..100, where 100 means the pack is ready.
 */
public interface ProgressCallback {

    void update(int progress);

    void fail(String message);
}
