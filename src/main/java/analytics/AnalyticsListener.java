/*
 * Unpacks analytics connector messages into an event name and a parameter bundle, then forwards
 * them to one of two listeners chosen by the "_o" parameter. A value of "clx" selects the
 * Crashlytics listener and anything else selects the default. Both listeners start null and are
 * set by AnalyticsHub once the connector is available; until then dispatch drops the events.
 */
package analytics;

import android.os.Bundle;

import crash.nativebridge.CrashLogger;

import crashlytics.breadcrumbs.AnalyticsEventListener;

import connector.AnalyticsConnector;

import java.util.Locale;

class AnalyticsListener implements AnalyticsConnector.AnalyticsConnectorListener {
    private AnalyticsEventListener defaultListener;
    private AnalyticsEventListener crashlyticsListener;

    private static void dispatch(AnalyticsEventListener listener, String eventName, Bundle extras) {
        if (listener == null) return;
        listener.onEvent(eventName, extras);
    }

    /**
     * Example: params with "_o" = "clx" go to crashlyticsListener, while params with "_o" = "app"
     * or with no "_o" at all go to defaultListener.
     */
    private void routeEvent(String eventName, Bundle eventParams) {
        dispatch(
                "clx".equals(eventParams.getString("_o"))
                        ? crashlyticsListener
                        : defaultListener,
                eventName,
                eventParams);
    }

    @Override
    public void onMessage(int i, Bundle bundle) {
        CrashLogger.getInstance().verbose(String.format(Locale.US, "Analytics listener received message. ID: %d, Extras: %s", i, bundle));

        if(bundle == null) {
            return;
        }
        String eventName = bundle.getString("name");
        if(eventName == null) {
            return;
        }
        // A missing "params" bundle becomes an empty one, so routeEvent can read "_o" without a
        // null check.
        Bundle extras = bundle.getBundle("params");
        if(extras == null) {
            extras = new Bundle();
        }
        this.routeEvent(eventName, extras);
    }

    public void setDefaultListener(AnalyticsEventListener listener) {
        this.defaultListener = listener;
    }

    public void setCrashlyticsListener(AnalyticsEventListener listener) {
        this.crashlyticsListener = listener;
    }
}
