/*
 * Forwards one load's progress to the main thread. selectDictionary creates it with the list view
 * and its openAfterLoad flag, and each onUpdate posts a ProgressRunnable that reads both;
 * completion messages are ignored.
 */
package dictionary;

import app.core.GlobalContext;
import app.locale.EventListener;

class FetchCallback
        implements EventListener {
    final boolean openAfterDownload;
    final DictionaryListView listView;

    @Override
    public void onMessage(int taskCode, String file, int status, Object taskObj) {
    }

    FetchCallback(DictionaryListView self, boolean shouldOpenAfterDownload) {
        listView = self;
        openAfterDownload = shouldOpenAfterDownload;
    }

    @Override
    public void onUpdate(int taskCode, int percent, Object taskObj) {
        GlobalContext.platform.getMainThreadRunner().postRunnable(
                new ProgressRunnable( this, percent));
    }
}
