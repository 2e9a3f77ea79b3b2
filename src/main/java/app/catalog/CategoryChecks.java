/*
 * Static predicates that sort integer category ids into fixed sets. Several are built from others,
 * so changing one set also changes every predicate that calls it.
 */
package app.catalog;

public class CategoryChecks
{
    /**
     * Accepts the premium ids plus 1 and 33; unlike isBasicGroup it also accepts 29.
     */
    public static boolean isFreeOrBasic(final int n) {
        return isPremiumCategory(n) || n == 1 || n == 33;
    }
    
    public static boolean isPremiumOrSpecial(final int n) {
        return isPremiumCategory(n) || n == 33;
    }
    
    public static boolean isPremiumCategory(final int n) {
        return n == 7 || n == 25 || n == 27 || n == 29;
    }
    
    public static boolean isPaidCategory(final int n) {
        return n == 15 || n == 19;
    }
    
    public static boolean isSpecialCategory(final int n) {
        return n == 31 || n == 39 || n == 35 || n == 37 || n == 33;
    }
    
    /**
     * Accepts exactly the union of the legacy and premium sets.
     */
    public static boolean isKnownCategory(final int n) {
        return n == 3 || n == 7 || n == 9 || n == 15 || n == 19 || n == 21 || n == 25 || n == 27 || n == 29;
    }
    
    public static boolean isUsCrossword(final int n) {
        return n == 29;
    }
    
    /**
     * Same as isSpecialCategory without 31.
     */
    public static boolean isSpecialGroup(final int n) {
        return n == 39 || n == 35 || n == 37 || n == 33;
    }
    
    public static boolean isBasicGroup(final int n) {
        return isClassicGroup(n) || n == 1 || n == 33;
    }
    
    public static boolean isClassicGroup(final int n) {
        return n == 7 || n == 25 || n == 27;
    }
    
    public static boolean isQuiz(final int n) {
        return n == 31;
    }
    
    public static boolean isLegacyGroup(final int n) {
        return n == 3 || n == 9 || n == 15 || n == 19 || n == 21;
    }
}
