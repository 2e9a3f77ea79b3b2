package app.economy;

import app.iap.message.ProductBase;
import app.protocol.ServerMessage;
import java.util.ArrayList;

/**
 * Receives the results of SaveStore requests and the messages of the game server.
 */
public interface GameListener {

    /**
     * The saved games of the saved-games folder, or of its archive; identical is the includeAll
     * of the listSaves request.
     */
    void onLoad(Item item, boolean identical);

    /**
     * The games of one pack.
     */
    void onSavesListed(Item item);

    void onGameResult(SaveFileInfo sfi);

    void setSavedGames(ArrayList<SaveFileInfo> saved);

    void setItems(String packCode, ArrayList<ProductBase> items);

    /**
     * The progress of each pack, one SampleStats per pack.
     */
    void onPurchase(String appId, SampleStats[] stats);

    void onScoreUpdate(ServerMessage remoteMsg);

    void onCoinsChanged(int balance);

    void onConnect();
}
