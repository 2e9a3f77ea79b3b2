/*
 * Hashes a byte range by repeatedly multiplying by 31 and adding each signed byte, starting from a
 * fixed seed and letting the long wrap, then keeps the low 16 bits.
 */
package app.bytes;

public class ShortHash {

    public static short hash(byte[] data, int offset, int length) {
        final long primeMod = 1125899906842597L;
        final long primeMul = 31;
        long hash = primeMod;

        for (int i = offset; i < offset + length; ++i) {
            hash = hash * primeMul + (long) data[i];
        }

        return (short) (hash & 0xFFFF);
    }
}
