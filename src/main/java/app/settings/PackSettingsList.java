/*
 * Choice list whose entries pair a text key with a typed value. The selection is stored in the
 * default preferences as the key's summary string and matched back by string equality. Every label
 * it returns is empty.
 */
package app.settings;

import app.core.ColorPalette;
import java.util.ArrayList;

public class PackSettingsList extends ChoiceList {
    private ArrayList<Entry> entries = new ArrayList<>();

    @Override
    public int getSelectedIndex(String key) {
        String value = PreferenceManager.getInstance().getDefaultPrefs().getString(key, null);
        // An absent selection and a stored string that matches no entry both give -1.
        if (value == null) return -1;
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).key.getSummary().equals(value)) return i;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return this.entries.size();
    }

    @Override
    public void setSelectedIndex(String key, int index) {
        PreferenceManager.getInstance().getDefaultPrefs().putString(key, this.entries.get(index).key.getSummary());
    }

    public void add(String text, SummaryType summaryType, Object contents) {
        Entry pair = new Entry(new TypedSummary(summaryType, contents), new TextValue(text));
        entries.add(pair);
    }

    @Override
    public String getItemLabel(int index) {
        return "";
    }

    @Override
    public String getSelectedLabel(String key) {
        return "";
    }

    public TypedSummary findByKey(String key) {
        String value = PreferenceManager.getInstance().getDefaultPrefs().getString(key, null);
        // An absent preference yields a black GENERIC_COLOR summary, while a stored string that
        // matches no entry yields null.
        if (value == null) return new TypedSummary(SummaryType.GENERIC_COLOR, ColorPalette.colorBlack);
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).key.getSummary().equals(value))
                return entries.get(i).value;
        }
        return null;
    }

    public SummaryType getTypeAt(int index) {
        return entries.get(index).value.getType();
    }


    public Object getValueAt(int index) {
        return entries.get(index).value.getValue();
    }

    /**
     * The constructor takes the value first and the key second; add passes the TypedSummary and
     * then the TextValue built from the text.
     */
    private class Entry {

        TypedSummary value;
        SettingSummary key;

        public Entry(TypedSummary value, SettingSummary key2) {
            this.value = value;
            this.key = key2;
        }
    }
}
