package game.storage;

/**
 * The saves of the puzzle generators (GridBridge and its subclasses): the game views reach the
 * files through the generator that the app's MainScreen holds as its SaveStore.
 */
public class GameStorage extends FileSaveStore
{
	public GameStorage(GameStorageManager storage)
	{
		super(storage);
	}
}
