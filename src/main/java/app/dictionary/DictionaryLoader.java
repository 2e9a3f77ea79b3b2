/*
 * Background thread that reads one dictionary archive through DictionaryManager.loadDictionary and
 * reports the result to a DictionaryListener on the main thread. It calls onLoaded when a
 * dictionary came back, and onGiveUp when the result was null or the file was unreadable.
 * setProgress has to be called before start for read progress to reach an EventListener.
 */
package app.dictionary;

import app.catalog.GameCatalog;
import app.core.GlobalContext;
import app.locale.EventListener;

import com.havos.word.dictionary.data.UnreadableFileException;

public class DictionaryLoader extends Thread {
	private app.locale.EventListener progress;
	private app.locale.DataHandle source;
	private DictionaryListener listener;
	private app.keyboard2.Dictionary info;
	
	public DictionaryLoader(app.locale.DataHandle source,
			DictionaryListener listener, app.keyboard2.Dictionary info) {
		super();
		
		this.source = source;
		this.listener = listener;
		this.info = info;
	}
	
	@Override
	public void run() {
		Dictionary dict;
		
        try {
        	final DictionaryManager manager = DictionaryManager.getInstance();
        	// A full read, not metadata only, so the manager's current dictionary is replaced when
        	// it succeeds.
        	dict = manager.loadDictionary(source, false, this.progress,
        			this.info, GameCatalog.getSelectedApp());
        	GlobalContext.platform.getMainThreadRunner().postRunnable(new Runnable() {
            	@Override
            	public void run() {
        			synchronized (manager) {
    					if (dict != null) {
    						listener.onLoaded();
    					} else {
    						listener.onGiveUp();
    					}
                	}
            	}
			});
		} catch (UnreadableFileException e) {
        	GlobalContext.platform.getMainThreadRunner().postRunnable(new Runnable() {
            	@Override
            	public void run() {
        			listener.onGiveUp();
            	}
			});
		}
	}
	public void setProgress(EventListener progress) {
		this.progress = progress;
	}
}
