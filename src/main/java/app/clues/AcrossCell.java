package app.clues;

/**
 * A record that stands on its own: a person, a place, a thing. The dictionary's word-class lists
 * are made of them.
 */
public abstract class AcrossCell extends Clue {

    /**
     * The record's name; null for a record with no text.
     */
    public String getValue() {
        return name;
    }

    public boolean isValid() {
        return isVisible() && name.length() > 0;
    }
}
