package app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.google.android.gms.ads.rewarded.RewardedAd;

import app.catalog.GameCatalog;
import app.core.GlobalContext;
import app.core.StringIds;
import app.crossword.CrosswordGame;
import app.crossword2.CrosswordScreen;
import app.economy.Attempt;
import app.economy.CatalogSource;
import app.economy.CurrencyWallet;
import app.iap.message.ProductBase;
import app.layout.OptionList;
import app.screen.AdRequestHelper;
import app.screen.BaseGameView;
import ui.list.ScrollList;
import game.offer.OptionPopup;
import ui.widgets.Button;
import ui.widgets.Component;
import ui.widgets.OptionCell;

/**
 * The US crossword, an app with levels and coins, offers the game view's shop on the start screen
 * (in place of help) and in the game's bar, whose coin button opens the coin screen. Landscape: the
 * crossword view shows the bar there. The shop is the pack list's: a pack opens to its puzzles, a
 * locked one is unlocked for coins, without ads for its price or with ads for its ad price (with
 * too few, a video is counted down to), and stays unlocked after a restart, and one not on the
 * device is downloaded, its tile then showing its state. Leaving the shop with no game saved keeps
 * the game source chosen. A pack's puzzle opened by Next game ends with its coins and its Next game
 * opens the one after it. Each item of the pack menus names what it does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class ShopEntryTest {

    @Before
    public void earlierRun() {
        AppDriver.prefs().edit().putString("newMessage.versionName", GameCatalog.buildUsCrossword().version)
                .putBoolean("newMessage.showAgain", false).putBoolean("preferences.iosConsentDealtWith", true).commit();
    }

    /** The shop's cell of pack number n. */
    private static OptionCell pack(AppDriver app, int n) {
        PackShopView list = (PackShopView) AppDriver.field(app.screen(), StorePage.class, "storeList");
        return ((HashMap<?, OptionCell>) AppDriver.field(list, PackShopView.class, "packViewCache")).get(n);
    }

    /** The text of item i of the open popup. */
    private static String item(int i) {
        return ((Button[]) AppDriver.field(AdRequestHelper.instance.getOverlay(), OptionPopup.class, "items"))[i].getText();
    }

    /** A folder that serves pack 3 as downloads.dir. */
    private static Path serve() throws java.io.IOException {
        Path served = Files.createTempDirectory("downloads");
        Path zip = served.resolve("Resources/Packs/UC/en-US/05x05/Diff0/p0000003.zip");
        Files.createDirectories(zip.getParent());
        Files.copy(Paths.get("src/test/resources/downloads/p0000003.zip"), zip);
        return served;
    }

    /** Taps the countdown's close mark, at its top right corner. */
    private static void closeCountdown(AppDriver app) {
        Component countdown = AdRequestHelper.instance.getOverlay();
        app.tapAt(countdown.posX + countdown.width, countdown.posY);
    }

    /** Whether the open popup offers its item 4, Download. */
    private static boolean downloadOffered() {
        return ((Button[]) AppDriver.field(AdRequestHelper.instance.getOverlay(), OptionPopup.class, "items"))[4].isTouchable();
    }

    /** The puzzle the game view plays. */
    private static Attempt played(AppDriver app) {
        return ((BaseGameView) app.screen()).getCurrentGame();
    }

    @Test
    public void theStartScreenAndTheGameBarOpenTheShopAndTheCoinsTheCoinScreen() {
        AppDriver app = new AppDriver(29, false);
        BaseGameView view = (BaseGameView) AppDriver.field(app.screen(), StartScreen.class, "parentScreen");
        app.tap("TutorialClick");
        assertSame(view.getInfoView(), app.screen());
        app.back();
        assertTrue(app.screen() instanceof StartScreen);

        app.tap((Component) AppDriver.field(app.screen(), StartScreen.class, "playButton"));
        // The first visit's day bonus.
        if (AdRequestHelper.instance.getOverlay() != null) app.tapItem(0);
        assertTrue(app.screen() instanceof CrosswordScreen);
        app.tap((Component) AppDriver.field(view.getGameView(), GameHud.class, "coinLabel"));
        assertTrue(String.valueOf(app.screen()), app.screen() instanceof Ledger);
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp-xhdpi")
    public void aPackWithNoTierIsOnNoTiersPage() throws Exception {
        AppDriver app = new AppDriver(29, false);
        app.tap("TutorialClick");
        PackShopView list = (PackShopView) AppDriver.field(app.screen(), StorePage.class, "storeList");
        for (ProductBase p : ((CatalogSource) AppDriver.field(list, PackShopView.class, "packFilter")).getItems())
            if (p.getProductNumber() == 3) p.setTier(-1);
        app.tap((Component) AppDriver.field(app.screen(), ShopPage.class, "difficultyButton"));
        app.tapChoice(1); // the first tier
        assertEquals(0, list.getSelectedColumn());
        java.util.List<?> firstTier = ((java.util.List<java.util.List<?>>) AppDriver.field(list, PackShopView.class, "cardsByBucket")).get(0);
        assertEquals(2, firstTier.size());
        app.png("pack-shop-first-tier");
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp-xhdpi")
    public void theShopListsThePacksOneOpensToItsPuzzlesAndTheFirstIsPlayed() throws Exception {
        AppDriver app = new AppDriver(29, false);
        app.tap("TutorialClick");
        assertTrue(app.screen() instanceof ShopPage);
        for (int n = 1; n <= 3; n++) assertEquals("Pack " + n, pack(app, n).getItems().get(0));
        assertTrue(pack(app, 1).getItems().contains("Starter"));
        app.png("pack-shop");

        app.tap(pack(app, 1));
        LoadGameScreen games = ((LoadGameScreen2) app.screen()).gameContent;
        assertEquals(2, ((Object[]) AppDriver.field(games, LoadGameScreen.class, "gameEntries")).length);
        app.tapRow((ScrollList) AppDriver.field(games, LoadGameScreen.class, "fileTable"), 1);
        OptionList bar = (OptionList) AppDriver.field(games, LoadGameScreen.class, "actionBar");
        app.tapAt(bar.posX + (Integer) AppDriver.field(bar, OptionList.class, "itemGap")
                + (Integer) AppDriver.field(bar, OptionList.class, "itemWidth") / 2, bar.posY + bar.height / 2);
        assertTrue(app.screen() instanceof CrosswordScreen);
        assertEquals(1001000, played(app).getLessonId());
        assertEquals(1001000, played(app).getMaxValue());
        app.png("pack-opened");
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp-xhdpi")
    public void aLockedPackCountsDownToAVideoWhenCoinsAreShortAndUnlocksWithAdsForItsAdPrice() throws Exception {
        RewardedAd.fillNextLoad();
        AppDriver app = new AppDriver(29, true);
        GlobalContext.platform.getSettings().isRewardedVideoReady(); // a video gets ready
        app.frame();
        BaseGameView view = (BaseGameView) AppDriver.field(app.screen(), StartScreen.class, "parentScreen");
        app.tap("TutorialClick");
        CurrencyWallet.getInstance().setBalance(5);
        app.tap(pack(app, 2));
        assertSame(view.getWatchAdDialog(), AdRequestHelper.instance.getOverlay());
        app.png("pack-countdown");
        // Closed, the countdown leaves the not-enough-coins menu: no Download for a pack on the
        // device, Download for one that is not.
        closeCountdown(app);
        assertEquals(false, downloadOffered());
        app.png("pack-countdown-closed");
        app.back();
        // Pack 3, not on the device, priced as a catalog may price it.
        ProductBase served = CatalogSource.getSource("UC").getItem(1003000);
        served.setAdPrice(20);
        served.setAvailable(false);
        System.setProperty("downloads.dir", serve().toString());
        app.tap("TutorialClick");
        app.tap(pack(app, 3));
        closeCountdown(app);
        assertEquals(true, downloadOffered());
        app.png("pack-countdown-closed-not-on-device");
        app.tapItem(4);
        for (int i = 0; i < 250 && !served.isProcessed(); i++) Thread.sleep(20);
        app.frame();
        System.clearProperty("downloads.dir");
        assertTrue(served.isProcessed());
        app.back();

        CurrencyWallet.getInstance().setBalance(50);
        app.tap("TutorialClick");
        app.tap(pack(app, 2));
        // The free edition unlocks without ads for the pack's price, or with ads for its ad price.
        Button[] items = (Button[]) AppDriver.field(AdRequestHelper.instance.getOverlay(), OptionPopup.class, "items");
        assertEquals("Unlock (-30 coins)", AppDriver.field(items[0], Button.class, "text"));
        assertEquals("Unlock with ads (-20 coins)", AppDriver.field(items[1], Button.class, "text"));
        app.png("pack-unlock-options");
        app.tapItem(1);
        assertEquals(30, CurrencyWallet.getInstance().getBalance());
        app.png("pack-unlocked");
        app.tapItem(0);
        assertEquals(1002000, played(app).getMaxValue());
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp-xhdpi")
    public void aPackUnlockedWithoutAdsCostsItsPriceAndStaysUnlockedAfterARestart() throws Exception {
        AppDriver app = new AppDriver(29, true);
        app.tap("TutorialClick");
        CurrencyWallet.getInstance().setBalance(50);
        app.tap(pack(app, 2));
        app.tapItem(0);
        assertEquals(20, CurrencyWallet.getInstance().getBalance());

        app = new AppDriver(29, true);
        app.tap("TutorialClick");
        app.tap(pack(app, 2));
        assertTrue(app.screen() instanceof LoadGameScreen2); // its puzzles, with no purchase asked
        app.png("pack-unlocked-after-restart");
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp-xhdpi")
    public void leavingTheShopWithNoGameSavedKeepsPuzzlePacks() throws Exception {
        AppDriver app = new AppDriver(29, false);
        app.tap("OptionClick");
        app.tapChoice(0); // puzzle packs
        app.tap("TutorialClick");
        app.tap((Component) AppDriver.field(app.screen(), ShopPage.class, "backButton"));
        app.png("pack-shop-left");
        app.tap((Component) AppDriver.field(app.screen(), StartScreen.class, "playButton"));
        app.tapItem(0); // the first visit's day bonus
        assertEquals(1001000, played(app).getLessonId());
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp-xhdpi")
    public void aPackNotOnTheDeviceIsDownloadedAndPlayed() throws Exception {
        System.setProperty("downloads.dir", serve().toString());
        AppDriver app = new AppDriver(29, false);
        app.tap("TutorialClick");
        OptionCell tile = pack(app, 3);
        long now = SystemClock.uptimeMillis();
        app.host.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, tile.posX + tile.width / 2, tile.posY + tile.height / 2, 0));
        app.host.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, tile.posX + tile.width / 2, tile.posY + tile.height / 2, 0));
        // The copy runs on a thread of its own; a frame drawn before its end, posted to the main
        // thread, shows the progress (99% until the file is handled). Done, the tile shows the
        // downloaded pack's state at once, and the app asks to open the pack.
        ProductBase downloaded = CatalogSource.getSource("UC").getItem(1003000);
        for (int i = 0; i < 250 && downloaded.getWeight() < 0.99; i++) Thread.sleep(20);
        app.png("pack-downloading");
        assertEquals("99%", tile.getItems().get(tile.getItems().size() - 1));
        app.frame();
        assertEquals(Arrays.asList("Pack 3", "05x05", "Traveller", "0%"), tile.getItems());
        app.png("pack-downloaded-tile");
        app.tapItem(0);
        assertEquals(1003000, played(app).getMaxValue());
        app.png("pack-downloaded");
        System.clearProperty("downloads.dir");
    }

    @Test
    @Config(qualifiers = "w700dp-h400dp-xhdpi")
    public void aPackPuzzleOpenedByNextGameEndsWithItsCoinsAndItsNextGameOpensTheOneAfterIt() throws Exception {
        // A promo was shown a moment ago, so none stands over the next puzzle (Next game may ask for one).
        AppDriver.prefs().edit().putLong("last_promote_time", System.currentTimeMillis()).commit();
        AppDriver app = new AppDriver(29, false);
        app.tap("OptionClick");
        app.tapChoice(0); // puzzle packs
        // Pack 2 unlocked (not played now), so the last puzzle of pack 1 has one after it.
        app.tap("TutorialClick");
        CurrencyWallet.getInstance().setBalance(50);
        app.tap(pack(app, 2));
        assertEquals("Unlock (-20 coins)", item(1)); // the full edition's one unlock item
        app.tapItem(1);
        app.tapItem(1); // not played now
        app.back();
        app.tap((Component) AppDriver.field(app.screen(), StartScreen.class, "playButton"));
        app.tapItem(0); // the first visit's day bonus
        CrosswordScreen view = (CrosswordScreen) app.screen();
        CrosswordPlayTest.solve(app, view, ((CrosswordGame) played(app)).getBoard());
        app.tapItem(0); // Next game
        assertEquals(1001001, played(app).getMaxValue());
        int coins = CurrencyWallet.getInstance().getBalance();
        CrosswordPlayTest.solve(app, view, ((CrosswordGame) played(app)).getBoard());
        assertSame(AppDriver.field(view, BaseGameView.class, "gameOverDialog"), AdRequestHelper.instance.getOverlay());
        assertTrue(CurrencyWallet.getInstance().getBalance() > coins);
        app.png("pack-next-game-over");
        app.tapItem(0);
        assertEquals(1002000, played(app).getMaxValue());
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp-xhdpi")
    public void eachItemOfThePackMenusNamesWhatItDoes() throws Exception {
        AppDriver app = new AppDriver(29, true);
        app.tap("TutorialClick");
        CurrencyWallet.getInstance().setBalance(5);
        app.tap(pack(app, 2));
        assertEquals(Arrays.asList("Buy coins", "Coin store", "Game options", "Download"), Arrays.asList(item(0), item(2), item(3), item(4)));
        app.png("pack-menu-short");
        // Game options leaves the shop for the game options popup.
        app.tapItem(3);
        assertTrue(app.screen() instanceof StartScreen);
        assertEquals(StringIds.GAME_OPTIONS, AppDriver.field(AdRequestHelper.instance.getOverlay(), OptionPopup.class, "titleResId"));
        app.back();

        CurrencyWallet.getInstance().setBalance(50);
        app.tap("TutorialClick");
        app.tap(pack(app, 2));
        assertEquals(Arrays.asList("Download", "Coin store"), Arrays.asList(item(2), item(4)));
        app.tapItem(0);
        // Paid, the pack is unlocked; Yes plays its first puzzle.
        assertEquals("Play this pack now?", GlobalContext.platform.getString((Integer) AppDriver.field(AdRequestHelper.instance.getOverlay(), OptionPopup.class, "titleResId")));
        app.png("pack-play-now");
        app.tapItem(0);
        assertEquals(1002000, played(app).getMaxValue());
    }
}
