package puzzle;

/**
 * Puzzle-wide switches; both are off in the app.
 */
public class Flags {
	/**
	 * When set, PuzzleScreen.scaleByFactor scales durations by the given factor.
	 */
	public static boolean scaled;
	/**
	 * When set, hints cost nothing and showing wrong letters shows its help.
	 */
	public static boolean free;
}
