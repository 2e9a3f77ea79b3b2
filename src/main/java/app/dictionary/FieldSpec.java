/*
 * Holds a field's data type, name and index through setters. getWeight returns 0 regardless of
 * what is set, and no getter exposes the index.
 */
package app.dictionary;

public class FieldSpec {
    private DataType type;
    private String name;
    private int index;

    public final DataType getType() {
        return type;
    }

    public final String getName() {
        return name;
    }

    public final int getWeight() {
        return 0;
    }

    public final void setType(DataType type) {
        this.type = type;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setIndex(int index) {
        this.index = index;
    }
}
