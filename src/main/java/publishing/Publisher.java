package publishing;

/**
 * Passes breadcrumbs to the receivers registered with it.
 */
public interface Publisher {
    void registerReceiver(AnalyticsReceiver receiver);
}
