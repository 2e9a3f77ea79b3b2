/*
 * Binds a label string id and a preference key to the MenuProvider that handles them. Reads and
 * writes are delegated only when that provider is a ChoiceList.
 */
package app.settings;

import app.screen.AdRequestHelper;

public class SettingsValue
{
	private int displayId;
	private String key;
	private MenuProvider type;

	public SettingsValue(int displayId, String key, MenuProvider type)
	{
		this.displayId = displayId;
		this.key = key;
		this.type = type;
	}

	public String getText()
	{
		if (type instanceof ChoiceList)
		{
			return ((ChoiceList)type).getSelectedLabel(key);
		}
		return "";
	}

	public int getValue()
	{
		if (type instanceof ChoiceList)
		{
			return ((ChoiceList)type).getSelectedIndex(key);
		}
		return 0;
	}

	public void setValue(int index)
	{
		if (type instanceof ChoiceList)
		{
			((ChoiceList)type).setSelectedIndex(key, index);
		}
		// Every change marks the game context changed. The listener from getMenu, when there is
		// one, is told, and a screen transition begins. The type must be non-null, since getMenu
		// is called on it.
		AdRequestHelper.instance.getGameContext().setChanged(true);
		if (type.getMenu() != null)
		{
			type.getMenu().onChanged(type);
			AdRequestHelper.instance.beginTransition();
		}
	}

	public int getDisplayId()
	{
		return displayId;
	}

	public String getKey()
	{
		return key;
	}

	public MenuProvider getType()
	{
		return type;
	}

	@Override
	public String toString()
	{
		return "SettingsValue [displayId=" + displayId + ", key=" + key + ", type=" + type + "]";
	}
}
