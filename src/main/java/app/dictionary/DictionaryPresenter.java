/*
 * Drives dictionary loading for a screen and shows its state to the user. start asks
 * DictionaryManager for the first dictionary. A download request opens a progress dialog and is
 * passed to the platform translator, and type 1 messages coming back through onMessage either load
 * a file or retry another host. Progress, load errors and give-ups become dialog updates or
 * notices, and a successful load hands the current dictionary to the view. Dialog and notice
 * changes from the error, progress and download callbacks are posted to the main thread runner.
 */
package app.dictionary;

import app.catalog.GameCatalog;
import app.catalog.LanguageManager;
import app.core.GlobalContext;
import app.core.ResponseListener;
import app.lists.ProgressListener;
import app.locale.EventListener;
import app.locale.PlatformHolder;
import app.locale.StringTable;
import app.screen.AdRequestHelper;
import app.screen.BaseScreen;
import app.economy.Refreshable;
import game.offer.ChoiceListener;
import game.offer.PromoChoice;
import ui.widgets.MessageDialog;

public class DictionaryPresenter implements DictionaryListener, EventListener {
    /**
     * The running loader, or null when none was started; onLoaded clears it.
     */
    protected DictionaryLoader loader;
	/**
	 * Download progress dialog: created on the first download request, reused for host retries,
	 * and closed on a reason 1 message or an error.
	 */
	private MessageDialog progressDialog;
	private BaseScreen context;
	private ProgressListener view;
	/**
	 * Translator created in start with this presenter as its listener; download requests are
	 * handed to it through report.
	 */
	private StringTable settings;

	/**
	 * Answers the response 2 requested in start. Type 2 with success retries with the same choice
	 * and language. Anything else shows a notice and loads the built-in English dictionary.
	 */
	private class RetryCallback implements ResponseListener {
		LanguageChoice choice;
		String lang;

		public RetryCallback(LanguageChoice choice, String lang) {
			this.choice = choice;
			this.lang = lang;
		}
		
		@Override
		public void onResponse(final int type, final boolean success) {
			GlobalContext.platform.getMainThreadRunner().postRunnable(new Runnable() {
            	@Override
            	public void run() {
            		DictionaryManager manager = DictionaryManager.getInstance();

            		if (type == 2 && success) {
            			loader = manager.loadInitialDictionary(
        					choice, lang, DictionaryPresenter.this);
            		} else {
                        AdRequestHelper.instance.showNoticeById(dimension.DimensionIds.storageUnavailable);
            			loader = manager.loadInitialDictionary(new LanguageChoice("en",
            					StorageLocation.BuiltIn), null, DictionaryPresenter.this);
            		}
            	}
            });
		}
	}
	
	public DictionaryPresenter(BaseScreen context, ProgressListener view) {
		this.context = context;
		this.view = view;
	}

	private String buildErrorMessage() {
		return GlobalContext.platform.getString(dimension.DimensionIds.errorHeadline) + ". " +
			GlobalContext.platform.getString(dimension.DimensionIds.errorReason) + ". " +
			GlobalContext.platform.getString(dimension.DimensionIds.errorAdvice) + ", " +
			GlobalContext.platform.getString(dimension.DimensionIds.errorFallback);
	}
	
	@Override
	public void onLoaded() {
		synchronized (this) {
			loader = null;
			LanguageManager.getInstance().saveLanguage(null);
			view.onProgress(DictionaryManager.getInstance().getCurrent(), false);
		}
	}

	@Override
	public void onMessage(int type, String text, int reason, Object data) {
		// Only type 1 is handled. Reason 1 closes the dialog and loads the file at text as
		// built-in. Any other reason keeps the dialog open and makes fetchDictionary try the next
		// host.
		if (type == 1) {
			if (reason == 1) {
				GlobalContext.platform.getMainThreadRunner().postRunnable(new Runnable() {
	            	@Override
	            	public void run() {
	            		if (progressDialog != null) {
	                		AdRequestHelper.instance.onOverlayClosed(progressDialog);
	                		progressDialog = null;
	            		}
	            	}
				});	
			}
			
			// fetchDictionary and its fallback read the selected app, so the platform is
			// initialized first when none is selected.
			if (GameCatalog.getSelectedApp() == null) {
				GlobalContext.platform.ensureInitialized();
			}
			
			loader = DictionaryManager.getInstance().fetchDictionary(text,
	    			data, this, reason == 1);
		}
	}

