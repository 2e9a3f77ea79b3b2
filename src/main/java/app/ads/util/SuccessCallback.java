package app.ads.util;

/**
 * Callback notified once a configuration flow finished successfully.
 */
public interface SuccessCallback {
    /**
     * OguryInitializer calls this on the main thread after Ogury.start returns.
     */
    void onSuccess();
}
