/*
 * Base for settings chosen from a list, where subclasses map list positions to and from a string
 * stored under a preference key. This class holds the shared layout values: the primary and
 * secondary counts (both default 1), spacing and scale. It also holds the enabled flag and the
 * change listener, which getMenu hands out once setListener has set it.
 */
package app.settings;

import app.graphics.Image;

public abstract class ChoiceList implements MenuProvider {

	protected int primaryCount = 1;
	protected int secondaryCount = 1;
	private boolean enabled;
	protected double spacing = 1.0;
	protected double scale = 1.0;
	private ChangeListener listener;
	private ChangeListener secondaryListener;
	
	/**
	 * Returns no image by default; subclasses can override this to draw a style for an item.
	 */
	public Image createStyle(int type, int index, int count) {
		return null;
	}

	@Override
	public ChangeListener getMenu() {
		return listener;
	}
	public double getScale() {
		return scale;
	}
	public abstract String getItemLabel(int i);
	public abstract String getSelectedLabel(String key);
	public abstract int getSelectedIndex(String key);
	public abstract int getItemCount();
	public int getSecondaryCount() {
		return secondaryCount;
	}
	public int getPrimaryCount() {
		return primaryCount;
	}
	public ChangeListener getSecondaryListener() {
		return secondaryListener;
	}
	/**
	 * A missing value comes back as an empty string rather than null; subclasses may override this
	 * with their own default.
	 */
	public String getStoredValue(String key) {
		String value = PreferenceManager.getInstance().getDefaultPrefs().getString(key, null);
		return (value == null ? "" : value);
	}
	public double getSpacing() {
		return spacing;
	}
	public boolean isSearchable() {
		return false;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public abstract void setSelectedIndex(String key, int index);
	public void setScale(double scale) {
		this.scale = scale;
	}
	public void setSecondaryCount(int count) {
		this.secondaryCount = count;
	}
	public void setPrimaryCount(int count) {
		this.primaryCount = count;
	}
	public void setSpacing(double spacing) {
		this.spacing  = spacing;
	}
	public void setListener(ChangeListener listener) {
		this.listener = listener;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
}
