package app.graphics;

/**
 * Placement of text in a Label, and of components in layouts. DYNAMIC leaves the choice to the layout.
 */
public enum Alignment {
    LEFT, CENTER, RIGHT, TOP, BOTTOM, DYNAMIC
}
