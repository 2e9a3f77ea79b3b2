/*
 * Maps each StoreType to a one-letter code held in public static fields, which the static block
 * sets when the class loads. AppInfo puts this code into the package names it builds.
 */
package app.catalog;

public class StoreCodes
{
    public static String googleCode;
    public static String amazonCode;
    public static String appleCode;
    public static String directCode;
    public static String otherCode;

    public static String codeFor(final StoreType storeType) {
        switch (storeType) {
            case GOOGLE:
                return StoreCodes.googleCode;
            case AMAZON:
                return StoreCodes.amazonCode;
            case APPLE:
                return StoreCodes.appleCode;
            case HAVOS:
                return StoreCodes.directCode;
            // Only OTHER reaches this case, since the four other values have their own cases.
            default:
                return StoreCodes.otherCode;
        }
    }

    static {
        StoreCodes.googleCode = "g";
        StoreCodes.amazonCode = "a";
        StoreCodes.appleCode = "i";
        StoreCodes.directCode = "h";
        StoreCodes.otherCode = "o";
    }
}
