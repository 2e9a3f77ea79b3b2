/*
 * Index-based provider of list items, their labels, icons, descriptions, enabled state and footer.
 */
package game.offer;

import app.settings.SettingsValue;

public interface ItemSource {
	public ListItem itemAt(int index);
	
	String labelAt(int index);
	
	boolean isItemEnabled(int index);
	
	SettingsValue iconAt(int index);

	boolean hasFooter();

	ListItem footerItem();

	String descriptionAt(int index);
}
