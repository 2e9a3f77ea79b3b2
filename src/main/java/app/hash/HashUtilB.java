package app.hash;

import app.bytes.ShortHash;
import java.nio.charset.StandardCharsets;

/**
 * Hash of a pack tree's second hash column (TreeNode.setHashB): the 16-bit ShortHash of the
 * UTF-8 bytes.
 */
public class HashUtilB {

    public static int hash(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        return ShortHash.hash(bytes, 0, bytes.length);
    }
}
