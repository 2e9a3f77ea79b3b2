/*
 * Callback that receives the index of the option a user chose.
 */
package app.layout;

public interface SelectionListener {
    public void onSelect(int optionIndex);
}
