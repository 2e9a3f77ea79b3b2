/*
 * Defines event and screen tracking on top of abstract logging hooks that a platform subclass
 * supplies. Each public track method first asks createTracker for a tracker object, then passes
 * that same object to logEvent and then to logScreen, so one call always yields one event followed
 * by one screen log. Game-scoped variants read the current game's name from GameCatalog at call
 * time.
 */
package app.core;

import app.catalog.GameCatalog;

/**
 * Abstraction layer for analytics
 */
public abstract class AnalyticsBase {

    /**
     * Track event with value
     *
     * @param category   event category
     * @param actionName action values
     */
    public void trackEvent( String category,  String actionName) {
        // A new tracker is created on every call; nothing is cached between calls.
        Object tracker = createTracker();
        logEvent(tracker, category, actionName);
        logScreen(tracker, category);
    }

    public abstract void logEvent(Object tracker, String eventName, String value);

    public abstract void logScreen(Object tracker, String eventName);

    public abstract void logEventValue(Object tracker, String eventName, int value);

    public abstract Object createTracker();

    /**
     * Track an event scoped to the current game
     */
    public void trackGameEvent( String category,  String actionName) {
        Object tracker = createTracker();
        // The action is suffixed with an underscore and the current game name, e.g. action "open"
        // in game "Quiz" is logged as "open_Quiz".
        logEvent(tracker, category, actionName + "_" + GameCatalog.getCurrentApp().gameName);
        logScreen(tracker, category);
    }

    /**
     * Track screen names
     */
    public void trackScreen( final String screenName) {
        Object tracker = createTracker();
        // Before the screen itself is logged, the current game name is sent as an event value
        // under the fixed category "game".
        logEvent(tracker, "game", GameCatalog.getCurrentApp().gameName);
        logScreen(tracker, screenName);
    }

    public abstract void setUserId( String userId, String userProvider);

    public abstract void setUserProperty(String value);

    public abstract void setScreenName(String name);

    public abstract void logTimed(final String category, final String action, final int seconds);
}
