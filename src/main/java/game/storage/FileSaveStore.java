/*
 * Adapts the SaveStore calls onto a GameStorageManager, with one storage call each and the same
 * arguments passed through. Calls that only change files return nothing, recover returns the
 * storage's answer, and the loading calls hand their result to the GameListener from setListener
 * within the same call. That listener is shared by all of those calls and used without a null
 * check, so setListener has to run before any of them. The server-facing calls keep no state and
 * report no connection.
 */
package game.storage;

import app.economy.GameListener;
import app.economy.Item;
import app.economy.LabeledValue;
import app.economy.PrefsAccess;
import app.economy.ProgressCallback;
import app.economy.SaveFileInfo;
import app.economy.SaveStore;
import app.protocol.ServerMessage;

import java.util.ArrayList;

/**
 * The SaveStore of the app: games, states and packs in files, through the GameStorageManager it
 * is given. There is no game server here, so it is never connected and server messages are
 * dropped.
 */
public class FileSaveStore implements SaveStore
{
	protected GameStorageManager storage;
	/**
	 * Set by setListener and read by every call that delivers a result; it stays null until then.
	 */
	private GameListener listener;

	public FileSaveStore(GameStorageManager storage)
	{
		this.storage = storage;
	}

	@Override
	public void setListener(GameListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void openSave(String gameName, String packName, String site, int gameId, int lessonId, boolean restore)
	{
		listener.onGameResult(storage.loadGameState(gameName, packName, site, gameId, lessonId, restore));
	}

	@Override
	public void saveGame(String gameName, String packName, String site, int gameId, PrefsAccess[] data)
	{
		storage.saveGameOverwrite(gameName, packName, site, gameId, data);
	}

	@Override
	public void discardSave(String gameName, String packName, String site, int gameId)
	{
		storage.archiveGameFiles(gameName, packName, site, gameId);
	}

	@Override
	public SaveFileInfo recover(String gameName, String site, SaveFileInfo[] games, boolean archiveMode, boolean keepLast)
	{
		// Unlike the other file calls, this returns the storage's SaveFileInfo to the caller
		// instead of going through the listener.
		return storage.deleteGames(gameName, site, games, archiveMode, keepLast);
	}

	@Override
	public void storeFiles(String gameName, String site, SaveFileInfo[] games, boolean archive)
	{
		storage.archiveGames(gameName, site, games, archive);
	}

	@Override
	public void selectItem(String gameName, String packName, String site, int lessonId)
	{
		listener.onSavesListed(storage.loadPack(gameName, packName, site, lessonId));
	}

	@Override
	public void listSaves(String gameName, String site, boolean includeAll, boolean archive)
	{
		// Passing null as the pack name makes queryItem list every saved game of the folder;
		// includeAll is not used for the query and only goes to the listener.
		listener.onLoad(queryItem(gameName, null, site, archive), includeAll);
	}

	/**
	 * The saved games of the folder, or of its archive; with a pack name only the games saved for
	 * that pack (game "AA" only).
	 */
	public Item queryItem(String gameName, String packName, String site, boolean archive)
	{
		return storage.getSavedGames(gameName, packName, site, archive);
	}

	@Override
	public void attachIds(String gameName, String packName, String site, ArrayList<Integer> hidden)
	{
		listener.setSavedGames(storage.listSavedGames(gameName, packName, site, hidden));
	}

	@Override
	public void requestCatalog(String gameName, String packName)
	{
		listener.setItems(packName, storage.listPacks(gameName, packName));
	}

	@Override
	public void resetPack(String gameName, String packName)
	{
		storage.refreshPackStatus(gameName, packName);
	}

	@Override
	public void downloadPack(String gameName, String packName, String site, int lessonId, ProgressCallback callback)
	{
		storage.downloadPack(gameName, packName, site, lessonId, callback);
	}

	@Override
	public void requestRatings(String gameName, String packName, String site, int lessonId, double progress)
	{
		// The progress value is handed to the storage unchanged, and the pack name travels with
		// the answer to the listener.
		listener.onPurchase(packName, storage.getPackProgress(gameName, packName, site, lessonId, progress));
	}

	/**
	 * These four server calls do nothing and isConnected below returns false, so nothing reaches a
	 * server from this store.
	 */
	@Override
	public void setServers(ArrayList<LabeledValue> servers)
	{
	}

	@Override
	public void send(ServerMessage message)
	{
	}

	@Override
	public void flush()
	{
	}

	@Override
	public void recordStatus(int delay)
	{
	}

	@Override
	public boolean isConnected()
	{
		return false;
	}
}
