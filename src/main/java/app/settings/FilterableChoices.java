/*
 * Searchable string setting: setValues supplies the full choices, and applyFilter or resetFilter
 * fills the visible filtered list from them. List positions are offset by one because position 0
 * is a fixed none entry. Selecting stores the chosen string, or an empty string for none, and a
 * missing or empty stored value reads as none. setValues must be called before any filtering or
 * lookup, since those read the values array.
 */
package app.settings;

import app.core.GlobalContext;
import app.core.StringIds;
import app.keyboard2.AppContext;
import app.keyboard2.Dictionary;

import java.util.ArrayList;
import java.util.Arrays;

public class FilterableChoices extends ChoiceList {
	
	private String[] values;
	
	/**
	 * Holds the same String objects as values, in the same order; it stays empty until applyFilter
	 * or resetFilter runs.
	 */
	private ArrayList<String> filteredValues = new ArrayList<String>();

	@Override
	public String getItemLabel(int index) {
		if (index == 0) {
			return GlobalContext.platform.getString(StringIds.noneLabel);
		} else {
			return filteredValues.get(index - 1);
		}
	}
	
	@Override
	public String getSelectedLabel(String key) {
		String str = PreferenceManager.getInstance().getDefaultPrefs().getString(key, null);
		if (str == null || str.length() == 0) {
			return GlobalContext.platform.getString(StringIds.noneLabel);
		} else {
			return str;
		}
	}

	/**
	 * Searches the full values array, so the result is a position in the unfiltered list plus one;
	 * it matches the visible position while the filter is reset.
	 */
	@Override
	public int getSelectedIndex(String key) {
		String value = PreferenceManager.getInstance().getDefaultPrefs().getString(key, null);
		if (value == null || value.length() == 0) {
			return 0;
		} else {
			for (int i = 0; i < values.length; i++) {
				if (values[i].equals(value)) {
					return i+1;
				}
			}
		}
		return 0;
	}

	@Override
	public int getItemCount() {
		return filteredValues.size() + 1;
	}
	
	@Override
	public String getStoredValue(String key) {
		// Reads the stored string value; a missing or empty value gives the none label.
		String value = PreferenceManager.getInstance().getDefaultPrefs().getString(key, null);
		if (value != null && value.length() > 0) {
			return value;
		} else {
			return GlobalContext.platform.getString(StringIds.noneLabel);
		}
	}
	
	@Override
	public void setSelectedIndex(String key, int index) {
		PreferenceStore preferences = PreferenceManager.getInstance().getDefaultPrefs();
		String value = "";
		if (index == 0) {
			value = "";
		} else if (index > 0 && values.length == filteredValues.size()) {
			value = values[index-1];
		} else if (index > 0) {
			// map the position in the filtered list back to the full list
			String chosenValue = filteredValues.get(index - 1);
			for (int i = 0; i < values.length; i++) {
				// Reference comparison finds the entry because filteredValues holds the very
				// objects from values. Example: values {A, B, C} filtered to {B, C}; index 2 picks
				// C, the loop sets index to 3, and values[2] is C.
				if (values[i] == chosenValue) {
					index = i+1;
					break;
				}
			}
			value = values[index-1];
		} else {
			value = values[index-1];
		}
		preferences.setString(key, value);
	}
	
	public void applyFilter(String filter) {
		Dictionary dictionary = AppContext.getInstance().getDictionary();
		// The filter and each value both go through the dictionary's applyCase before the prefix
		// test; an empty result after that step shows every value.
		String compactForm = dictionary.applyCase(filter);
		filteredValues.clear();
		if (compactForm.length() == 0) {
			filteredValues.addAll(Arrays.asList(values));
		} else {
			for (int i = 0; i < values.length; i++) {
				String m = dictionary.applyCase(values[i]);
				if (m.startsWith(compactForm)) {
					filteredValues.add(values[i]);
				}
			}
		}
		System.out.println("Number of filtered items: " + filteredValues.size());
	}

	public void resetFilter() {
		filteredValues.clear();
		filteredValues.addAll(Arrays.asList(values));
	}
	
	public final void setValues(String[] values) {
		this.values = values;
	}
	
}
