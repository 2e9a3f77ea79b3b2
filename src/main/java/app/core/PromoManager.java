/*
 * Decides when ads may show, based on a supporter subscription and on counters of user actions and
 * elapsed seconds. initialize only runs while GameCatalog.filtered is true. It picks the supporter
 * product id, reads a stored expiry time from preferences, registers with the platform purchase
 * manager and loads ads. onProductState then updates the subscription flags, the stored expiry and
 * the shared GameCatalog.filtered switch, which in turn gates most of the show methods. The public
 * wrappers call abstract platform hooks and catch and print any exception, so an ad failure does
 * not reach the caller.
 */
package app.core;

import java.util.ArrayList;
import java.util.Random;

import app.catalog.AppInfo;
import app.catalog.GameCatalog;
import app.economy.AnalyticsTracker;
import app.screen.AdRequestHelper;
import app.screen.BaseScreen;
import app.settings.PreferenceBase;
import app.settings.PreferenceManager;
import app.settings.PreferenceStore;
import app.ui.AdRequest2;
import app.ui.ViewLifecycle;

/**
 * Promo manager instance, abstracts the implementation for ads
 */
public abstract class PromoManager implements PurchaseListener {

    /**
     * Whether ad flow is active
     */
    private boolean active;
    /**
     * Number of user actions since the start of active flow
     */
    private int count;
    /**
     * Number of seconds elapsed since the start of active flow
     */
    private int elapsed;

    /**
     * One year (366 days) in milliseconds
     */
    private final long yearMillis = 1000L * 60 * 60 * 24 * 366;

    /**
     * Number of required user actions to trigger an ad
     */
    private int threshold = 2;

    /**
     * Number of required user actions to trigger an ad
     */
    private int limit = 5;

    /**
     * Drives the one-in-three choice in requestAd.
     */
    private Random random = new Random();

    /**
     * Assigned in initialize; onProductState writes expiry times through it, so it must not run
     * before initialize.
     */
    protected PreferenceStore prefs;

    /**
     * Null until initialize runs, so onProductState ignores every product until then, because
     * equals(null) is false.
     */
    private String supporterPackage;
    /**
     * Set only at the end of initialize.
     */
    private boolean ready =false;
    private PurchaseManager adLoader;
    /**
     * Set by restore-type product states; once this or subscribed is set, a later low purchase
     * state cannot turn ads back on.
     */
    private boolean restored;
    private boolean subscribed;
    /**
     * Ensures the ad loading and restore in onProductState happen at most once, and only if
     * initialize did not already do them.
     */
    private boolean loaded;
    /**
     * True while a stored expiry lies in the future or a product state of 3 or more has been seen;
     * this is the value isSupporter reports.
     */
    private boolean subscriptionActive;

    protected abstract void handleAdEvent(Screen event);

    protected abstract void loadAd();

    protected abstract void fetchBanner();

    protected abstract void fetchInterstitial();

    protected abstract void fetchRewardedAd(BaseScreen screen, boolean tradeOffered);

    protected abstract boolean fetchAdForPlacement(BaseScreen screen, String placementId);

    protected abstract void fetchAd(String adId);

    protected abstract void playRewardedVideo(FullscreenListener callback);

    protected abstract void playOptionalVideo(FullscreenListener callback);

    protected abstract boolean checkInterstitial();

    protected abstract boolean checkBanner();

    protected abstract boolean checkRewarded();

    protected abstract boolean checkSpecial();

    /**
     * Extra trigger checked by both addProgress and requestAdWithDelay alongside the counters.
     */
    protected abstract boolean checkCondition();

    protected abstract void restorePurchase();

    protected abstract void showSpecialOffer();

    protected abstract void resumeSession();

    public abstract void setUp();

    public abstract void tearDown();

    public abstract ViewLifecycle createAdapter(AdRequest2 platformRequest);

    public abstract void release();

    public boolean isEnabled() {
        return false;
    }

    public int getPriority() {
        return 1;
    }

