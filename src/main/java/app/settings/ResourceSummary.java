/*
 * Summary naming a platform string resource; the text is looked up on each getSummary call, so it
 * follows the platform's current strings, and the id stays readable.
 */
package app.settings;

import app.core.GlobalContext;

public class ResourceSummary extends SettingSummary {
	
	private int resourceId;
	
	public ResourceSummary(int resourceId) {
		this.resourceId = resourceId;
	}
	
	@Override
	public String getSummary() {
		return GlobalContext.platform.getString(resourceId);
	}
	
	public int getResourceId() {
		return resourceId;
	}
	
}
