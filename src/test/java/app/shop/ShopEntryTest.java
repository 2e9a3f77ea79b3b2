package app.shop;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.catalog.GameCatalog;
import app.crossword2.CrosswordScreen;
import app.screen.AdRequestHelper;
import app.screen.BaseGameView;
import ui.widgets.Component;

/**
 * The US crossword, an app with levels and coins, offers the game view's shop on the start screen
 * (in place of help) and in the game's bar, whose coin button opens the coin screen. Landscape: the
 * crossword view shows the bar there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class ShopEntryTest {

    @Test
    public void theStartScreenAndTheGameBarOpenTheShopAndTheCoinsTheCoinScreen() {
        AppDriver.prefs().edit().putString("newMessage.versionName", GameCatalog.buildUsCrossword().version)
                .putBoolean("newMessage.showAgain", false).putBoolean("preferences.iosConsentDealtWith", true).commit();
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
}
