/*
 * Returns true only when data1's length equals start2 and each byte of data1 equals the byte of
 * data2 at the same offset from index start1.
 */
package app.bytes;

public class ByteArrays {

    public static boolean regionEquals(byte[] data1, byte[] data2, int start1, int start2) {
        if (data1.length != start2) {
            return false;
        }
        for (int l=0; l < data1.length && l < start2; ++l)
        {
            if (data1[l] != data2[start1 + l]) {
                return false;
            }
        }

        return true;
    }
}
