/*
 * Lets a toggle's state be set and its change listener be replaced.
 */
package ui.widgets;

public interface ToggleStateListener {
   void setSelected(boolean selected);

   void setOnToggleListener(ToggleChangedListener listener);
}
