/*
 * Applies one load percent on the main thread. The value goes into the dialog when one is showing,
 * or else into the list's progress field for drawRow. It is followed by a transition or a
 * screen-change notice, chosen by openAfterDownload.
 */
package dictionary;

import app.screen.AdRequestHelper;

class ProgressRunnable
        implements Runnable {
    final FetchCallback callback;
    final int percent;

    @Override
    public void run() {
        if (callback.listView.progressView != null) {
            callback.listView.progressView.setProgress(percent);
        } else {
            callback.listView.progress = percent;
        }
        if (callback.openAfterDownload) {
            AdRequestHelper.instance.beginTransition();
        } else {
            AdRequestHelper.instance.handleScreenChange( callback.listView);
        }
        // At 100% the dialog is closed and the field cleared, so the next load creates a new one.
        if (percent == 100 && callback.listView.progressView != null) {
            AdRequestHelper.instance.onOverlayClosed( callback.listView.progressView);
            callback.listView.progressView = null;
        }
    }

    ProgressRunnable(FetchCallback callback, int value) {
        this.callback = callback;
        percent = value;
    }
}
