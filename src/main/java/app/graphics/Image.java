package app.graphics;

/**
 * A bitmap loaded or created by the platform, drawn with Canvas2.drawImage.
 */
public interface Image {
    int getWidth();

    int getHeight();
}
