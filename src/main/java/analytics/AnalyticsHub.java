/*
 * Lets callers register analytics receivers and log events before the AnalyticsConnector exists.
 * It starts on no-op defaults and swaps in real implementations once the deferred provider
 * delivers the connector. The constructor asks the provider for a callback. onAnalyticsAvailable
 * then registers an AnalyticsListener under origin "clx" or, failing that, "crash", replays the
 * receivers buffered by addListener onto a FirebaseBreadcrumbLogger, and installs a
 * ThrottledEventSink in place of the default sink. The publisher and sink fields are volatile and
 * are swapped under the same lock that addListener takes. The objects returned by getEventSink and
 * getPublisher read the current field on each call, so they keep working across the swap.
 */
package analytics;

import deferred.DeferredProvider;

import android.os.Bundle;

import crash.nativebridge.CrashLogger;

import crashlytics.breadcrumbs.AnalyticsEventForwarder;
import crashlytics.breadcrumbs.EventSink;
import crashlytics.breadcrumbs.FirebaseBreadcrumbLogger;
import crashlytics.breadcrumbs.NoopEventSink;
import crashlytics.breadcrumbs.ThrottledEventSink;

import connector.AnalyticsConnector;

import publishing.AnalyticsReceiver;
import publishing.NoopPublisher;
import publishing.Publisher;

import provider.ValueProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * This class allows event receivers to be registered, and events to be logged, regardless of when Firebase Analytics is initialized.
 */
public class AnalyticsHub {
    private final DeferredProvider<AnalyticsConnector> connectorProvider;
    private volatile Publisher publisher;
    /**
     * Receivers registered while the publisher is still the no-op default. Guarded by this
     * object's lock and replayed onto the real publisher in onAnalyticsAvailable.
     */
    private final List<AnalyticsReceiver> pendingListeners;
    private volatile EventSink eventSink;

    /**
     * Starts with no-op defaults until the AnalyticsConnector becomes available.
     */
    public AnalyticsHub(DeferredProvider<AnalyticsConnector> connectorProvider) {
        this(connectorProvider, new NoopPublisher(), new NoopEventSink());
    }

    private void addListener(AnalyticsReceiver listener) {
        synchronized(this) {
            // The check and the add happen under the same lock as the swap in
            // onAnalyticsAvailable, so a receiver is either buffered before the replay or
            // registered directly on the new publisher, and is not lost in between.
            if(publisher instanceof NoopPublisher) {
                // Registered again on the real publisher once analytics is available.
                pendingListeners.add(listener);
            }
            publisher.registerReceiver(listener);
        }
    }

    private void onAnalyticsAvailable(ValueProvider future) {
        CrashLogger.getInstance().debug("AnalyticsConnector now available.");
        AnalyticsConnector connector = (AnalyticsConnector) future.get();

        AnalyticsEventForwarder finalEventSink = new AnalyticsEventForwarder(connector);
        AnalyticsListener listener = new AnalyticsListener();
        // A null handle means neither origin could be registered; the hub then keeps its defaults
        // and goes on buffering receivers.
        if(registerCrashlyticsListener(connector, listener) != null) {
            CrashLogger.getInstance().debug("Registered Firebase Analytics listener.");
            FirebaseBreadcrumbLogger finalPublisher = new FirebaseBreadcrumbLogger();
            // Events reach the connector through this wrapper, with a 500 ms throttle interval.
            ThrottledEventSink compositeSink = new ThrottledEventSink(finalEventSink, 500, TimeUnit.MILLISECONDS);
            synchronized (this) {
                for(AnalyticsReceiver receiver : this.pendingListeners) {
                    finalPublisher.registerReceiver(receiver);
                }
                // Messages whose "_o" parameter is not "clx" go to the breadcrumb logger, and
                // those with "clx" go to the throttled sink (see AnalyticsListener.routeEvent).
                listener.setDefaultListener(finalPublisher);
                listener.setCrashlyticsListener(compositeSink);
                publisher = finalPublisher;
                eventSink = compositeSink;
            }
        } else {
            // A listener is already registered.
            CrashLogger.getInstance().warn("Could not register Firebase Analytics listener; a listener is already registered.");
        }
    }

    /**
     * Returns the handle from the first origin that accepts the listener, or null when both "clx"
     * and "crash" are rejected. The update warning is logged only when the fallback succeeds.
     */
    private static AnalyticsConnector.ConnectorHandle registerCrashlyticsListener(AnalyticsConnector connector, AnalyticsListener listener) {
        AnalyticsConnector.ConnectorHandle newerResult = connector.registerListener("clx", listener);
        if(newerResult != null) {
            return newerResult;
        } else {
            // Fall back to the older "crash" origin.
            CrashLogger.getInstance().debug("Could not register AnalyticsConnectorListener with Crashlytics origin.");
            AnalyticsConnector.ConnectorHandle newestResult = connector.registerListener("crash", listener);
            if(newestResult != null) {
                CrashLogger.getInstance().warn("A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.");
            }

            return newestResult;
        }
    }

    public AnalyticsHub(DeferredProvider<AnalyticsConnector> connectorProvider, Publisher default_publisher, EventSink default_sink) {
        this.connectorProvider = connectorProvider;
        this.publisher = default_publisher;
        this.pendingListeners = new ArrayList<>();
        // All fields are assigned before waitForAnalytics, so onAnalyticsAvailable finds them set
        // whenever the provider invokes it.
        this.eventSink = default_sink;

        // Kick off the process to start listening for the AnalyticsConnector whenever it's available.
        this.waitForAnalytics();
    }

    private void waitForAnalytics()  {
        connectorProvider.whenAvailable(this::onAnalyticsAvailable);
    }

    private void logEvent(String eventName, Bundle bundle) {
        eventSink.log(eventName, bundle);
    }
    /**
     * The returned lambda reads eventSink at each call rather than capturing it, so a sink handed
     * out early forwards to whichever sink is current.
     */
    public EventSink getEventSink() {
        return (String eventName, Bundle bundle) -> logEvent(eventName, bundle);
    }

    /**
     * Same indirection for registration: each call goes through addListener, which buffers
     * receivers while the no-op publisher is in place.
     */
    public Publisher getPublisher() {
        return (AnalyticsReceiver listener) -> addListener(listener);
    }

}
