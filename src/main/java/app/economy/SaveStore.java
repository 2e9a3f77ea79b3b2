package app.economy;

import app.protocol.ServerMessage;
import java.util.ArrayList;

/**
 * Saves, lists and loads games and packs, and carries the messages for the game server. Results
 * arrive at the listener. The first argument of each storage call is the game's folder name
 * (AppInfo.code), the second the code of the pack source, the third the site (null here).
 */
public interface SaveStore {

    void setListener(GameListener listener);

    /**
     * Loads one game; the listener gets onGameResult. restore brings an archived game back first.
     */
    void openSave(String gameName, String packName, String site, int gameId, int lessonId, boolean restore);

    /**
     * Writes the state of a game whose game file exists (or of a pack game).
     */
    void saveGame(String gameName, String packName, String site, int gameId, PrefsAccess[] data);

    /**
     * Moves a game and its state to the archive.
     */
    void discardSave(String gameName, String packName, String site, int gameId);

    /**
     * Deletes games; with keepLast the state saved before the last one comes back and the first
     * game is loaded again and returned.
     */
    SaveFileInfo recover(String gameName, String site, SaveFileInfo[] games, boolean archiveMode, boolean keepLast);

    /**
     * Archives games, or brings them back from the archive when archive is false.
     */
    void storeFiles(String gameName, String site, SaveFileInfo[] games, boolean archive);

    /**
     * Lists the games of a pack; the listener gets onSavesListed.
     */
    void selectItem(String gameName, String packName, String site, int lessonId);

    /**
     * Lists the saved games, or the archived ones; the listener gets onLoad, with includeAll.
     */
    void listSaves(String gameName, String site, boolean includeAll, boolean archive);

    /**
     * Lists the saved game ids (games older than 31 days and not hidden go to the archive); the
     * listener gets setSavedGames.
     */
    void attachIds(String gameName, String packName, String site, ArrayList<Integer> hidden);

    /**
     * Reads the pack list; the listener gets setItems.
     */
    void requestCatalog(String gameName, String packName);

    /**
     * Marks the packs whose files are present as processed.
     */
    void resetPack(String gameName, String packName);

    void downloadPack(String gameName, String packName, String site, int lessonId, ProgressCallback callback);

    /**
     * Collects the progress of the packs; the listener gets onPurchase.
     */
    void requestRatings(String gameName, String packName, String site, int lessonId, double progress);

    /**
     * The game servers to connect to, tried in order.
     */
    void setServers(ArrayList<LabeledValue> servers);

    void send(ServerMessage message);

    void flush();

    /**
     * Connects to the game servers after the given delay in ms (-1: at once).
     */
    void recordStatus(int delay);

    boolean isConnected();
}
