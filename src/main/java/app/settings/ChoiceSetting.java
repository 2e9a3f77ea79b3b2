/*
 * Holds an ordered list of single-choice options for a settings list, each pairing a key whose
 * summary is shown as the label with a value whose summary is what gets saved. Selection goes
 * through the default preference store. setSelectedIndex writes the chosen option's value string
 * under a store name. getSelectedIndex and getSelectedLabel read that string back and scan for the
 * first option with an equal value. List indexes are positions in the order the add methods built,
 * so moveToFront and sortChoices change which index maps to which option.
 */
package app.settings;

import app.core.GlobalContext;
import java.util.ArrayList;
import java.util.Collections;
import app.graphics.Image;

public class ChoiceSetting extends ChoiceList
{
	/**
	 * Options compare by the key's summary string, so sorting follows the shown label and is
	 * lexical: a label "10" sorts before "9".
	 */
	private class Option implements Comparable<Option>
	{
		SettingSummary key;
		SettingSummary value;
		String label;
		Image icon;

		public Option(SettingSummary key, SettingSummary value)
		{
			this.key = key;
			this.value = value;
		}

		public Option(SettingSummary key, SettingSummary value, String label)
		{
			this.key = key;
			this.value = value;
			this.label = label;
		}

		@Override
		public int compareTo(Option other)
		{
			return key.getSummary().compareTo(other.key.getSummary());
		}
	}

	private ArrayList<Option> choices = new ArrayList<Option>();

	public ChoiceSetting()
	{
	}

	public ChoiceSetting(int[] values)
	{
		for (int i = 0; i < values.length; i++)
		{
			IntegerSummary key = new IntegerSummary(values[i]);
			Option option = new Option(key, key);
			choices.add(option);
		}
	}

	public int getValueAt(int index)
	{
		return ((ResourceSummary)choices.get(index).key).getResourceId();
	}

	/**
	 * Only the first option whose value string equals the argument moves to index 0. The rest keep
	 * their relative order, and an unmatched value leaves the list unchanged.
	 */
	public void moveToFront(String value)
	{
		Option option = null;
		for (int i = 0; i < choices.size(); i++)
		{
			if (choices.get(i).value.getSummary().equals(value))
			{
				option = choices.get(i);
				break;
			}
		}
		if (option == null)
		{
			return;
		}
		choices.remove(option);
		choices.add(0, option);
	}

	public void sortChoices()
	{
		Collections.sort(choices);
	}

	public boolean usesIntValues()
	{
		return choices.get(0).key instanceof ResourceSummary;
	}

	/**
	 * The image is loaded under the option's label as its name and kept until a call asks for a
	 * different width; height is not compared, so a new height alone reuses the old image.
	 */
	@Override
	public Image createStyle(int index, int parentWidth, int parentHeight)
	{
		ChoiceSetting.Option option = choices.get(index);
		if (option.icon == null || option.icon.getWidth() != parentWidth)
		{
			option.icon = GlobalContext.platform.loadImage(option.label, parentWidth, parentHeight);
		}
		return option.icon;
	}

	@Override
	public String getItemLabel(int itemIndex)
	{
		return choices.get(itemIndex).key.getSummary();
	}

	/**
	 * Returns an empty string both when nothing is stored and when the stored value matches no
	 * option.
	 */
	@Override
	public String getSelectedLabel(String storeName)
	{
		String selected = PreferenceManager.getInstance().getDefaultPrefs().getString(storeName, null);
		if (selected == null)
		{
			return "";
		}
		for (int i = 0; i < choices.size(); i++)
		{
			if (choices.get(i).value.getSummary().equals(selected))
			{
				return choices.get(i).key.getSummary();
			}
		}
		return "";
	}

	@Override
	public int getSelectedIndex(String storeName)
	{
		String selected = PreferenceManager.getInstance().getDefaultPrefs().getString(storeName, null);
		if (selected == null)
		{
			return -1;
		}
		for (int i = 0; i < choices.size(); i++)
		{
			if (choices.get(i).value.getSummary().equals(selected))
			{
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getItemCount()
	{
		return choices.size();
	}

	@Override
	public String getStoredValue(String storeName)
	{
		String selected = PreferenceManager.getInstance().getDefaultPrefs().getString(storeName, null);
        if (selected == null)
        {
            return "";
        }
        return selected;
	}

	/**
	 * Only options from addTitledTextChoice carry a label, and only the first option is checked.
	 */
	@Override
	public boolean isSearchable()
	{
		return choices.size() > 0 && (choices.get(0).label != null);
	}

	@Override
	public void setSelectedIndex(String storeName, int index)
	{
		// An index past the end is ignored and nothing is written.
		if (index >= choices.size())
		{
			return;
		}
		PreferenceManager.getInstance().getDefaultPrefs().setString(storeName, choices.get(index).value.getSummary());
	}

	public void addIntChoice(int key, int value)
	{	
		Option option = new Option(new ResourceSummary(key), new IntegerSummary(value));
		choices.add(option);
	}

	public void addIntKeyChoice(int key, String value)
	{
		Option option = new Option(new ResourceSummary(key), new TextValue(value));
		choices.add(option);
	}

	public void addIntValueChoice(String key, int value)
	{
		Option option = new Option(new TextValue(key), new IntegerSummary(value));
		choices.add(option);
	}

	public void addTextChoice(String key, String value)
	{
		Option option = new Option(new TextValue(key), new TextValue(value));
		choices.add(option);
	}

	public void addTitledTextChoice(String key, String value, String title)
	{
		Option option = new Option(new TextValue(key), new TextValue(value), title);
		choices.add(option);
	}
}
