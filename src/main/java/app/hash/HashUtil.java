package app.hash;

/**
 * Polynomial string hash (base 31 over the UTF-16 chars, as String.hashCode).
 */
public class HashUtil {

    public static int hash(String text) {
        return text.hashCode();
    }
}
