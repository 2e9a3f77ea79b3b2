/*
 * Declares lifecycle hooks and two status queries for an activity-bound component.
 */
package app.android.resource;

public interface ActivityCallbacks {
  void onResume();
  void onPause();
  void onDestroy();
  boolean isReady();
  boolean isBusy();
}
