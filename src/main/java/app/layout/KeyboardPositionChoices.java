package app.layout;

import app.core.StringIds;
import app.settings.ChoiceList;
import app.settings.ChoiceSetting;

/**
 * Where the crossword screen puts its keypad in landscape. Stored values: "1" under the clue list,
 * "2" under the grid, "3" under both, "4" under the wider panel (both on small phones).
 */
public class KeyboardPositionChoices
{
	public static final ChoiceList positions = createChoices();

	private static ChoiceList createChoices()
	{
		ChoiceSetting choiceList = new ChoiceSetting();
		choiceList.addIntKeyChoice(StringIds.keyboardUnderClues, "1");
		choiceList.addIntKeyChoice(StringIds.keyboardUnderGrid, "2");
		choiceList.addIntKeyChoice(StringIds.keyboardUnderBoth, "3");
		choiceList.addIntKeyChoice(StringIds.keyboardAutomatic, "4");
		return choiceList;
	}
}
