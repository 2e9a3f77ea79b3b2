package app.bytes;

/**
 * Stores int arrays in preference strings as comma-separated decimal numbers; an empty array is
 * the empty string.
 */
public class IntArrayCodec {

    public static String encode(int[] values) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append(values[i]);
        }
        return builder.toString();
    }

    public static int[] decode(String data) {
        if (data.isEmpty()) {
            return new int[0];
        }
        String[] parts = data.split(",");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Integer.parseInt(parts[i]);
        }
        return values;
    }
}
