/*
 * Declares the callbacks a host listener implements. EventHub calls onProgress and onCountChanged,
 * passing an item id with a progress or count value.
 */
package app.economy;

import java.util.ArrayList;
import ui.widgets.Component;
import ui.widgets.ImageLabel;

public interface GameEventListener {

    ImageLabel createView(Component parent);

    String getName();

    boolean isEnabled();

    void onNotice(String msg);

    void onStart();

    void onProgress(int itemId, int progress);

    void onReset();

    void onToggle(int itemId, boolean enabled);

    boolean isBusy();

    void setItems(ArrayList<CatalogRecord> items);

    void onCountChanged(int itemId, int count);

    void onEvent(String event, int param);
}
