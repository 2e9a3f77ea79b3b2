package app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.catalog.GameCatalog;
import app.crossword.CrosswordPuzzle;
import app.crossword.GamePreferences;
import app.crossword2.CrosswordGridView;
import app.crossword2.CrosswordScreen;
import app.economy.CurrencyWallet;
import app.generator.GridGenerator;
import app.keyboard2.AppContext;
import app.screen.AdRequestHelper;
import com.android.billingclient.api.BillingClient;
import puzzle.Cell;
import puzzle.Grid;
import puzzle.GridGenerationType;
import ui.widgets.Button;
import ui.widgets.Component;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoinScreenTest {

    /**
     * As in a new process, before and after: no wallet (with its coin screen), video offer or
     * generator run kept from another app start.
     */
    @Before
    @After
    public void newProcess() throws Exception {
        for (Class<?> owner : new Class<?>[] { CurrencyWallet.class, game.offer.VideoAdOffer.class }) {
            java.lang.reflect.Field instance = owner.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        java.lang.reflect.Field firstRun = GridGenerator.class.getDeclaredField("firstRun");
        firstRun.setAccessible(true);
        firstRun.set(null, true);
    }

    @Test
    public void theCoinScreenOffersPacksThatPayTheirCoinsOnlyForAReportedPurchase() throws Exception {
        // An earlier run: no what's-new page and no consent prompt in the way.
        AppDriver.prefs().edit().putString("newMessage.versionName", GameCatalog.buildUsCrossword().version)
                .putBoolean("newMessage.showAgain", false).putBoolean("preferences.iosConsentDealtWith", true).commit();
        AppDriver app = new AppDriver(29, false);
        app.tap((Component) AppDriver.field(app.screen(), StartScreen.class, "playButton"));
        // The first visit's day bonus.
        if (AdRequestHelper.instance.getOverlay() != null) app.tapItem(0);
        CrosswordScreen view = (CrosswordScreen) app.screen();
        // A puzzle as the generator's thread hands it over, and its first cell selected.
        Grid grid = app.newPuzzle(view);
        CrosswordGridView gridView = view.getClueLayout();
        Cell cell = grid.getWords().get(0).squares[0];
        app.tapCell(gridView, cell);
        // Revealing a letter without coins offers the coin screen first.
        CurrencyWallet.getInstance().setBalance(0);
        app.tap(((Button[]) AppDriver.field(view, app.lists.BaseGameView.class, "toolbarButtons"))[0]);
        app.tapItem(0);
        assertTrue(String.valueOf(app.screen()), app.screen() instanceof Ledger);

        CurrencyWallet wallet = CurrencyWallet.getInstance();
        int balance = wallet.getBalance();
        Button[] packs = (Button[]) AppDriver.field(app.screen(), Ledger.class, "packButtons");
        app.tap(packs[0]);
        // Billing refuses the purchase: a notice, and no coins.
        assertTrue(AdRequestHelper.instance.isModalOpen());
        assertEquals(balance, wallet.getBalance());
        AdRequestHelper.instance.closeOverlay();

        BillingClient.reportPurchase(Ledger.getProductId(0), "order-1", "token-1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(balance + Ledger.REWARD_COUNTS[0], wallet.getBalance());
    }
}
