/*
 * Holds a level and a label that are fixed when the object is constructed.
 */
package model;

public class Slot {
    private final int level;

    private final String label;

    public Slot( int level,  String label) {
        this.level = level;
        this.label = label;
    }
}
