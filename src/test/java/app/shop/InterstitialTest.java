package app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.catalog.GameCatalog;
import app.crossword.CrosswordPuzzle;
import app.crossword.GamePreferences;
import app.crossword2.CrosswordScreen;
import app.generator.GridGenerator;
import app.keyboard2.AppContext;
import app.screen.AdRequestHelper;
import puzzle.GridGenerationType;
import ui.widgets.Component;

/**
 * A new game asked for in a crossword requests an interstitial: the promo manager hands it down
 * the adapter chain to the ad stand-in, which has none to fill, and the new game goes on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InterstitialTest {

    /** Plays a puzzle from the start, asks for a new game and returns the interstitial loads that followed. */
    private static int loadsAfterANewGame(boolean filtered) throws Exception {
        // A promo was shown a moment ago, so the request cannot end in a promo instead of the ad.
        AppDriver.prefs().edit().putString("newMessage.versionName", GameCatalog.buildUsCrossword().version)
                .putBoolean("newMessage.showAgain", false).putBoolean("preferences.iosConsentDealtWith", true)
                .putLong("last_promote_time", System.currentTimeMillis()).commit();
        AppDriver app = new AppDriver(29, filtered);
        app.tap((Component) AppDriver.field(app.screen(), StartScreen.class, "playButton"));
        CrosswordScreen view = (CrosswordScreen) app.screen();
        app.newPuzzle(view);

        int loads = InterstitialAd.loads;
        // The New game action (the crossword's menu hides its button while the puzzle is unsolved).
        view.confirmQuit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertSame(view, app.screen());
        return InterstitialAd.loads - loads;
    }

    @Test
    public void aNewGameRequestsAnInterstitialInTheFreeEditionOnly() throws Exception {
        assertEquals(1, loadsAfterANewGame(true));
        assertEquals(0, loadsAfterANewGame(false));
    }
}
