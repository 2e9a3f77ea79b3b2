package app.settings;

/**
 * The action a LaunchReminder runs when the user accepts its prompt.
 */
public interface PromoCallback
{
	public void run();
}
