/*
 * Font setting whose list is a default entry at position 0 followed by the names the platform
 * reports as available. The default entry is stored as an empty string and any other choice as its
 * name. Reading maps an empty or missing value back to position 0 or to the default label.
 */
package app.settings;

import app.core.GlobalContext;
import app.core.StringIds;

import java.util.ArrayList;

public class FontChoices extends ChoiceList {

	private ArrayList<String> fontNames = new ArrayList<String>();

	public FontChoices() {
		ArrayList<String> ff = GlobalContext.platform.getAvailableLanguages();
		fontNames.add(GlobalContext.platform.getString(StringIds.defaultFontLabel));
		fontNames.addAll(ff);
	}
	
	@Override
	public String getItemLabel(int index) {
		// Shows sample text with the name in brackets; index 0 puts the default label inside the
		// brackets.
		return "ABCDE abcde 012345 (" + fontNames.get(index) + ")";
	}
	
	@Override
	public String getSelectedLabel(String key) {
		String fontName = PreferenceManager.getInstance().getDefaultPrefs().getString(key, null);
		if (fontName == null || fontName.length() == 0) {
			return GlobalContext.platform.getString(StringIds.defaultFontLabel);
		} else {
			return fontName;
		}
	}

	@Override
	public int getSelectedIndex(String key) {
		String fontName = PreferenceManager.getInstance().getDefaultPrefs().getString(key, null);
		if (fontName == null || fontName.length() == 0) {
			return 0;
		}
		for (int i = 0; i < fontNames.size(); i++) {
			if (fontNames.get(i).equals(fontName)) {
				return i;
			}
		}
		// -1 means the stored name is not among the listed names.
		return -1;
	}

	@Override
	public int getItemCount() {
		return fontNames.size();
	}
	
	@Override
	public String getStoredValue(String key) {
		// Unlike the base version, this returns null rather than an empty string when nothing is
		// stored.
		return PreferenceManager.getInstance().getDefaultPrefs().getString(key, null);
	}
	
	@Override
	public void setSelectedIndex(String key, int index) {
		PreferenceStore preferences = PreferenceManager.getInstance().getDefaultPrefs();
		preferences.setString(key, index == 0 ? "" : fontNames.get(index));
	}

	public String getValueAt(int index) {
		if (index == 0) {
			// Null stands for the default font here, matching the empty string stored for position
			// 0.
			return null;
		} else {
			return fontNames.get(index);
		}
	}
	
}
