package app.economy;

/**
 * One piece of a saved game file: the bytes of one DataBuffer record.
 */
public class PrefsAccess {

    public byte[] data;

    public PrefsAccess(byte[] data) {
        this.data = data;
    }
}
