package app.shop;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.catalog.GameCatalog;
import app.core.GlobalContext;
import app.core.PromoManager;
import app.screen.AdRequestHelper;
import com.android.billingclient.api.BillingClient;
import com.havos.androidutil.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SupporterPurchaseTest {
    private PromoManager ads;
    private String supporterProduct;

    /** Starts the free edition of the US crossword app. */
    @Before
    public void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("appId", 29).putExtra("filtered", true);
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ads = GlobalContext.platform.getSettings();
        supporterProduct = ads.getSupporterPackage();
    }

    @Test
    public void theSupporterScreenShowsAndABuyAttemptIsRefusedSoTheAppStaysFree() {
        BecomeSupporter.show(AdRequestHelper.instance.getCurrentScreen());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AdRequestHelper.instance.getCurrentScreen() instanceof BecomeSupporter);
        GlobalContext.platform.getPurchaseManager().purchase(supporterProduct);
        shadowOf(Looper.getMainLooper()).idle();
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
