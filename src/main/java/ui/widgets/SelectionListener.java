/*
 * Callback that receives the index of a chosen picker item.
 */
package ui.widgets;

public interface SelectionListener {
    void onSelect(int selectedIndex);
}
