package app.core;

/**
 * Decides whether the platform takes a BACK press that the start screen does not use.
 */
public interface BackHandler
{
	/**
	 * @return true when the platform used the press; false lets the host handle it (on Android,
	 *         the activity closes)
	 */
	boolean consumeBack();
}
