/*
 * Settings entry with no title whose refreshView opens the storage recovery page over the current
 * screen.
 */
package app.settings;

import app.screen.AdRequestHelper;
import app.shop.RecoverStoragePage;

public class DefaultAction extends SettingItem
{
	@Override
	public String getTitle()
	{
		return "";
	}

	@Override
	public void refreshView()
	{
		RecoverStoragePage.open(AdRequestHelper.instance.getCurrentScreen());
	}
}
