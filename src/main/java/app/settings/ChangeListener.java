/*
 * Callback that receives the menu provider whose setting changed, so one listener can serve
 * several providers.
 */
package app.settings;

public interface ChangeListener {
	
	void onChanged(MenuProvider provider);
	
}
