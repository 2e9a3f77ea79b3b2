package game.storage;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import app.economy.GameListener;
import app.economy.Item;
import app.economy.PrefsAccess;
import app.economy.SampleStats;
import app.economy.SaveFileInfo;
import app.iap.message.ProductBase;
import app.locale.StoragePaths;
import app.locale.XorCodec;
import app.protocol.ServerMessage;
import app.screen.AdRequestHelper;
import java.io.FileOutputStream;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import app.shop.AppDriver;

/**
 * The save format's error path through the app's save store (the generator the start hands to the
 * screens); listing, loading, archiving and deleting are played on the load-game screen in
 * CrosswordPlayTest.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStorageManagerTest {
    private FileSaveStore store;
    private GameStorageManager storage;
    private final Results results = new Results();

    @Before
    public void start() {
        AppDriver.start(29, true);
        store = (FileSaveStore) AdRequestHelper.instance.getConfig();
        store.setListener(results);
        storage = new GameStorageManager();
    }

    @Test
    public void corruptSaveLoadsAsCorrupt() throws Exception {
        int id = storage.saveGame("CW", null, null, new PrefsAccess[] {new PrefsAccess(new byte[] {1})}, true, 0);
        // A piece count of 9 (valid files hold 1 to 6 pieces), encoded as saves are
        byte[] bytes = new byte[4];
        XorCodec.writeInt(9, bytes, 0);
        String dir = new StoragePaths("Games").getStoragePath() + "/CW";
        try (FileOutputStream out = new FileOutputStream(storage.getFilePath(dir, "hgf", "CW", null, id))) {
            out.write(bytes);
        }

        store.openSave("CW", null, null, id, 0, false);
        assertNotNull(results.loaded);
        assertNull(results.loaded.primary);
    }

    /** The listener the game view would be: keeps what the store hands back. */
    private static class Results implements GameListener {
        SaveFileInfo loaded;
        ArrayList<SaveFileInfo> saved;
        Item listed;

        @Override
        public void onLoad(Item item, boolean identical) {
            listed = item;
        }

        @Override
        public void onSavesListed(Item item) {
        }

        @Override
        public void onGameResult(SaveFileInfo sfi) {
            loaded = sfi;
        }

        @Override
        public void setSavedGames(ArrayList<SaveFileInfo> saved) {
            this.saved = saved;
        }

        @Override
        public void setItems(String packCode, ArrayList<ProductBase> items) {
        }

        @Override
        public void onPurchase(String appId, SampleStats[] stats) {
        }

        @Override
        public void onScoreUpdate(ServerMessage remoteMsg) {
        }

        @Override
        public void onCoinsChanged(int balance) {
        }

        @Override
        public void onConnect() {
        }
    }
}
