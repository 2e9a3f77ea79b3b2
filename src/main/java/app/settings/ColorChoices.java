/*
 * Colour setting backed by a list of named colours, where each entry pairs a colour with a text
 * value. The text value's summary is the string written to the preference and matched when reading
 * it back. List positions follow insertion order, so selecting index i stores entry i's summary.
 * Reading returns the first entry whose summary equals the stored string.
 */
package app.settings;

import app.core.ColorPalette;
import app.core.GlobalContext;
import app.graphics.Color;

import java.util.ArrayList;

public class ColorChoices extends ChoiceList {
	
	private ArrayList<ColorEntry> colorEntries = new ArrayList<ColorEntry>();
	
	/**
	 * Builds the standard eight-entry palette; insertion order sets each colour's list position,
	 * e.g. White is 0 and Green is 3.
	 */
	public static ColorChoices createDefaultChoices() {
		ColorChoices eventModes = new ColorChoices();
		eventModes.addColor("White", ColorPalette.colorWhite);
		eventModes.addColor("Light Blue", GlobalContext.platform.createColor(255, 230, 230, 255));
		eventModes.addColor("Light Green", GlobalContext.platform.createColor(255, 170, 255, 170));
		eventModes.addColor("Green", ColorPalette.colorGreen);
		eventModes.addColor("Yellow", ColorPalette.colorPaleYellow);
		eventModes.addColor("Grey", ColorPalette.colorGray);
		eventModes.addColor("Light Grey ", ColorPalette.colorLightGray);
		eventModes.addColor("Light Red", ColorPalette.colorSalmon);
		return eventModes;
	}

	@Override
	public String getItemLabel(int index) {
		return "";
	}
	
	@Override
	public String getSelectedLabel(String key) {
		return "";
	}

	/**
	 * Returns -1 both when nothing is stored and when the stored string matches no entry; if
	 * summaries repeat, the first match wins.
	 */
	@Override
	public int getSelectedIndex(String key) {
		String value = PreferenceManager.getInstance().getDefaultPrefs().getString(key, null);
		if (value == null) {
			return -1;
		} else {
			for (int i = 0; i < colorEntries.size(); i++) {
				if (colorEntries.get(i).valueSummary.getSummary().equals(value)) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public int getItemCount() {
		return colorEntries.size();
	}
	
	@Override
	public void setSelectedIndex(String key, int index) {
		PreferenceStore preferences = PreferenceManager.getInstance().getDefaultPrefs();
		// Index must lie in 0..size-1, since ArrayList.get throws for any other position.
		preferences.setString(key, colorEntries.get(index).valueSummary.getSummary());
	}
	
	public void addColor(String name, Color c) {
		ColorEntry colorEntry = new ColorEntry(
			new ColorSummary(c),
			new TextValue(name)
		);
		colorEntries.add(colorEntry);
	}
	
	public Color getColorAt(int index) {
		return colorEntries.get(index).colorSummary.getColor();
	}
	
	/**
	 * Falls back to white when nothing is stored but returns null when a stored string matches no
	 * entry.
	 */
	public Color getSelectedColor(String key) {
		String value = PreferenceManager.getInstance().getDefaultPrefs().getString(key, null);
		if (value == null) {
			return ColorPalette.colorWhite;
		} else {
			for (int i = 0; i < colorEntries.size(); i++) {
				if (colorEntries.get(i).valueSummary.getSummary().equals(value)) {
					return colorEntries.get(i).colorSummary.getColor();
				}
			}
		}
		return null;
	}
	
	/**
	 * Keeps a colour and its text value together: the colour is only read back, while the value
	 * summary is what gets stored.
	 */
	private class ColorEntry {
		ColorSummary colorSummary;
		SettingSummary valueSummary;
		
		public ColorEntry(ColorSummary cSummary, SettingSummary vSummary) {
			this.colorSummary = cSummary;
			this.valueSummary = vSummary;
		}
	}

}
