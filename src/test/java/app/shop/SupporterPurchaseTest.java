package app.shop;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.android.graphics.HostView;

import app.catalog.GameCatalog;
import app.core.GlobalContext;
import app.core.PromoManager;
import app.screen.AdRequestHelper;
import com.android.billingclient.api.BillingClient;
import com.havos.androidutil.activity.MainActivity;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SupporterPurchaseTest {
    private MainActivity activity;
    private PromoManager ads;
    private String supporterProduct;

    /** Starts the free edition of the US crossword app. */
    @Before
    public void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("appId", 29).putExtra("filtered", true);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ads = GlobalContext.platform.getSettings();
        supporterProduct = ads.getSupporterPackage();
    }

    @Test
    public void theSupporterScreenShowsAndABuyAttemptIsRefusedSoTheAppStaysFree() throws Exception {
        HostView host = hostView();
        frame(host);
        // The consent prompt of the free edition comes first; its one button closes it.
        tap(host, 160, 290);
        assertFalse(String.valueOf(AdRequestHelper.instance.getOverlay()), AdRequestHelper.instance.isModalOpen());
        BecomeSupporter.show(AdRequestHelper.instance.getCurrentScreen());
        frame(host);
        assertTrue(AdRequestHelper.instance.getCurrentScreen() instanceof BecomeSupporter);
        // The buy area is the middle of the screen, between the feature cards and the buy button.
        tap(host, host.getWidth() / 2, host.getHeight() / 2);
        assertTrue("no refusal shown", AdRequestHelper.instance.isModalOpen());
        assertTrue(GameCatalog.filtered);
        assertFalse(ads.isSupporter());
    }

    private HostView hostView() {
        ArrayList<View> views = new ArrayList<View>();
        views.add(activity.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View next = views.remove(0);
            if (next instanceof HostView) return (HostView) next;
            if (next instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) next).getChildCount(); i++) views.add(((ViewGroup) next).getChildAt(i));
        }
        throw new AssertionError("no host view");
    }

    /** Draws a frame, which lays the screen out; taps within 350 ms of a change are dropped. */
    private static void frame(HostView host) throws Exception {
        host.draw(new Canvas(Bitmap.createBitmap(host.getWidth(), host.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Thread.sleep(400);
    }

    private static void tap(HostView host, int x, int y) {
        long now = SystemClock.uptimeMillis();
        host.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        host.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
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
