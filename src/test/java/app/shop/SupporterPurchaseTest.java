package app.shop;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.catalog.GameCatalog;
import app.core.GlobalContext;
import app.core.PromoManager;
import app.screen.AdRequestHelper;
import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SupporterPurchaseTest {
    private AppDriver app;
    private PromoManager ads;
    private String supporterProduct;

    /** Starts the free edition of the US crossword app. */
    @Before
    public void start() {
        app = new AppDriver(29, true);
        ads = GlobalContext.platform.getSettings();
        supporterProduct = ads.getSupporterPackage();
    }

    @Test
    public void theSupporterScreenShowsAndABuyAttemptIsRefusedSoTheAppStaysFree() {
        // The consent prompt of the free edition comes first; its one button closes it.
        app.tapItem(0);
        assertFalse(AdRequestHelper.instance.isModalOpen());
        BecomeSupporter.show(app.screen());
        app.frame();
        assertTrue(app.screen() instanceof BecomeSupporter);
        // The buy area is the middle of the screen, between the feature cards and the buy button.
        app.tapAt(app.host.getWidth() / 2, app.host.getHeight() / 2);
        assertTrue("no refusal shown", AdRequestHelper.instance.isModalOpen());
        assertTrue(GameCatalog.filtered);
        assertFalse(ads.isSupporter());
    }

    @Test
    public void aPurchaseReportedByBillingMakesTheUserASupporterWithAdsOff() {
        assertTrue(GameCatalog.filtered);
        BillingClient.reportPurchase(supporterProduct, "order-1", "token-1");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ads.isSupporter());
        assertFalse(GameCatalog.filtered);
    }
}
