package app.graphics;

/**
 * Whether a Label fills shapes or draws their outline.
 */
public enum DrawStyle {
    FILL, STROKE
}
