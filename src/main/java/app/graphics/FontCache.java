package app.graphics;

/**
 * Fonts that labels have loaded, shared between them.
 */
public final class FontCache {

    private FontCache() {
    }

    public static void clear() {
    }
}
