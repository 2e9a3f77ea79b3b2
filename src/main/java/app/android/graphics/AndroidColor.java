package app.android.graphics;

import app.graphics.Color;

/**
 * A colour as android.graphics.Color packs it.
 */
public class AndroidColor implements Color {
    private final int argb;

    /**
     * Takes the channels (0-255) in the order that PlatformServices.createColor gives them.
     */
    public AndroidColor(int alpha, int red, int green, int blue) {
        argb = android.graphics.Color.argb(alpha, red, green, blue);
    }

    @Override
    public int getArgb() {
        return argb;
    }
}
