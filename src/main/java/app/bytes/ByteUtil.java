package app.bytes;

/**
 * Turns a grid layout into the string kept in the layout history; ShortCodec reads it back.
 */
public class ByteUtil {

    /**
     * Comma-separated decimal values, e.g. {3, -1} gives "3,-1"; an empty layout gives "".
     */
    public static String checksum(short[] layout) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < layout.length; i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append(layout[i]);
        }
        return builder.toString();
    }
}
