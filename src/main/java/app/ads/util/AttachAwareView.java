package app.ads.util;

import android.content.Context;
import android.view.View;

/**
 * View capable of telling when it gets attached to the window.
 */
public class AttachAwareView extends View {
    private RenderState attachCallback;

    public AttachAwareView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        // The callback runs after the superclass has handled the attach, once per attach. Nothing
        // fires while no callback is set.
        super.onAttachedToWindow();

        if (attachCallback != null) {
            attachCallback.onAttached();
        }
    }

    /**
     * Registers a callback to be notified when this view is attached.
     */
    public void setViewAttachedCustomCallback(RenderState listener) {
        // Replaces any earlier callback. Passing null stops notifications.
        this.attachCallback = listener;
    }
}
