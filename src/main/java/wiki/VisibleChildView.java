/*
 * Keeps a platform child view in step with a component. Position and size are forwarded to the
 * child view, and it is shown only while the component is touchable and a caller has requested
 * visibility. The component also registers as an observer of its owner panel and moves that
 * registration when its parent changes.
 */
package wiki;

import app.screen.BaseScreen;
import app.ui.ViewBase;

import ui.widgets.Component;

public abstract class VisibleChildView extends Component {
    private boolean wantVisible;

    public VisibleChildView(Component parent) {
        super(parent);
        BaseScreen panel = getOwnerPanel();
        if(panel != null) {
            panel.addObserver(this);
        }
    }

    public abstract ViewBase getChildView();

    /**
     * The request is stored even when the component is not touchable, so a later
     * setTouchable(true) shows the child view.
     */
    public final void setVisibleRequested(boolean y) {
        if(isTouchable() && y) {
            getChildView().setVisible(true);
        } else {
            getChildView().setVisible(false);
        }
        wantVisible = y;
    }

    @Override
    public void setParent(Component parent) {
        // Deregisters from the old owner panel before reparenting, so the component observes only
        // its current panel.
        BaseScreen oldPanel = getOwnerPanel();
        if(oldPanel != null) {
            oldPanel.removeObserver(this);
        }
        super.setParent(parent);
        BaseScreen newPanel = getOwnerPanel();
        if(newPanel != null) {
            newPanel.addObserver(this);
        }
    }

    @Override
    public void setLocation(int x, int y) {
        super.setLocation(x, y);
        getChildView().moveTo(x,y);
    }

    @Override
    public void setSize(int w, int h) {
        super.setSize(w, h);
        getChildView().resizeTo(w, h);
    }

    @Override
    public void setTouchable(boolean yes) {
        super.setTouchable(yes);
        // Showing needs both the touchable state and an earlier visibility request; either one
        // alone keeps the child view hidden.
        if(yes && wantVisible) {
            getChildView().setVisible(true);
        } else {
            getChildView().setVisible(false);
        }
    }
}
