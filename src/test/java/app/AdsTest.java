/*
 * Starts the app through AppDriver.start with app id 29; true as its second argument gives the
 * edition that shows ads, and false gives the supporter one. Each test checks the result through
 * the activity's views, the platform's PromoManager settings and AdRequestHelper. RewardedAd and
 * BillingClient are steered through static calls such as fillNextLoad and reportPurchase, and the
 * main looper is idled so that their queued callbacks run before the assertions. A second start in
 * the same test reads back what the first one stored.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.havos.androidutil.activity.MainActivity;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.catalog.GameCatalog;
import app.core.GlobalContext;
import app.core.PromoManager;
import app.res.ViewIds;
import app.screen.AdRequestHelper;
import app.settings.GameSettings;
import app.shop.AppDriver;

/** The free edition's ads: the banner row, rewarded videos, the supporter subscription and the consent form. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-xhdpi")
public class AdsTest {

  @Test
  public void theFreeEditionRequestsABannerInItsRowAndTheSupporterEditionDoesNot() {
    MainActivity free = AppDriver.start(29, true);
    ViewGroup row = free.findViewById(ViewIds.adContainer);
    // The banner is the row's first child, and it must carry an ad size.
    assertNotNull(((AdView) row.getChildAt(0)).getAdSize());

    MainActivity supporter = AppDriver.start(29, false);
    // The supporter edition adds no banner view to the row at all.
    assertEquals(0, ((ViewGroup) supporter.findViewById(ViewIds.adContainer)).getChildCount());
  }

  @Test
  public void aRewardedVideoRewardsItsListenerOnlyOnceTheRewardIsEarned() {
    // Lets the next rewarded video load succeed.
    RewardedAd.fillNextLoad();
    AppDriver.start(29, true);
    PromoManager ads = GlobalContext.platform.getSettings();
    // Asking whether a video is ready loads one.
    ads.isRewardedVideoReady();
    // A second of main-looper time lets the load started above finish and report back.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertTrue(ads.isRewardedVideoReady());

    ArrayList<Boolean> rewards = new ArrayList<>();
    ads.showRewardedVideo(rewards::add, "hint");
    // Showing the video rewards nothing yet; the listener is only called once earnReward fires.
    assertTrue(rewards.isEmpty());
    RewardedAd.earnReward();
    assertEquals(1, rewards.size());
    // The watched video is used up, so another has to load before the next show.
    assertFalse(ads.isRewardedVideoReady());
  }

  @Test
  public void aSupporterSubscriptionKeepsTheAdsOffOnTheNextStart() {
    AppDriver.start(29, true);
    // Reports a completed purchase of the settings' supporter package, and the idle delivers it to
    // the app's billing side.
    BillingClient.reportPurchase(GlobalContext.platform.getSettings().getSupporterPackage(), "order-1", "token-1");
    shadowOf(Looper.getMainLooper()).idle();

    // This start asks for the ad edition again, but the stored purchase wins: the app counts as a
    // supporter and the catalog is not filtered.
    AppDriver.start(29, true);
    assertTrue(GlobalContext.platform.getSettings().isSupporter());
    assertFalse(GameCatalog.filtered);
  }

  @Test
  public void consentIsAskedOnceAndRemembered() {
    AppDriver.start(29, true);
    // A fresh start opens the consent form as a modal.
    assertTrue(AdRequestHelper.instance.isModalOpen());
    // The form's one button, under its text.
    StartApp.tap(400, 760);
    // The tap records consent as dealt with in the game settings, and the next start reads that
    // back.
    assertTrue(((GameSettings) AdRequestHelper.instance.getGameContext()).isIosConsentDealtWith());

    AppDriver.start(29, true);
    // The form is not shown a second time.
    assertFalse(AdRequestHelper.instance.isModalOpen());
  }
}