	@Override
	public void onGiveUp() {
		if (GameCatalog.getSelectedApp() == null) {
			GlobalContext.platform.ensureInitialized();
		}
		
		AdRequestHelper.instance.showNotice(buildErrorMessage());
		view.onStarted();
	}

	/**
	 * A null loader means nothing is loading on a thread. When feature 2 is also absent, response
	 * 2 is requested through a RetryCallback, first showing a rationale notice when key 2 reports
	 * pressed.
	 */
	public void start(String lang) {
		DictionaryInfoStore store = DictionaryInfoStore.getInstance();
		settings = PlatformHolder.platform.createTranslator(this);
		final LanguageChoice choice = store.loadChoice();

    	if ((loader = DictionaryManager.getInstance().loadInitialDictionary(choice, lang, this)) == null) {
    		if (GlobalContext.platform.hasFeature(2)) return;
    		
        	if (GlobalContext.platform.isKeyPressed(2)) {
        		ChoiceListener listener = new ChoiceListener() {
        			@Override
        			public void onChoice(PromoChoice promo) {
        			    GlobalContext.platform.requestResponse(2,
        			    		new RetryCallback(choice, lang));
            		}
        		};
        		
        		AdRequestHelper.instance.showNoticeWithCallback(GlobalContext.platform.getString(dimension.DimensionIds.storagePermissionRationale),
            			listener, true);
        	} else {
    		    GlobalContext.platform.requestResponse(2,
    		    		new RetryCallback(choice, lang));
    		}
    	}
	}
	
	@Override
	public void onLoadError(final int type) {
		GlobalContext.platform.getMainThreadRunner().postRunnable(new Runnable() {
        	@Override
        	public void run() {
        		if (progressDialog != null) {
            		AdRequestHelper.instance.onOverlayClosed(progressDialog);
            		progressDialog = null;
        		}

                // Codes 1 and 2 have their own notices and codes 3 and 4 share the generic error
                // message. Any other code shows nothing but still refreshes the screen.
                switch (type) {
	               	case 1:
                		AdRequestHelper.instance.showNoticeById(dimension.DimensionIds.storageUnavailable);
	               		break;
	               	case 2:
                		AdRequestHelper.instance.showNoticeById(dimension.DimensionIds.languageNotAvailable);
	               		break;
	                case 3:
	                case 4:
	                	AdRequestHelper.instance.showNotice(buildErrorMessage());
	                	break;
                }
        		
            	Refreshable screen;
            	
            	// Special editions skip the refresh; otherwise the current screen must be a
            	// Refreshable.
            	if (GameCatalog.getSelectedApp().isSpecialEdition()) {
            		screen = null;
            	} else {
            		screen = (Refreshable) AdRequestHelper.instance.getCurrentScreen();
            	}
            	
            	if (screen != null) {
            		screen.refresh();
            	}
        	}
        });
	}

	@Override
	public void onUpdate(int type, final int progress, Object payload) {
		GlobalContext.platform.getMainThreadRunner().postRunnable(new Runnable() {
        	@Override
        	public void run() {
        		if (progressDialog != null) {
        			progressDialog.setProgress(progress);
        		}
        	}
		});
	}

	@Override
	public void onDownloadNeeded(final String url, final String fileName, final Object request) {
		GlobalContext.platform.getMainThreadRunner().postRunnable(new Runnable() {
        	@Override
        	public void run() {
        		// A retry from another host reuses the open dialog and resets it to 0.
        		if (progressDialog == null) {
	        		progressDialog = new MessageDialog(context);
	        		progressDialog.setMessage(dimension.DimensionIds.downloadingDictionary);
	        		AdRequestHelper.instance.showOverlay(progressDialog);
        		} else {
        			progressDialog.setProgress(0);
        		}
        		
        		// The translator created in start receives code 1 with the URL, target path and
        		// request.
        		settings.report(1, url, fileName, request, true);
        	}
		});
	}
}
