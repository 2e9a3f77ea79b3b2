package app.economy;

import static org.junit.Assert.assertEquals;

import app.crossword.GamePreferences;
import app.screen.AdRequestHelper;
import app.settings.GameSettings;
import app.settings.PreferenceBase;
import app.settings.PreferenceManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import app.shop.AppDriver;

/**
 * The coin wallet over the started app's settings and save store, as the game view creates it.
 */
@RunWith(RobolectricTestRunner.class)
public class CurrencyWalletTest {
    private GameSettings settings;

    @Before
    public void start() {
        AppDriver.start(29, true);
        settings = (GameSettings) AdRequestHelper.instance.getGameContext();
        // The first-run popup is closed: coins do not change while a modal popup is open.
        AdRequestHelper.instance.closeOverlay();
    }

    @Test
    public void coinsEarnedAndSpentShowInTheBalanceAndSurviveARestart() {
        CurrencyWallet.init(settings, AdRequestHelper.instance.getConfig());
        ConnectionManager.init(settings, AdRequestHelper.instance.getConfig());
        CurrencyWallet wallet = CurrencyWallet.getInstance();
        int before = wallet.getBalance();
        wallet.earn(50, false, "EARN", null, false, null);
        wallet.spend(20, false, "HINT", null, false);
        assertEquals(before + 30, wallet.getBalance());
        // What a restarted app reads back from the preferences
        assertEquals(before + 30, new GamePreferences(PreferenceBase.getDefaultText()).getScale());
    }

    @Test
    public void aTamperedBalanceReadsAsZero() {
        settings.saveWordEncoding(120);
        assertEquals(120, settings.getScale());
        PreferenceManager.getInstance().getDefaultPrefs().putInt(PreferenceBase.getDefaultText() + "letterList", 7);
        assertEquals(0, settings.getScale());
    }
}
