/*
 * View that takes a CommandHandler and selects or removes items by string key.
 */
package app.ui;

public interface Navigator extends ViewBase {
    void setHandler(CommandHandler handler);

    void select(String key);
    void remove(String key);
}
