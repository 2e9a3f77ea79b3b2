package app.graphics;

/**
 * Weight and slant of a Label's font.
 */
public enum FontStyle {
    NORMAL, BOLD, ITALIC
}
