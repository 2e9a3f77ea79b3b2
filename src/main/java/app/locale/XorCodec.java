/*
 * Masks bytes by XOR with one shared key byte and writes buffers to streams. Both encoders advance
 * an offset and return it, so calls can be chained into one destination array.
 */
package app.locale;

import java.io.IOException;
import java.io.OutputStream;

public class XorCodec {

    /**
     * Public and mutable; both encoders read it at call time, and XORing twice with the same key
     * restores the original bytes.
     */
    public static byte xorKey = (byte) 181;

    // Writes the value big-endian, each byte XORed with the key; returns the next offset.
    public static int writeInt(int value, byte[] dest, int offset) throws IOException {
        byte key = xorKey;
        dest[offset++] = (byte) ((byte) (value >> 24) ^ key);
        dest[offset++] = (byte) ((byte) (value >> 16) ^ key);
        dest[offset++] = (byte) ((byte) (value >> 8) ^ key);
        dest[offset++] = (byte) ((byte) (value & 255) ^ key);
        return offset;
    }

    public static int xorBytes(byte[] source, int length, byte[] dest, int offset) throws IOException {
        for (int i = 0; i < length; i++) {
            dest[offset] = (byte) (source[i] ^ xorKey);
            offset++;
        }
        return offset;
    }

    /**
     * Writes the first length bytes as they are, with no masking.
     */
    public static void writeBytes(OutputStream stream, byte[] toWrite, int length) throws IOException {
        stream.write(toWrite, 0, length);
    }
}
