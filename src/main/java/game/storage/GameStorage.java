package game.storage;

import app.economy.PrefsAccess;
import app.settings.DataBuffer;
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
	 * Writes each generated grid as a game file (the config and the grid's record, then its
	 * words) and gives the grid the file's id: a new id when commit is set, else the id in rounds
	 * is written over. language is the app's code, source the site.
	 */
	public void recordGrid(String language, String source, PuzzleConfig config, Grid grid, boolean commit, int rounds)
	{
		DataBuffer head = new DataBuffer();
		config.write(head);
		grid.writeRecord(head);
		DataBuffer words = new DataBuffer();
		grid.writeScore(words);
		int id = storage.saveGame(language, config.getKind(), source,
				new PrefsAccess[] { new PrefsAccess(head.toByteArray()), new PrefsAccess(words.toByteArray()) }, commit, rounds);
		if (id > 0)
			grid.setAnswerCount(id);
	}
}
