package app.graphics;

/**
 * One of the four screen directions.
 */
public enum Direction {
    UP, DOWN, LEFT, RIGHT
}
