package game.storage;

import puzzle.Grid;
import puzzle.PuzzleConfig;

/**
 * The saves of the puzzle generators (GridBridge and its subclasses): the game views reach the
 * files through the generator that the app's MainScreen holds as its SaveStore.
 */
public class GameStorage extends FileSaveStore
{
	private boolean generating;

	public GameStorage(GameStorageManager storage)
	{
		super(storage);
	}

	/**
	 * True while a grid is being generated in the background.
	 */
	public boolean isBusy()
	{
		return generating;
	}

	public void setGenerating(boolean generating)
	{
		this.generating = generating;
	}

	/**
	 * Whether new requests are to be refused; the app never stops its generator.
	 */
	public boolean isStopRequested()
	{
		return false;
	}

	/**
	 * Told about each generated grid; the app keeps no record of them here.
	 */
	public void recordGrid(String language, String source, PuzzleConfig config, Grid grid, boolean commit, int rounds)
	{
	}
}
