/*
 * Receives the toggle that changed together with its new state.
 */
package ui.widgets;

public interface ToggleChangedListener {
   void onToggle(ToggleStateListener source, boolean toggled);
}
