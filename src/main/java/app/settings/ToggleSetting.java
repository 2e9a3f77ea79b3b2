/*
 * Boolean setting that flips a stored preference on each toggle, using the checked field as the
 * value when the key is unset. After each flip it notifies its listener, if one is set, and marks
 * the game context as changed.
 */
package app.settings;

import app.screen.AdRequestHelper;

public class ToggleSetting implements MenuProvider {
	
	private boolean checked;
	private ChangeListener listener;
	
	public boolean isChecked() {
		return checked;
	}
	
	@Override
	public ChangeListener getMenu() {
		return listener;
	}
	
	public void setListener(ChangeListener listener) {
		this.listener = listener;
	}
	
	public void toggle(String key) {
		PreferenceStore preferences = PreferenceManager.getInstance().getDefaultPrefs();
		preferences.putBoolean(key, !preferences.getBoolean(key, checked));

		// A listener, when present, is told first and a transition begins after it; the game
		// context is marked changed in either case.
		if (listener != null) {
			listener.onChanged(this);
			AdRequestHelper.instance.beginTransition();
		}
		AdRequestHelper.instance.getGameContext().setChanged(true);
	}

}
