package publishing;

/**
 * Receives each breadcrumb as a string.
 */
public interface AnalyticsReceiver {
    void receive(String breadcrumb);
}
