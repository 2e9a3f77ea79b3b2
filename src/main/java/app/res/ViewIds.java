package app.res;

/**
 * Ids of the views that the code looks up in the activity's layout.
 */
public class ViewIds
{
	/** The banner row above the game view. */
	public static final int adContainer = 1;
}
