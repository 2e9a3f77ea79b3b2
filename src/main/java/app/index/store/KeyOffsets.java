/*
 * Pairs a string key with an int array of offsets; both are fixed at construction and returned as
 * the same references.
 */
package app.index.store;

/**
 * Clave con sus desplazamientos asociados
 **/
public class KeyOffsets {
    private String key;
    private int[] offsets;

    public KeyOffsets(String key, int[] offsets) {
        this.key = key;
        this.offsets = offsets;
    }

    public String getKey() {
        return key;
    }

    public int[] getOffsets() {
        return offsets;
    }
}
