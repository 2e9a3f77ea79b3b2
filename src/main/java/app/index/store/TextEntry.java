/*
 * Pairs a string with a list of related strings, both fixed at construction; getItems returns the
 * stored list itself.
 */
package app.index.store;

import java.util.ArrayList;

/**
 * Cadena con items relacionados
 **/
public class TextEntry {
    private String text;
    private ArrayList<String> items;

    public TextEntry(String text, ArrayList<String> items) {
        this.text = text;
        this.items = items;
    }

    public final ArrayList<String> getItems() {
        return items;
    }

    public final String getText() {
        return text;
    }
}
