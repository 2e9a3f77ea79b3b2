/*
 * Three size options plus a shared choice list whose labels come from string ids and whose stored
 * values are "1", "2" and "3" in the same order.
 */
package app.settings;

public enum ScaleOption
{
	Small, Medium, Large;

	public static final ChoiceList choices = createChoices();
	
	public static ChoiceList createChoices()
	{
		ChoiceSetting choiceList = new ChoiceSetting();
		choiceList.addIntKeyChoice(app.core.StringIds.stringIdSmall, "1");
		choiceList.addIntKeyChoice(app.core.StringIds.stringIdMedium, "2");
		choiceList.addIntKeyChoice(app.core.StringIds.stringIdLarge, "3");
		return choiceList;
	}
}
