package app.hash;

/**
 * Hash of a pack tree's first hash column (TreeNode.setHashA).
 */
public class HashUtil {

    public static int hash(String s) {
        return s.hashCode();
    }
}
