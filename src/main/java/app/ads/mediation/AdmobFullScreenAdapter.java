/*
 * Loads and shows AdMob interstitial, rewarded and rewarded interstitial ads, and creates a Tapjoy
 * helper when the selected app enables it. Each format holds at most one loaded ad in a field.
 * Showing an ad clears its field, and a reload task scheduled on GlobalContext.platform loads a
 * new ad when it fires, provided the field is still null. The two rewarded loading flags limit
 * duplicate reload tasks. interstitialFailed records a failed interstitial and is consumed by
 * isEnabled. prepare starts both rewarded loads, and dispose starts the first interstitial load
 * and the Tapjoy connection.
 */
package app.ads.mediation;

import app.android.resource.LifecycleListener;
import app.catalog.GameCatalog;
import app.core.FullscreenListener;
import app.core.GlobalContext;
import app.core.RetryCallback;
import app.screen.BaseScreen;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import android.app.Activity;

import java.util.HashMap;

public class AdmobFullScreenAdapter implements LifecycleListener {
    private RewardedInterstitialAd rewardedInterstitialAd;
    /**
     * True from the moment a ReloadRewardedInterstitialTask is constructed until the load callback
     * reports success or failure; while it is true, no further reload task is scheduled.
     */
    private boolean rewardedInterstitialLoading;
    TapjoyAdapter tapjoy;
    Activity activity;
    HashMap<String, String> settings;
    /**
     * Set when a ReloadRewardedTask is constructed and cleared as soon as loadRewarded sends its
     * request, not when the result arrives.
     */
    private boolean rewardedLoading;
    private InterstitialAd interstitialAd;
    /**
     * Set when an interstitial fails to load or show, or when a show is requested with no ad
     * loaded. Cleared when an ad shows or is dismissed, or when isEnabled reads it.
     */
    boolean interstitialFailed;
    private RewardedAd rewardedAd;
    private String interstitialUnitId;
    private String rewardedUnitId;
    private String rewardedInterstitialUnitId;

    /**
     * Loads only if no interstitial has arrived since the task was scheduled.
     */
    private class ReloadInterstitialTask implements RetryCallback {
        @Override
        public void onTick() {
            if (interstitialAd == null) {
                loadInterstitial();
            }
        }
    }

    private class ReloadRewardedTask implements RetryCallback {
        /**
         * The flag is raised when the task is scheduled, so callers see a load as pending during
         * the scheduling delay.
         */
        ReloadRewardedTask() {
            rewardedLoading = true;
        }

        @Override
        public void onTick() {
            if (rewardedAd == null) {
                loadRewarded();
            }
        }
    }

    private class ReloadRewardedInterstitialTask implements RetryCallback {
        ReloadRewardedInterstitialTask() {
            rewardedInterstitialLoading = true;
        }

        @Override
        public void onTick() {
            if (rewardedInterstitialAd == null) {
                loadRewardedInterstitial();
            }
        }
    }

    /**
     * Reward callback for rewarded ads: it ignores the RewardItem and reports false to the
     * listener, while rewardSkippable reports true for rewarded interstitials.
     */
    private static void rewardNotSkippable(FullscreenListener listener, RewardItem reward) {
        System.out.println("Admob rewarded ad is rewarded");
        listener.onFullscreenChanged(false);
    }

    private static void rewardSkippable(FullscreenListener listener, RewardItem rewardItem) {
        System.out.println("Admob rewarded ad is rewarded");
        listener.onFullscreenChanged(true);
    }

