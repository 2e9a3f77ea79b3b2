package app.catalog;

import java.util.ArrayList;

public class EntryList
{
    private ArrayList<Integer> entries;
    
    public EntryList() {
        this.entries = new ArrayList<Integer>();
    }
    
    public void setEntries(final String s, final int n) {
        // Each call replaces all earlier entries.
        this.entries.clear();
        // Language id in the high 16 bits, the code in the low 16 bits
        final int n2 = CountryRegistry.languageId(s) << 16;
        this.entries.add(0xFFFF & n | n2);
        // North American codes also get a second entry with code 0xDE under the same language.
        // Example: language 2 gives 0x200DE.
        if (CountryRegistry.isNorthAmericanId(n)) {
            this.entries.add(n2 | 0xDE);
        }
    }
}
