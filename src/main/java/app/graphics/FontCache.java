package app.graphics;

import java.util.HashMap;

/**
 * The platform's fonts that labels have made, by family and style, shared between labels.
 */
public final class FontCache {
    private static final HashMap<String, Object> fonts = new HashMap<String, Object>();

    private FontCache() {
    }

    public static Object get(String key) {
        return fonts.get(key);
    }

    public static void put(String key, Object font) {
        fonts.put(key, font);
    }

    /** Drops every font, so that labels make them again. */
    public static void clear() {
        fonts.clear();
    }
}
