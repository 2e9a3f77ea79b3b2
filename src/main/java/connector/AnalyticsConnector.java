package connector;

import android.os.Bundle;

/**
 * Connection to the analytics service: logs events and registers one listener per origin.
 */
public interface AnalyticsConnector {
    void logEvent(String origin, String name, Bundle params);

    /**
     * Returns null when the origin already has a listener.
     */
    ConnectorHandle registerListener(String origin, AnalyticsConnectorListener listener);

    interface AnalyticsConnectorListener {
        void onMessage(int id, Bundle extras);
    }

    /**
     * Stands for a registered listener.
     */
    interface ConnectorHandle {
    }
}
