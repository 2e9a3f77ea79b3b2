/*
 * Settings page holding its groups in insertion order; getGroups returns the live list, and
 * getMenu returns the page's listener field.
 */
package app.settings;

import java.util.ArrayList;

public class SettingsPage implements MenuProvider {
	
	private ChangeListener listener;

	private ArrayList<SettingsGroup> groups = new ArrayList<SettingsGroup>();
	
	public void addGroup(SettingsGroup g) {
		this.groups.add(g);
	}

	@Override
	public ChangeListener getMenu() {
		return listener;
	}
	
	public ArrayList<SettingsGroup> getGroups() {
		return groups;
	}
	
}
