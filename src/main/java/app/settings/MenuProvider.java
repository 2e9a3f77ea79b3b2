/*
 * Gives a settings entry the listener to notify after a change; null means none is notified.
 */
package app.settings;

public interface MenuProvider
{
	public ChangeListener getMenu();
}
