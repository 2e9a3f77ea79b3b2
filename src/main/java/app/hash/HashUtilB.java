package app.hash;

import java.nio.charset.StandardCharsets;

/**
 * 32-bit FNV-1a hash over the UTF-8 bytes of a string; differs from HashUtil.
 */
public class HashUtilB {

    public static int hash(String text) {
        int hash = 0x811C9DC5;
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            hash ^= b & 0xFF;
            hash *= 0x01000193;
        }
        return hash;
    }
}
