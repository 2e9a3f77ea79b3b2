package app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.catalog.GameCatalog;
import app.core.StringIds;
import app.crossword.CrosswordGame;
import app.crossword2.CrosswordScreen;
import app.economy.CounterSlot;
import app.economy.CurrencyWallet;
import app.economy.HighScoreTable;
import app.generator.GridGenerator;
import app.grid.GridView;
import app.screen.AdRequestHelper;
import app.screen.BaseGameView;
import app.screen.TitledInputScreen;
import config.ConfigIds;
import dimension.DimensionIds;
import game.offer.OptionPopup;
import puzzle.Cell;
import puzzle.Grid;
import puzzle.GridWord;
import ui.list.ScrollList;
import ui.widgets.Button;
import ui.widgets.Component;
import ui.widgets.InfoLabel;
import ui.widgets.StyledLabel;
import ui.widgets.ToggleButton;

/**
 * The US crossword's own jobs at the phone size, from the start: a 5x5 grid ends in the game-over
 * dialog with its coins, whose New game gives a fresh grid (and, in the free edition, asks for an
 * interstitial); the menu offers New game and Load game, whose tables stand column by column; hints
 * spend the coins they show and are refused when coins are short; Check word marks a wrong letter;
 * the day bonus taken after the grid has loaded is paid.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-xhdpi")
public class CrosswordJobsTest {

    private static void key(AppDriver app, char letter) {
        app.host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.keyCodeFromString("KEYCODE_" + Character.toUpperCase(letter))));
        app.frame();
    }

    /**
     * Starts the app after an earlier run that left generated puzzles and the given grid size in the
     * settings (a promo shown a moment ago, so none comes instead of an ad) and taps Play.
     */
    private static AppDriver play(boolean filtered, int size) {
        new AppDriver(29, filtered);
        AppDriver.prefs().edit().putString("newMessage.versionName", GameCatalog.buildUsCrossword().version)
                .putBoolean("newMessage.showAgain", false).putBoolean("preferences.iosConsentDealtWith", true)
                .putLong("last_promote_time", System.currentTimeMillis()).putString("preferences.gameSource", "2")
                .putString("preferences.numOfCols", "" + size).putString("preferences.numOfRows", "" + size).commit();
        AppDriver app = new AppDriver(29, filtered);
        app.tap((Component) AppDriver.field(app.screen(), StartScreen.class, "playButton"));
        assertTrue(app.screen() instanceof CrosswordScreen);
        return app;
    }

    private static CrosswordGame game(AppDriver app) {
        return (CrosswordGame) AppDriver.field(app.screen(), BaseGameView.class, "currentGame");
    }

    /** Types every missing letter of the grid; the game timer then ends the game. */
    private static void solve(AppDriver app) {
        CrosswordScreen view = (CrosswordScreen) app.screen();
        for (GridWord w : game(app).getBoard().getWords())
            for (Cell c : w.squares)
                if (c.getUserLetterIndex() == -1) {
                    app.tapCell(view.getClueLayout(), c);
                    key(app, c.getLetter());
                }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        app.frame();
    }

    @Test
    public void aFiveByFiveGridEndsInTheGameOverDialogWithItsCoins() throws Exception {
        AppDriver app = play(false, 5);
        app.tapItem(0); // the day bonus
        assertEquals(5, game(app).getBoard().getWidth());
        int coins = CurrencyWallet.getInstance().getBalance();
        solve(app);
        assertSame(AppDriver.field(app.screen(), BaseGameView.class, "gameOverDialog"), AdRequestHelper.instance.getOverlay());
        assertTrue(CurrencyWallet.getInstance().getBalance() > coins);
        app.png("jobs-5x5-game-over");
    }

    /** High Scores from the start screen, with the game's difficulty tapped; returns the time shown first there. */
    private static CounterSlot bestShown(AppDriver app, int level) {
        app.tap("HighScoresClick");
        HighScoresScreen scores = (HighScoresScreen) ((TitledInputScreen) app.screen()).getContent();
        app.tap(((ToggleButton[]) AppDriver.field(scores, HighScoresScreen.class, "boardButtons"))[level]);
        return HighScoreTable.getInstance().getTable((Integer) AppDriver.field(scores, HighScoresScreen.class, "selectedIndex")).getSlot(0);
    }

    @Test
    public void aFinishedGamesTimeShowsInHighScoresUnderItsDifficultyAndCountsInStatisticsAlsoAfterARestart() throws Exception {
        new AppDriver(29, false); // Settings: Difficulty Hard, after the first start has written the defaults
        AppDriver.prefs().edit().putString("preferences.difficulty", "2").commit();
        AppDriver app = play(false, 5);
        app.tapItem(0); // the day bonus
        solve(app);
        int time = game(app).getAttempts();
        app.back();
        app.back();
        assertTrue(app.screen() instanceof StartScreen);
        assertEquals(time, bestShown(app, 2).value);
        assertEquals(0, HighScoreTable.getInstance().getTable(0).getInsertions());
        app = new AppDriver(29, false);
        assertEquals(time, bestShown(app, 2).value);
        app.png("jobs-high-scores");
        HighScoresScreen scores = (HighScoresScreen) ((TitledInputScreen) app.screen()).getContent();
        app.tap(((ToggleButton[]) AppDriver.field(scores, HighScoresScreen.class, "tabButtons"))[1]);
        assertEquals("Count: 1", ((StyledLabel) AppDriver.field(scores, HighScoresScreen.class, "scoreLabel")).getText());
        app.png("jobs-high-scores-statistics");
    }

    @Test
    public void aMediumGameContinuedAfterARestartEndsWithHighScoresAtItsDifficulty() throws Exception {
        new AppDriver(29, false); // Settings: Difficulty Medium, after the first start has written the defaults
        AppDriver.prefs().edit().putString("preferences.difficulty", "1").commit();
        AppDriver app = play(false, 5);
        app.tapItem(0); // the day bonus
        Grid left = game(app).getBoard(); // left unfinished
        app = new AppDriver(29, false);
        app.tap((Component) AppDriver.field(app.screen(), StartScreen.class, "playButton"));
        assertEquals(left.getWords().get(0).clue, game(app).getBoard().getWords().get(0).clue); // the same grid, continued
        solve(app);
        int time = game(app).getAttempts();
        app.tapItem(3); // High Scores in the game-over dialog
        HighScoresScreen scores = (HighScoresScreen) ((TitledInputScreen) app.screen()).getContent();
        assertEquals(1, AppDriver.field(scores, HighScoresScreen.class, "selectedIndex"));
        assertEquals(time, HighScoreTable.getInstance().getTable(1).getSlot(0).value);
        app.png("jobs-high-scores-continued");
    }

    @Test
    public void turningTheDeviceKeepsTheGameInTheOtherLayout() throws Exception {
        AppDriver app = play(false, 5);
        app.tapItem(0); // the day bonus
        CrosswordScreen view = (CrosswordScreen) app.screen();
        Cell first = game(app).getBoard().getWords().get(0).squares[0];
        app.tapCell(view.getClueLayout(), first);
        key(app, first.getLetter());
        app.turn("+land");
        assertSame(view, app.screen());
        assertEquals(first.getAnswerIndex(), first.getUserLetterIndex());
        assertTrue(app.host.getWidth() > app.host.getHeight() && view.width == app.host.getWidth() && !view.isFinished());
        // the whole screen is drawn anew: the grid's black and highlighted cells fill the upper half
        Bitmap frame = app.png("jobs-turned");
        int ink = 0;
        for (int x = 0; x < frame.getWidth(); x += 10)
            for (int y = 0; y < frame.getHeight() / 2; y += 10)
                if (Color.alpha(frame.getPixel(x, y)) == 255 && frame.getPixel(x, y) != Color.WHITE) ink++;
        assertTrue("coloured points: " + ink, ink > 500);
    }

    @Test
    public void newGameAfterAFinishedGameGivesAFreshGridAndAsksForAnInterstitial() throws Exception {
        AppDriver app = play(true, 5);
        Grid finished = game(app).getBoard();
        solve(app);
        int loads = InterstitialAd.loads;
        app.tapItem(1); // New game in the game-over dialog
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        app.frame();
        assertEquals(loads + 1, InterstitialAd.loads);
        Grid fresh = game(app).getBoard();
        assertNotNull(fresh);
        assertNotSame(finished, fresh);
        assertEquals(-1, fresh.getWords().get(0).squares[0].getUserLetterIndex());
        assertEquals(null, AdRequestHelper.instance.getOverlay());
        app.png("jobs-new-game");
    }

    @Test
    public void theMenusNewGameGivesAFreshGridAndItsLoadGameListsTheSavedGames() throws Exception {
        AppDriver app = play(false, 5);
        app.tapItem(0); // the day bonus
        CrosswordScreen view = (CrosswordScreen) app.screen();
        Grid first = game(app).getBoard();
        // New game at this level: the US crossword also has next games, those of its packs.
        app.tap(view.getMenuBackground());
        app.tap(view.findButton(StringIds.NEW_LEVEL_GAME));
        assertNotSame(first, game(app).getBoard());
        app.tap(view.getMenuBackground());
        app.tap(view.findButton(StringIds.LOAD_GAME));
        assertTrue(app.screen() instanceof LoadGameScreen2);
        LoadGameScreen screen = ((LoadGameScreen2) app.screen()).gameContent;
        assertTrue(((Object[]) AppDriver.field(screen, LoadGameScreen.class, "gameEntries")).length >= 2);
        Bitmap frame = app.png("jobs-menu-load-game");
        // Both tables' columns stand side by side: no text in the padding between two columns of the first row.
        for (String name : new String[] {"fileTable", "actionList"}) {
            GridView table = (GridView) AppDriver.field(screen, LoadGameScreen.class, name);
            int[] offsets = (int[]) AppDriver.field(table, GridView.class, "colOffsets");
            int[] widths = (int[]) AppDriver.field(table, GridView.class, "colWidths");
            int y = table.posY + ((int[]) AppDriver.field(table, ScrollList.class, "rowTops"))[1] + table.getRowHeight(1) / 2;
            for (int i = 1; i < offsets.length; i++)
                for (int x = offsets[i - 1] + widths[i - 1] + 1; x < offsets[i]; x++)
                    for (int dy = -8; dy <= 8; dy++)
                        assertTrue(name + " column " + i, Color.green(frame.getPixel(table.posX + x, y + dy)) > 128);
        }
    }

    /** Taps a hint of the toolbar: short of coins it is refused; with them, the confirmed hint costs what its dialog shows. */
    private static void hint(AppDriver app, Button button) {
        BaseGameView view = (BaseGameView) app.screen();
        CurrencyWallet.getInstance().setBalance(0);
        app.tap(button);
        Component warning = (Component) AppDriver.field(view, BaseGameView.class, "errorDialog");
        assertSame(warning, AdRequestHelper.instance.getOverlay());
        app.tapAt(warning.posX + warning.width - 1, warning.posY + 1);
        CurrencyWallet.getInstance().setBalance(100);
        app.tap(button);
        Object dialog = AppDriver.field(view, BaseGameView.class, "hintDialog");
        assertSame(dialog, AdRequestHelper.instance.getOverlay());
        String title = ((InfoLabel) AppDriver.field(dialog, OptionPopup.class, "titleLabel")).getText();
        app.tapItem(0);
        int cost = Integer.parseInt(title.replaceAll("(?s).*: ", ""));
        assertTrue(cost > 0);
        assertEquals(100 - cost, CurrencyWallet.getInstance().getBalance());
    }

    @Test
    public void revealLetterAndRevealWordSpendTheCostTheyShowAndAreRefusedShortOfCoins() throws Exception {
        AppDriver app = play(false, 5);
        app.tapItem(0); // the day bonus
        CrosswordScreen view = (CrosswordScreen) app.screen();
        GridWord word = game(app).getBoard().getWords().get(0);
        app.tapCell(view.getClueLayout(), word.squares[0]);
        Button[] toolbar = (Button[]) AppDriver.field(view, app.lists.BaseGameView.class, "toolbarButtons");
        assertEquals(ConfigIds.configIdF, toolbar[0].getCommand());
        hint(app, toolbar[0]);
        assertTrue(word.squares[0].isGivenToUser() && word.squares[1].getUserLetterIndex() == -1);
        assertEquals(DimensionIds.dimensionIde0, toolbar[2].getCommand());
        hint(app, toolbar[2]);
        for (Cell c : word.squares) assertEquals(c.getAnswerIndex(), c.getUserLetterIndex());
        app.png("jobs-revealed");
    }

    @Test
    public void checkWordMarksAWrongLetter() throws Exception {
        AppDriver app = play(false, 5);
        app.tapItem(0); // the day bonus
        CrosswordScreen view = (CrosswordScreen) app.screen();
        GridWord word = game(app).getBoard().getWords().get(0);
        app.tapCell(view.getClueLayout(), word.squares[0]);
        for (Cell c : word.squares) key(app, c != word.squares[1] ? c.getLetter() : c.getLetter() == 'a' ? 'b' : 'a');
        Button[] toolbar = (Button[]) AppDriver.field(view, app.lists.BaseGameView.class, "toolbarButtons");
        assertEquals(ConfigIds.configIdR, toolbar[0].getCommand());
        CurrencyWallet.getInstance().setBalance(100);
        app.tap(toolbar[0]);
        app.tapItem(0);
        app.png("jobs-check-word");
        assertTrue(word.squares[1].isWrong());
        assertTrue(CurrencyWallet.getInstance().getBalance() < 100);
    }

    @Test
    public void theDayBonusTakenAfterTheGridHasLoadedIsPaid() throws Exception {
        AppDriver app = play(false, 6); // a grid larger than 5x5 is made on the generator's thread, behind a progress dialog
        Object bonus = AppDriver.field(app.screen(), BaseGameView.class, "awardDialog");
        assertSame(bonus, AdRequestHelper.instance.getOverlay());
        GridGenerator generator = (GridGenerator) AdRequestHelper.instance.getConfig();
        for (int i = 0; (generator.isBusy() || game(app).getBoard() == null) && i < 1500; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        app.frame();
        assertNotNull(game(app).getBoard());
        assertSame(bonus, AdRequestHelper.instance.getOverlay());
        app.png("jobs-day-bonus");
        int coins = CurrencyWallet.getInstance().getBalance();
        app.tapItem(0);
        assertTrue(CurrencyWallet.getInstance().getBalance() > coins);
    }
}
