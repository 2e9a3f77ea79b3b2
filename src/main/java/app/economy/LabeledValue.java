/*
 * Pairs a name with an int parsed at construction, so a null or non-numeric string throws
 * NumberFormatException there.
 */
package app.economy;

import java.io.Serializable;

public class LabeledValue implements Serializable {

    private String name;

    private int value;

    public LabeledValue(String name, String val) {
        this.name = name;
        this.value = Integer.parseInt(val);
    }

    public String getName() {
        return this.name;
    }

    public int getValue() {
        return this.value;
    }
}
