/*
 * Drives the US crossword (29) from its start screen: choice 1 of the options, which is generated
 * puzzles, then Play, then the day bonus. It then polls the view's current game until the
 * generator's grid arrives, and checks its shape and its words.
 */
package app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.catalog.GameCatalog;
import app.crossword.CrosswordGame;
import app.crossword2.CrosswordScreen;
import app.generator.GridGenerator;
import app.screen.AdRequestHelper;
import app.screen.BaseGameView;
import puzzle.Grid;
import puzzle.GridWord;
import ui.widgets.Component;

/**
 * The US crossword (29) from the start, with generated puzzles chosen as the game source: Play
 * asks the generator for the default grid, which comes back filled on the generator's own thread
 * and becomes the game the view shows.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneratedGridTest {

    @Test
    public void playGeneratesTheDefaultUsGridAndShowsIt() throws Exception {
        // Stored before the driver starts: this version's news counts as seen and not to be shown
        // again, and consent as dealt with. The next assertion expects the start screen to come
        // first.
        AppDriver.prefs().edit().putString("newMessage.versionName", GameCatalog.buildUsCrossword().version)
                .putBoolean("newMessage.showAgain", false).putBoolean("preferences.iosConsentDealtWith", true).commit();
        AppDriver app = new AppDriver(29, false);
        assertTrue(app.screen() instanceof StartScreen);
        app.tap("OptionClick");
        app.tapChoice(1);
        app.tap((Component) AppDriver.field(app.screen(), StartScreen.class, "playButton"));
        CrosswordScreen view = (CrosswordScreen) app.screen();
        app.tapItem(0); // the first visit's day bonus
        GridGenerator generator = (GridGenerator) AdRequestHelper.instance.getConfig();
        CrosswordGame game = null;
        // This polls at most 500 times at 20 ms, about 10 seconds. It stops once a game exists and
        // holds a board.
        for (int i = 0; i < 500 && (game == null || game.getBoard() == null); i++) {
            Thread.sleep(20);
            // Idling the main looper runs what was posted to the main thread, where a finished
            // grid can reach the view.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            game = (CrosswordGame) AppDriver.field(view, BaseGameView.class, "currentGame");
        }
        Grid grid = game.getBoard();
        assertNotNull(grid);
        // The default grid is an unmirrored 8x8.
        assertFalse(grid.getMirror());
        assertEquals(8, grid.getWidth());
        assertEquals(8, grid.getHeight());
        // Each word must fill exactly its squares, carry no "?" left unfilled, and have a clue.
        for (GridWord word : grid.getWords()) {
            assertEquals(word.squares.length, word.getWord(false).length());
            assertFalse(word.getWord(false).contains("?"));
            assertNotNull(word.clue);
        }
    }
}
