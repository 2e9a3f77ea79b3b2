/*
 * Fixed set of four corner style constants.
 */
package ui.widgets;

public enum CornerStyle {
   EDGED,
   MODERN,
   ROUND,
   ULTRA_MODERN;

}
