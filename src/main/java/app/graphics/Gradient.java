package app.graphics;

/**
 * Colours for the ends of a Label gradient.
 */
public final class Gradient {

    private Gradient() {
    }

    /**
     * @return base with red, green and blue multiplied by factor (at most 255) and the same alpha
     */
    public static Color stop(Color base, double factor) {
        int argb = base.getArgb();
        final int scaled = (argb & 0xff000000) | scale(argb >> 16, factor) << 16 | scale(argb >> 8, factor) << 8 | scale(argb, factor);
        return new Color() {
            @Override
            public int getArgb() {
                return scaled;
            }
        };
    }

    private static int scale(int channel, double factor) {
        return Math.min(255, (int) ((channel & 0xff) * factor));
    }
}