    /**
     * Does nothing while the subscription is active, because filtered is then false.
     */
    public void showInterstitial() {
        if (GameCatalog.filtered) {
            try {
                fetchInterstitial();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void showBanner() {
        if (GameCatalog.filtered) {
            try {
                fetchBanner();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void showAdByName(String adId) {
        try {
            fetchAd(adId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Apps that are not paid return before the counters are reset, so count and elapsed keep growing
     * across requestAdWithDelay calls.
     */
    public void requestAd(BaseScreen screen) {
        // Returns here before the reset below, so unpaid apps never clear the counters.
        if (!GameCatalog.getSelectedApp().paid) return;

        // Resets the counters and arms the active flow, so later requestAdWithDelay calls need to
        // reach the threshold again.
        this.elapsed = 0;
        this.count = 0;
        this.active = true;
        // in one of three cases try the regular ad first
        if (random.nextInt(3) == 0 && AdRequestHelper.instance.getTracker().tryShowPromo(true))
            return;
        // Only reached when the promo path was not tried or returned false.
        if (GameCatalog.filtered) {
            try {
                fetchRewardedAd(screen, false);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Try ad
     */
    public boolean tryShowAd(BaseScreen screen, String placementId) {
        try {
            return fetchAdForPlacement(screen, placementId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Show ad using callback
     */
    public void showRewardedVideo(FullscreenListener callback, String placementId) {
        try {
            // Both video methods log under the same "rewarded_video" category, with the placement
            // as the value; if logging throws, playback is skipped.
            GlobalContext.platform.getPreferences().trackEvent("rewarded_video", placementId);
            playRewardedVideo(callback);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Show optional video
     */
    public void showOptionalVideo(FullscreenListener callback, String placementId) {
        try {
            GlobalContext.platform.getPreferences().trackEvent("rewarded_video", placementId);
            playOptionalVideo(callback);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onPurchaseResult(String orderId, String packageName, String productId, long productType, int purchaseState, String payload) {

    }

    /**
     * Listen for subscriptions and auto update to stop ads when subscribed
     */
    @Override
    public void onProductState(String productId, int purchaseType, String orderId, String token, long purchaseTime) {
        // Events for every other product are ignored.
        if (productId.equals(supporterPackage)) {

            // Any purchase state of 3 or more counts as owning the subscription.
            if (purchaseType >= 3) {

                if (purchaseType == 4 || purchaseType == 5) {
                    // States 4 and 5 always push the expiry one year (366 days) ahead of now.
                    prefs.putLong(PreferenceBase.getDefaultText() + "fx_id", System.currentTimeMillis() + yearMillis);
                    restored = true;
                } else if (purchaseType == 6) {
                    subscribed = true;
                    final long val = prefs.getLong(PreferenceBase.getDefaultText() + "fx_id", 0);
                    // make sure is processed fresh purchase
                    if (val == 0 || !subscriptionActive) {
                        prefs.putLong(PreferenceBase.getDefaultText() + "fx_id", System.currentTimeMillis() + yearMillis);

                    }
                } else {
                    // Covers state 3 and any state above 6; the expiry write and the restore
                    // tracking happen only the first time.
                    restored = true;
                    //send notification only first time
                    if (!subscriptionActive) {
                        prefs.putLong(PreferenceBase.getDefaultText() + "fx_id", System.currentTimeMillis() + yearMillis);

                        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
                        if (tracker != null) {
                            tracker.trackPurchase("RESTORE_SUB", productId, orderId, token, purchaseTime);
                        }
                    }
                }
                subscriptionActive = true;
                // Turns ads off for every filtered-gated method.
                GameCatalog.filtered = false;
            } else if (!this.subscribed && !restored) {
                subscriptionActive = false;
                GameCatalog.filtered = true;
                if (!loaded) {
                    if (GameCatalog.getSelectedApp().hasAds) loadAd();
                    restoreIfNeeded();
                    // Clearing the expiry to 0 means the next initialize leaves subscriptionActive
                    // at false.
                    prefs.putLong(PreferenceBase.getDefaultText() + "fx_id", 0);
                    loaded = true;
                    // restart the ad session
                    AdRequestHelper.instance.showAgreementIfNeeded();
                }
            }
        }
    }

    /**
     * Restores only for paid apps, swallowing failures.
     */
    private void restoreIfNeeded() {
        if (GameCatalog.getSelectedApp().paid) {
            try {
                restorePurchase();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void handleEvent(Screen event) {
        if(GameCatalog.filtered) {
            try {
                handleAdEvent(event);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns true when an ad is due: the flow is not active, checkCondition holds, more than 600
     * seconds have passed, or the count reaches limit (5). E.g. four calls of 150 seconds give
     * 600, which is not over 600, and a count of 4; the fifth call reaches a count of 5 and
     * returns true.
     */
    public boolean addProgress(int seconds) {
        elapsed += seconds;
        count++;
        return !active || checkCondition() || elapsed > 600 || count >= limit;
    }

    public void onResume() {
        if (GameCatalog.filtered) {
            try {
                resumeSession();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onProductsLoaded(ArrayList<ProductInfo> productInfos, String type) {

    }

    /**
     * Runs only while filtered is true, and ends by setting it to the inverse of
     * subscriptionActive; the manager is ready from then on.
     */
    public void initialize() {
        // Once the subscription is active, filtered becomes false and this whole block is skipped
        // on any later call.
        if (GameCatalog.filtered) {
            final AppInfo currentApp = GameCatalog.getSelectedApp();
            // The supporter id is fixed for this category on non-Android platforms; otherwise it
            // is built from the selected app's package suffix.
            if (GlobalContext.platform.getPlatform() != Platform.ANDROID && currentApp.categoryId == 33) {
                if (currentApp.otherId == 27) {
                    supporterPackage = "com.havos.arrowcrossword.supporter";

                } else {
                    supporterPackage = "com.havos.wordgames.supporter";
                }
            } else {
                supporterPackage = "com.havos." + GameCatalog.getSelectedApp().packageSuffix + ".supporter";
            }
            prefs = PreferenceManager.getInstance().getDefaultPrefs();
            // Special editions read the expiry under the "aa." prefix.
            String prefix = currentApp.isSpecialEdition() ? "aa." : "";
            long val = prefs.getLong(prefix + "fx_id", 0);
            long time = System.currentTimeMillis();
            // With no stored expiry (0), the flag keeps its current value; otherwise it is true
            // only while now is before the expiry, e.g. a value written as now plus yearMillis
            // stays active for 366 days.
            if (val > 0) {
                subscriptionActive = (time < val);
            }

            adLoader = GlobalContext.platform.getPurchaseManager();
            // The supporter product must be registered and this listener added before onStart, so
            // that the product states reach onProductState.
            adLoader.addSubscription(supporterPackage);

            adLoader.addListener(this);
            if (subscriptionActive) adLoader.onStart();

            // Small phones use a threshold of 1, so each requestAdWithDelay call in an active flow
            // triggers a request.
            if (GlobalContext.platform.getScreenMetrics().screenType == ScreenMetrics.ScreenType.SMALL_PHONE) {
                threshold = 1;
            }

            // only load if needed
            if (!subscriptionActive || !currentApp.hasAds) {
                // Runs when there is no subscription, or when the app has no ads.
                loadAd();
                if (!currentApp.hasAds) showSpecialOffer();

                // Apps without ads still load them and show the special offer under an active
                // subscription, but skip the restore.
                if (!subscriptionActive) {
                    restoreIfNeeded();
                    loaded = true;
                }
            }
            // Hands the subscription result to every filtered-gated method.
            GameCatalog.filtered = !subscriptionActive;
            ready = true;
        }
    }

    public boolean isInterstitialReady() {
        try {
            // An exception here is reported as ready (true).
            return checkInterstitial();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isRewardedVideoReady() {
        try {
            // An exception is reported as not ready.
            return checkRewarded();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public boolean canPlayVideo() {
        try {
            // Backed by checkBanner; an exception gives false.
            return checkBanner();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    public boolean shouldSkipAd() {
        try {
            // An exception here means skip (true).
            return checkSpecial();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Uses the same counters as addProgress, but with a looser 1800-second cap and threshold (2,
     * or 1 on small phones). Apps without ads never count.
     */
    public void requestAdWithDelay(BaseScreen screen, int seconds) {
        // Counting starts only after this check, so apps without ads leave the counters untouched.
        if (!GameCatalog.getSelectedApp().hasAds) return;

        elapsed += seconds;
        count++;
        // Before any requestAd, active is false, so the first call requests immediately. After a
        // reset with threshold 2, the first call brings count to 1 and does nothing, and the
        // second brings it to 2 and requests.
        if(!active || checkCondition() || elapsed > 1800 || count >= threshold) {
            try {
                requestAd(screen);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public String getSupporterPackage() {
        return supporterPackage;
    }

    /**
     * Whether the supporter subscription is active, which turns the ads off.
     */
    public boolean isSupporter() {
        return subscriptionActive;
    }

    /**
     * Logs that the user opened the fair choice offer of the supporter screen.
     */
    public void recordFairChoiceShown() {
        GlobalContext.platform.getPreferences().trackEvent("supporter", "fair_choice");
    }
}
