/*
 * Callbacks reporting a finished load, a numbered load error, a give-up, or a download to perform.
 */
package app.dictionary;

public interface DictionaryListener {
	public void onLoaded();
	public void onLoadError(int error);
	public void onGiveUp();
	public void onDownloadNeeded(String url, String fileName, Object info);
}
