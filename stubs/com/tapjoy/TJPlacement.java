// Stand-in for Tapjoy's TJPlacement: requests fail, so it never has content.
package com.tapjoy;

import android.content.Context;

/**
 * Each request fails at once; content is never available.
 */
public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;

    public TJPlacement(Context context, String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public void requestContent() {
        listener.onRequestFailure(this, new TJError(0, "Not connected"));
    }

    public boolean isContentAvailable() {
        return false;
    }

    public void showContent() {
    }
}
