/*
 * Keeps at most one item in a set of toggle items selected. The group listens to every item's
 * toggles and reports the selection to one outer listener. The first item added becomes selected.
 * Toggling the current item clears it only when the group is deselectable; otherwise the item is
 * forced back on.
 */
package ui.widgets;

import java.util.ArrayList;

/**
 *  Logic for buttons that can be toggled and can work in group.
 *
 */
public class SelectionGroup implements ToggleChangedListener {
    private ArrayList<ToggleStateListener> items = new ArrayList<ToggleStateListener>();
    private boolean deselectable;
    private ToggleStateListener selected;
    private ToggleChangedListener listener;

    public SelectionGroup(ToggleChangedListener listener, ToggleStateListener[] items) {
        this.listener = listener;
        for (int i = 0; i < items.length; i++) {
            addItem(items[i]);
        }
    }

    public void addItem(ToggleStateListener st) {
        items.add(st);
        // Each new item starts unselected and reports to this group; only the first one added
        // becomes selected.
        st.setSelected(false);
        st.setOnToggleListener(this);
        if (selected == null) {
            selected = st;
            st.setSelected(true);
        }
    }

    @Override
    public void onToggle(ToggleStateListener sender, boolean newState) {
        // Toggling the current item either clears it, if deselectable, or re-selects it and sends
        // no notification.
        if (selected == sender) {
            if (deselectable) {
                sender.setSelected(false);
                selected = null;
                notifyListener();
            } else {
                sender.setSelected(true);
            }
        } else {
            // A toggle to false from an unselected item is ignored.
            if (newState) {
                if (selected != null) {
                    selected.setSelected(false);
                }
                selected = sender;
                sender.setSelected(true);
                notifyListener();
            }
        }
    }

    public ToggleStateListener getSelected() {
        return selected;
    }

    public void notifyListener() {
        if (listener != null) {
            // The listener receives the group's current selection, not the original sender, and
            // null with false once the selection is cleared.
            listener.onToggle(selected, selected != null);
        }
    }

    public void setListener(ToggleChangedListener listener) {
        this.listener = listener;
    }

    public void setDeselectable(boolean deselectable) {
        this.deselectable = deselectable;
    }

    /**
     * Changes the selection without notifying the listener; null clears the current item.
     */
    public void setSelected(ToggleStateListener sender) {
        if (sender == null) {
            if (selected != null)
                selected.setSelected(false);
        } else {
            if (selected != sender) {
                if (selected != null) {
                    selected.setSelected(false);
                }
                sender.setSelected(true);
            }
        }
        selected = sender;
    }

}