    private void loadInterstitial() {
        // On a successful load, stores the ad and attaches a full-screen callback that keeps
        // interstitialFailed up to date; the callback only records state and schedules no retry.
        InterstitialAd.load(activity, interstitialUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        System.out.println("Acme Ads: onAdDismissedFullScreenContent");
                        interstitialFailed = false;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        System.out.println("Acme Ads: Failed to show interstitial: " + adError.getMessage());
                        interstitialFailed = true;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        System.out.println("Acme Ads: onAdShowedFullScreenContent");
                        interstitialFailed = false;
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                interstitialFailed = true;
            }
        });
    }

    private void loadRewarded() {
        // No failure callback is overridden, so a failed load leaves rewardedAd null; the next
        // isReady or onRemoved call schedules another attempt.
        RewardedAd.load(activity, rewardedUnitId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
            }
        });
        // Runs right after the request is sent, so the flag does not cover the time the load is in
        // flight.
        rewardedLoading = false;
    }

    private void loadRewardedInterstitial() {
        RewardedInterstitialAd.load(activity, rewardedInterstitialUnitId, new AdRequest.Builder().build(), new RewardedInterstitialAdLoadCallback() {
            // Both callbacks clear the loading flag, so a failure lets isBlocked or onAdded
            // schedule a new attempt.
            @Override
            public void onAdLoaded(RewardedInterstitialAd rewardedInterstitialAd) {
                rewardedInterstitialLoading = false;
                AdmobFullScreenAdapter.this.rewardedInterstitialAd = rewardedInterstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                rewardedInterstitialLoading = false;
                System.out.printf("Acme Ads: Admob Failed to load rewarded interstitial with error: %s\n", loadAdError.toString());
            }
        });
    }

    /**
     * Tapjoy is created only for apps with tapjoyEnabled. The interstitial and rewarded unit ids
     * switch to fixed literals when GameCatalog.isInitialized is true, but the rewarded
     * interstitial id always comes from settings.
     */
    public AdmobFullScreenAdapter(Activity activity, HashMap<String, String> settings) {
        this.activity = activity;
        this.settings = settings;

        if (GameCatalog.getSelectedApp().tapjoyEnabled) {
            tapjoy = new TapjoyAdapter(activity, settings);
        }

        if (GameCatalog.isInitialized) {
            this.interstitialUnitId = "ca-app-pub-3940256099942544/1033173712";  // admob sample
            this.rewardedUnitId = "ca-app-pub-3940256099942544/5224354917";  // admob sample
        } else {
            this.interstitialUnitId = settings.get("Interstitial_Ad_Unit");
            this.rewardedUnitId = settings.get("Rewarded_Ad_Unit");
        }

        this.rewardedInterstitialUnitId = settings.get("Rewarded_Interstitial_Ad_Unit");
        System.out.println("Acme Ads: Using interstitial ad unit: "+interstitialUnitId);
    }

    /**
     * Loads both rewarded formats directly without setting the loading flags.
     */
    @Override
    public void prepare() {
        loadRewarded();
        loadRewardedInterstitial();
    }

    /**
     * Passes the given id to Tapjoy as its user id; without Tapjoy the call does nothing.
     */
    @Override
    public void onError(String userId) {
        if (tapjoy != null) {
            tapjoy.setUserId(userId);
        }
    }

    /**
     * Shows a loaded rewarded interstitial and clears the field at once so the same ad is never
     * shown twice. In either case it schedules a reload after 3000 unless one is already pending.
     */
    @Override
    public void onAdded(FullscreenListener listener) {
        if (rewardedInterstitialAd != null) {
            rewardedInterstitialAd.show(activity, rewardItem -> rewardSkippable(listener, rewardItem));
            rewardedInterstitialAd = null;
        }

        if (!rewardedInterstitialLoading) {
            GlobalContext.platform.scheduleTask(new ReloadRewardedInterstitialTask(), 3000, true);
        }
    }

    @Override
    public void onRemoved(FullscreenListener listener) {
        // The non-short-circuit & evaluates both null checks, which gives the same result as &&
        // here; a null listener skips the show.
        if (rewardedAd != null & listener != null) {
            rewardedAd.show(activity, reward -> rewardNotSkippable(listener, reward));
            rewardedAd = null;
        }

        if (!rewardedLoading) {
            GlobalContext.platform.scheduleTask(new ReloadRewardedTask(), 3000, true);
        }
    }

    /**
     * Shows the interstitial if one is loaded; otherwise it marks a failure so the next isEnabled
     * call returns true. A reload after 3000 is scheduled on every call.
     */
    @Override
    public void onRootedChanged(boolean rooted) {
        if (interstitialAd != null) {
            interstitialAd.show(activity);
            interstitialAd = null;
        } else {
            interstitialFailed = true;
        }

        GlobalContext.platform.scheduleTask(new ReloadInterstitialTask(), 3000, true);
    }

    /**
     * Returns true once for each recorded failure and then resets, e.g. after a failed show the
     * first call returns true and the second returns false.
     */
    @Override
    public boolean isEnabled() {
        if (interstitialFailed) {
            interstitialFailed = false;
            return true;
        }

        return false;
    }

    /**
     * Without Tapjoy, every action reports false.
     */
    @Override
    public boolean onAction(BaseScreen screen, String name) {
        if (tapjoy!=null) {
            return tapjoy.showPlacement(screen, name);
        } else {
            return false;
        }
    }

    /**
     * When no rewarded ad is held, the network is available and no load is pending, this schedules
     * a reload after 500. It returns the current state, so the call that triggers a reload still
     * returns false.
     */
    @Override
    public boolean isReady() {
        if (rewardedAd == null) {
            if (GlobalContext.platform.isNetworkAvailable() && !rewardedLoading) {
                GlobalContext.platform.scheduleTask(new ReloadRewardedTask(), 500, true);
            }
        }
        return rewardedAd != null;
    }

    @Override
    public void onStart() {
        if (tapjoy != null) {
            tapjoy.startSession();
        }
    }

    @Override
    public void onStop() {
        if (tapjoy != null) {
            tapjoy.stopSession();
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    /**
     * The interstitial is first loaded here rather than in prepare, and the Tapjoy connection
     * starts here too.
     */
    @Override
    public void dispose() {
        loadInterstitial();
        if (tapjoy != null) {
            tapjoy.connect();
        }
    }

    /**
     * Works like isReady, but for the rewarded interstitial and its own loading flag.
     */
    @Override
    public boolean isBlocked() {
        if (rewardedInterstitialAd == null) {
            if (GlobalContext.platform.isNetworkAvailable() && !rewardedInterstitialLoading) {
                GlobalContext.platform.scheduleTask(new ReloadRewardedInterstitialTask(), 500, true);
            }
        }
        return rewardedInterstitialAd != null;
    }
}
