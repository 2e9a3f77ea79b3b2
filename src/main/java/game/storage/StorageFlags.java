package game.storage;

/**
 * Storage-wide switches.
 */
public class StorageFlags
{
	/**
	 * When set, GridGenerator generates every grid at once, whatever its size.
	 */
	public static boolean offline;
}
