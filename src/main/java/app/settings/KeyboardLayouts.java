/*
 * Builds, once when the class is first used, the shared list of keyboard layouts offered in
 * settings. Each choice shows a localized language name from LanguageManager followed by letters
 * of the layout's top row, and stores the language code or "AtoZ".
 */
package app.settings;

import app.catalog.LanguageManager;

public class KeyboardLayouts
{
	/**
	 * Built during class initialization, so the language names are looked up once, in the
	 * interface language active at that moment, and are not refreshed later.
	 */
	public static final ChoiceList layouts = buildLayouts();

	public static ChoiceList buildLayouts()
	{
		LanguageManager lm = LanguageManager.getInstance();

		// Saved selections are the value strings, so reordering entries keeps stored choices valid
		// while changing their indexes. Changing a value string makes selections already saved
		// under it match nothing, and getSelectedIndex then returns -1.
		ChoiceSetting choiceList = new ChoiceSetting();
		// The alphabetical layout comes first and its label is not localized.
		choiceList.addTextChoice("A - Z", "AtoZ");
		choiceList.addTextChoice(lm.lookupString("en") + " QWERTY", "en");
		choiceList.addTextChoice(lm.lookupString("de") + " QWERTZ", "de");
		choiceList.addTextChoice(lm.lookupString("fr") + " AZERTY", "fr");
		choiceList.addTextChoice(lm.lookupString("es") + " QWERTY + Ñ", "es");
		choiceList.addTextChoice(lm.lookupString("ru") + " ЙЦУКЕН", "ru");
		choiceList.addTextChoice(lm.lookupString("af") + " QWERTY", "af");
		choiceList.addTextChoice(lm.lookupString("az") + " QÜERTY", "az");
		choiceList.addTextChoice(lm.lookupString("bg") + " ЉЊЕРТЗ", "bg");
		choiceList.addTextChoice(lm.lookupString("ca") + " QWERTY", "ca");
		choiceList.addTextChoice(lm.lookupString("cs") + " QWERTZ", "cs");
		choiceList.addTextChoice(lm.lookupString("da") + " QWERTY", "da");
		choiceList.addTextChoice(lm.lookupString("el") + " ΕΡΤΥΘΙ", "el");
		choiceList.addTextChoice(lm.lookupString("et") + " QWERTY", "et");
		choiceList.addTextChoice(lm.lookupString("fi") + " QWERTY", "fi");
		choiceList.addTextChoice(lm.lookupString("gl") + " QWERTY", "gl");
		choiceList.addTextChoice(lm.lookupString("hr") + " QWERTZ", "hr");
		choiceList.addTextChoice(lm.lookupString("it") + " QWERTY", "it");
		choiceList.addTextChoice(lm.lookupString("lt") + " QWERTY", "lt");
		choiceList.addTextChoice(lm.lookupString("lv") + " ŪGJRMV", "lv");
		choiceList.addTextChoice(lm.lookupString("hu") + " QWERTZ", "hu");
		choiceList.addTextChoice(lm.lookupString("nl") + " QWERTY", "nl");
		choiceList.addTextChoice(lm.lookupString("no") + " QWERTY", "no");
		choiceList.addTextChoice(lm.lookupString("pl") + " QWERTZ", "pl");
		choiceList.addTextChoice(lm.lookupString("pt") + " QWERTY", "pt");
		choiceList.addTextChoice(lm.lookupString("ro") + " QWERTY", "ro");
		choiceList.addTextChoice(lm.lookupString("sh") + " QWERTZ", "sh");
		choiceList.addTextChoice(lm.lookupString("sl") + " QWERTZ", "sl");
		choiceList.addTextChoice(lm.lookupString("sk") + " QWERTZ", "sk");
		choiceList.addTextChoice(lm.lookupString("sq") + " QWERTZ", "sq");
		choiceList.addTextChoice(lm.lookupString("sr") + " ЉЊЕРТЗ", "sr");
		choiceList.addTextChoice(lm.lookupString("sv") + " QWERTY", "sv");
		choiceList.addTextChoice(lm.lookupString("tl") + " QWERTY", "tl");
		choiceList.addTextChoice(lm.lookupString("tr") + " QWERTY", "tr");
		choiceList.addTextChoice(lm.lookupString("uk") + " ЙЦУКЕН", "uk");
		return choiceList;
	}
}
