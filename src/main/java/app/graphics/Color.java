package app.graphics;

/**
 * A colour, made by the platform (PlatformServices.createColor) or by Gradient.stop.
 */
public interface Color {
    /**
     * @return alpha, red, green and blue packed as 0xAARRGGBB
     */
    int getArgb();
}
