/*
 * Receives a click together with the button that was pressed.
 */
package ui.widgets;

public interface ClickListener {
   void onClick(AbstractButton button);
}
