package app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.catalog.GameCatalog;
import app.core.GlobalContext;
import app.crossword.CrosswordPuzzle;
import app.crossword.GamePreferences;
import app.crossword2.CrosswordGridView;
import app.crossword2.CrosswordScreen;
import app.economy.CurrencyWallet;
import app.generator.GridGenerator;
import app.keyboard2.AppContext;
import app.screen.AdRequestHelper;
import app.screen.BaseGameView;
import game.offer.OptionPopup;
import puzzle.Cell;
import puzzle.Grid;
import puzzle.GridGenerationType;
import ui.widgets.Button;
import ui.widgets.Component;

/** A hint taken with a video in the free edition: the video pays the app's catalog reward amount. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HintVideoTest {

    @Test
    public void revealingALetterWithAVideoPaysTheAppsRewardAmount() throws Exception {
        AppDriver.prefs().edit().putString("newMessage.versionName", GameCatalog.buildUsCrossword().version)
                .putBoolean("newMessage.showAgain", false).putBoolean("preferences.iosConsentDealtWith", true).commit();
        RewardedAd.fillNextLoad();
        AppDriver app = new AppDriver(29, true);
        app.tap("OptionClick");
        app.tapChoice(1); // generated puzzles
        app.tap((Component) AppDriver.field(app.screen(), StartScreen.class, "playButton"));
        CrosswordScreen view = (CrosswordScreen) app.screen();

        // While the puzzle loads a video gets ready; then the generator's thread hands it over.
        GlobalContext.platform.getSettings().isRewardedVideoReady();
        app.frame();
        GamePreferences settings = (GamePreferences) AdRequestHelper.instance.getGameContext();
        CrosswordPuzzle config = (CrosswordPuzzle) settings.createStatusRecord(false);
        config.setTitle(AppContext.getLanguage());
        config.setLanguage(GridGenerationType.ENGLISH);
        config.setColumns(5);
        config.setRows(5);
        config.setScore(1);
        GridGenerator generator = (GridGenerator) AdRequestHelper.instance.getConfig();
        // The view's own request is answered first, so its grid can't replace the one made here.
        for (int i = 0; generator.isBusy() && i < 1500; i++) {
            Thread.sleep(20);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        Grid grid = generator.generate("UC", config, true, 0);
        view.onSizeChanged(100);
        view.onPuzzleChanged(grid);
        app.frame();

        // An empty cell selected, the toolbar's first action reveals a letter; the price is asked.
        CrosswordGridView gridView = view.getClueLayout();
        Cell cell = grid.getWords().get(0).squares[0];
        app.tapCell(gridView, cell);
        app.tap(((Button[]) AppDriver.field(view, app.lists.BaseGameView.class, "toolbarButtons"))[0]);
        assertSame(AppDriver.field(view, BaseGameView.class, "hintDialog"), AdRequestHelper.instance.getOverlay());

        // The letter costs less than a video pays: its video option gives the letter, and the
        // watched video pays the app's reward amount (10 coins), of which the letter takes its cost.
        int cost = ((app.crossword.CrosswordGame) AppDriver.field(view, BaseGameView.class, "currentGame")).getLetterScore();
        Button video = ((Button[]) AppDriver.field(AdRequestHelper.instance.getOverlay(), OptionPopup.class, "items"))[1];
        assertEquals("Yes (|IM| & +" + (10 - cost) + " coins)", AppDriver.field(video, Button.class, "text"));
        int coins = CurrencyWallet.getInstance().getBalance();
        app.tap(video);
        RewardedAd.earnReward();
        app.frame();
        assertEquals(coins + 10 - cost, CurrencyWallet.getInstance().getBalance());
        assertTrue(cell.isGivenToUser());
    }
}
