/*
 * Tests the per-level high-score tables in two ways. The first starts the app and records times
 * through the game settings, then checks each place returned, the insertion count and the keys the
 * table is saved under. The second calls HighScoreTable directly and fills a table to its
 * capacity.
 */
package app.economy;

import static org.junit.Assert.assertEquals;

import app.screen.AdRequestHelper;
import app.settings.GameSettings;
import app.settings.PreferenceManager;
import app.settings.PreferenceStore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import app.shop.AppDriver;

/**
 * High scores as a finished game records them (Attempt.finishAttempt): the game's time takes its
 * place in its level's table, fastest first, and the table is kept in the preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class HighScoreTableTest {

    @Test
    public void aFinishedGamesTimeTakesItsPlaceInItsLevelsTable() {
        AppDriver.start(29, true);
        GameSettings settings = (GameSettings) AdRequestHelper.instance.getGameContext();
        SlotTable table = HighScoreTable.getInstance().getTable(3);
        // The value returned is the place the time took: 95 goes into the empty table at 0, 80 is
        // faster and takes 0, pushing 95 to 1, and 120 is the slowest, so it takes 2.
        assertEquals(0, settings.saveHighScore(3, 95));
        assertEquals(0, settings.saveHighScore(3, 80));
        assertEquals(2, settings.saveHighScore(3, 120));
        assertEquals(3, table.getInsertions());

        PreferenceStore prefs = PreferenceManager.getInstance().getDefaultPrefs();
        // The table is saved under "high_score.<level>.<slot>" for each time and
        // "high_score.<level>.num_games" for the count.
        assertEquals(table.getSlot(0).value, prefs.getInt("high_score.3.0", -1));
        assertEquals(table.getInsertions(), prefs.getInt("high_score.3.num_games", -1));
    }

    @Test
    public void aFullTableRefusesASlowerTime() {
        HighScoreTable scores = HighScoreTable.getInstance();
        SlotTable table = scores.getTable(9);
        // Times 100 to 100+capacity-1 fill every slot.
        for (int i = 0; i < SlotTable.defaultCapacity; i++) {
            scores.addScore(9, 100 + i);
        }
        // -1 means the time took no place, since 1000 is slower than every stored time. 1 is
        // faster than all of them, so it takes place 0.
        assertEquals(-1, scores.addScore(9, 1000));
        assertEquals(0, scores.addScore(9, 1));
        assertEquals(1, table.getSlot(0).value);
    }
}
