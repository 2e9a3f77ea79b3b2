/*
 * Provides two shared level lists for settings, each option labelled by a string id and storing an
 * integer, plus a lookup from a stored integer back to a label id.
 */
package app.settings;

import app.core.StringIds;

public class SettingsPresets
{
	public static ChoiceSetting presetWithNone = createPreset(true);
	public static ChoiceSetting presetDefault = createDefaultPreset();
	
	/**
	 * With includeNone, the none option stores -1 and sits at index 0, shifting every other index
	 * by one.
	 */
	public static ChoiceSetting createPreset(boolean includeNone)
	{
		ChoiceSetting p = new ChoiceSetting();
		if (includeNone)
		{
			p.addIntChoice(StringIds.stringIdNone, -1);
		}
		p.addIntChoice(StringIds.stringIdLevelZero, 0);
		p.addIntChoice(StringIds.stringIdMedium, 1);
		p.addIntChoice(StringIds.stringIdLevelTwo, 2);
		p.addIntChoice(StringIds.stringIdLevelThree, 3);
		p.addIntChoice(StringIds.stringIdLevelFour, 4);
		p.addIntChoice(StringIds.stringIdLevelFive, 5);
		p.addIntChoice(StringIds.stringIdLevelSix, 6);
		return p;
	}
	private static ChoiceSetting createDefaultPreset()
	{
		ChoiceSetting p = new ChoiceSetting();
		p.addIntChoice(StringIds.stringIdNone, 0);
		p.addIntChoice(StringIds.stringIdLevelZero, 1);
		p.addIntChoice(StringIds.stringIdMedium, 2);
		p.addIntChoice(StringIds.stringIdLevelThree, 3);
		p.addIntChoice(StringIds.stringIdLevelFour, 4);
		p.addIntChoice(StringIds.stringIdLevelFive, 5);
		p.addIntChoice(StringIds.stringIdLevelSix, 6);
		return p;
	}
	/**
	 * Follows the pairs of createPreset: 1 gives stringIdMedium, and any value outside -1 to 6
	 * gives 0. createDefaultPreset pairs them differently; for example, its value 2 is labelled
	 * stringIdMedium.
	 */
	public static int getResourceIdForIndex(int value)
	{
		switch (value)
		{
		case -1:
			return StringIds.stringIdNone;
		case 0:
			return StringIds.stringIdLevelZero;
		case 1:
			return StringIds.stringIdMedium;
		case 2:
			return StringIds.stringIdLevelTwo;
		case 3:
			return StringIds.stringIdLevelThree;
		case 4:
			return StringIds.stringIdLevelFour;
		case 5:
			return StringIds.stringIdLevelFive;
		case 6:
			return StringIds.stringIdLevelSix;
		}
		return 0;
	}
}
