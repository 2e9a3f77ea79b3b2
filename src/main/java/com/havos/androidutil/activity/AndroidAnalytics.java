/*
 * Keeps one analytics object for the whole application; each of its methods writes one line under
 * the log tag "Analytics" and sends nothing anywhere else, so every event and screen name ends up
 * only in the device log.
 */
package com.havos.androidutil.activity;

import android.app.Application;
import android.util.Log;

import app.core.AnalyticsBase;

/**
 * The application: holds the analytics, which write each event to the log.
 */
public class AndroidAnalytics extends Application {
  private final AnalyticsBase analytics = new AnalyticsBase() {
    @Override
    public void logEvent(Object tracker, String eventName, String value) {
      Log.i("Analytics", eventName + ": " + value);
    }

    @Override
    public void logScreen(Object tracker, String eventName) {
      Log.i("Analytics", "screen " + eventName);
    }

    @Override
    public void logEventValue(Object tracker, String eventName, int value) {
      Log.i("Analytics", eventName + ": " + value);
    }

    @Override
    public Object createTracker() {
      // No tracker object is made: the logging methods above ignore their tracker argument, so
      // null serves them.
      return null;
    }

    @Override
    public void setUserId(String userId, String userProvider) {
      Log.i("Analytics", "user " + userId + ": " + userProvider);
    }

    @Override
    public void setUserProperty(String value) {
      Log.i("Analytics", "user property " + value);
    }

    @Override
    public void setScreenName(String name) {
      Log.i("Analytics", "screen name " + name);
    }

    @Override
    public void logTimed(String category, String action, int seconds) {
      Log.i("Analytics", category + ": " + action + " " + seconds + " s");
    }
  };

  /**
   * Returns the same instance on every call, since it is built once with the application.
   */
  public AnalyticsBase getAnalytics() {
    return analytics;
  }
}
