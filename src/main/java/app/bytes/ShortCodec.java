package app.bytes;

/**
 * Reads a layout history entry written by ByteUtil.checksum back into its values.
 */
public class ShortCodec {

    public static short[] decode(String data) {
        if (data.isEmpty()) {
            return new short[0];
        }
        String[] parts = data.split(",");
        short[] values = new short[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Short.parseShort(parts[i]);
        }
        return values;
    }
}
