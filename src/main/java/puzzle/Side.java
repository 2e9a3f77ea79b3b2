package puzzle;

/**
 * The four edges of a grid square, as Grid.getNearestSide picks them from a touch point.
 */
public enum Side {

	LEFT, TOP, RIGHT, BOTTOM;
}
