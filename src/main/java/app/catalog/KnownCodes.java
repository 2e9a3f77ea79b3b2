/*
 * Checks a string against a small set of two-letter codes, filling the public static set on the
 * first call.
 */
package app.catalog;

import java.util.HashSet;

public class KnownCodes
{
    public static HashSet<String> codes;

    public static boolean isKnownCode(final String s) {
        // The set is filled only while the field is null; assigning the field elsewhere replaces
        // the whole list.
        if (KnownCodes.codes == null) {
            (KnownCodes.codes = new HashSet<String>()).add("HM");
            KnownCodes.codes.add("KQ");
            KnownCodes.codes.add("QZ");
            KnownCodes.codes.add("WC");
            KnownCodes.codes.add("AA");
        }
        return KnownCodes.codes.contains(s);
    }
}
