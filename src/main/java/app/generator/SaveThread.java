package app.generator;

import app.core.GlobalContext;
import app.dictionary.Dictionary;
import app.lists.GameCallbacks;
import dictionary.Lookup;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Finds the page that defines a word, away from the main thread, and hands its address to the
 * screen through onNameEntered; a word the dictionary does not hold gives null.
 */
public class SaveThread extends Thread {
	private final Dictionary dict;
	private final String word;
	private final String language;
	private final GameCallbacks callback;

	public SaveThread(Dictionary dict, String word, boolean primary, String uiLocale, String languageName, String language, GameCallbacks callback) {
		this.dict = dict;
		this.word = word;
		this.language = language;
		this.callback = callback;
	}

	@Override
	public void run() {
		String key = dict.getCollator().applyCase(word);
		boolean known = key.indexOf(' ') >= 0 || !Lookup.findIds(dict, dict.getCollator().encode(key)).isEmpty();
		final String url = known ? "//" + language + ".wiktionary.org/wiki/" + URLEncoder.encode(word.replace(' ', '_'), StandardCharsets.UTF_8) : null;
		GlobalContext.platform.getMainThreadRunner().postRunnable(new Runnable() {
			public void run() {
				callback.onNameEntered(url);
			}
		});
	}
}
