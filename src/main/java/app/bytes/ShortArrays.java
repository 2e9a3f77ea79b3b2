/*
 * Merges a list of short arrays into one new array sorted ascending; the first pass totals the
 * lengths so the second pass can copy without resizing.
 */
package app.bytes;

import java.util.ArrayList;
import java.util.Arrays;

public class ShortArrays {

    public static short[] concatSorted(ArrayList <short[]> values) {
        int totalSize = 0;
        int writePos = 0;

        for (short[] arrayValue : values) {
            totalSize += arrayValue.length;
        }

        short[] result = new short[totalSize];

        for (short[] arrayValue : values) {
            for (short value : arrayValue) {
                result[writePos++] = value;
            }
        }

        Arrays.sort(result);
        return result;
    }
}
