/*
 * Titled setting row that is its own change listener: getMenu returns this, so each reported
 * change calls refreshView.
 */
package app.settings;

public abstract class SettingItem implements MenuProvider, ChangeListener {
	
	public abstract String getTitle();
	
	public double getScale() {
		return 0.65;
	}

	@Override
	public void onChanged(MenuProvider menu) {
		refreshView();
	}
	
	public abstract void refreshView();
	
	public ChangeListener getMenu() {
		return this;
	}

}
