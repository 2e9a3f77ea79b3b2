package app.graphics;

/**
 * Line pattern of a Label that strokes.
 */
public enum DashStyle {
    DASHED
}
