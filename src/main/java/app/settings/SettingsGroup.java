/*
 * Titled group of setting values kept in insertion order; getItems returns the live list, so
 * changes to it alter the group, and toString shows only the title id.
 */
package app.settings;

import java.util.ArrayList;

public class SettingsGroup {
	
	private int titleId;
	private ArrayList<SettingsValue> items = new ArrayList<SettingsValue>();
	
	public SettingsGroup(int titleId) {
		this.titleId = titleId;
	}
	
	public void addItem(SettingsValue value) {
		items.add(value);
	}
	
	public int getTitleId() {
		return titleId;
	}
	
	public ArrayList<SettingsValue> getItems() {
		return items;
	}
	
	public String toString() {
		return "SettingsGroup [titleId=" + titleId + "]";
	}
	
}
