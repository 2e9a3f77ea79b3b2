package app.bytes;

/**
 * The stored login name as ConnectionManager reads it. GameSettings.saveExtraChecksums stores the
 * name as the server sent it, so it comes back unchanged.
 */
public class ByteCodec {

    public static String decode(String stored) {
        return stored;
    }
}
