package app.core;

/**
 * The screen controller as the ad and consent code sees it; MainScreen implements it.
 */
public interface Screen
{
	/**
	 * Takes the answer to the consent form: 2 given, 3 declined, any other value only marks it answered.
	 */
	void handleConsentResult(int consent);
}
