/*
 * Shows an anchored adaptive AdMob banner inside the activity's ad container and keeps one AdView
 * per orientation. The constructor creates and loads a banner for the current orientation. moveTo
 * checks whether the orientation has changed; if so, it hides the current banner, creates the
 * other orientation's banner the first time it is needed, and switches currentBanner. It then
 * schedules a task that reapplies the visibility last passed to setVisible. The unit id is read
 * from settings by orientation, or is a fixed literal when GameCatalog.isInitialized is true.
 */
package app.ads.mediation;

import app.catalog.GameCatalog;
import app.core.GlobalContext;
import app.core.RetryCallback;
import app.graphics.Canvas2;
import app.res.ViewIds;
import app.ui.AdRequest2;
import app.ui.ViewLifecycle;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.havos.androidutil.activity.MainActivity;

import java.util.HashMap;

public class AdmobBannerAdapter implements ViewLifecycle {
    Activity activity;
    AdRequest2 listener;
    HashMap<String, String> settings;
    private LinearLayout container;
    private AdView landscapeBanner;
    /**
     * The banner that visibility changes act on; after construction it is always the same object
     * as portraitBanner or landscapeBanner.
     */
    private AdView currentBanner;
    /**
     * The last value given to setVisible, kept so ReloadBannerTask can apply it to the banner
     * selected after a rotation.
     */
    boolean visible;
    /**
     * The orientation the adapter last set up; moveTo compares it with the activity's current
     * orientation to detect a rotation.
     */
    private boolean portrait;
    private AdView portraitBanner;

    public AdmobBannerAdapter(Activity activity, HashMap<String, String> settings, AdRequest2 listener) {
        this.activity = activity;
        this.settings = settings;
        this.listener = listener;
        // The layout must already contain the adContainer view, because createBanner adds a view
        // to it straight away.
        container = activity.findViewById(ViewIds.adContainer);
        portrait = isPortrait();
        createBanner(portrait);
    }

    @Override
    public void attach(Canvas2 canvas) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Scheduled by moveTo after a switch; it applies the stored visible flag to whichever banner
     * is current when it runs, so the new banner shows only if setVisible(true) was the last call.
     */
    private class ReloadBannerTask implements RetryCallback {
        @Override
        public void onTick() {
            setBannerVisible(visible);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
        setBannerVisible(visible);
    }

    /**
     * The banner is stored in its orientation field before loadBanner runs, because getAdSize
     * picks portrait or landscape sizing by comparing currentBanner with portraitBanner.
     */
    private void createBanner(boolean portrait) {
        currentBanner = new AdView(activity);
        container.addView(currentBanner);

        final String unitId;
        if (GameCatalog.isInitialized) {
            unitId = "ca-app-pub-3940256099942544/6300978111";  // admob sample
        } else {
            unitId = portrait ? settings.get("Banner_Portrait_Ad_Unit") : settings.get("Banner_Landscape_Ad_Unit");
        }
        currentBanner.setAdUnitId(unitId);
        System.out.printf("Acme Ads: Using %s banner ad unit:%s\n", portrait ? "portrait" : "landscape", unitId);
        if (portrait) {
            portraitBanner = currentBanner;
        } else {
            landscapeBanner = currentBanner;
        }

        loadBanner();
    }

    /**
     * Converts the screen width from pixels to dp and truncates it, e.g. 1080 px at density 2.75
     * gives 392. The anchored size is portrait only when currentBanner is the stored portrait
     * banner.
     */
    private AdSize getAdSize() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        float widthPixels = displayMetrics.widthPixels;
        float density = displayMetrics.density;
        int adWidth = (int) (widthPixels / density);
        System.out.println("adWidth is: "+adWidth);
        if (currentBanner == portraitBanner) {
            return AdSize
                    .getPortraitAnchoredAdaptiveBannerAdSize(activity, adWidth);
        } else {
            return AdSize.getLandscapeAnchoredAdaptiveBannerAdSize(activity, adWidth);
        }
    }

    /**
     * The activity must be a MainActivity; any other Activity makes this cast throw
     * ClassCastException.
     */
    private boolean isPortrait() {
        MainActivity mainActivity = (MainActivity) activity;
        return mainActivity.isPortrait();
    }

    @Override
    public void resizeTo(int width, int height) {
    }

    /**
     * dx and dy are ignored; each call only triggers an orientation check, and nothing happens
     * while the orientation is unchanged.
     */
    @Override
    public void moveTo(int dx, int dy) {
        boolean isPortrait = isPortrait();
        if (isPortrait != portrait) {
            setBannerVisible(false);
            // && binds tighter than ||, so a banner is created only when the new orientation has
            // no banner yet; later rotations reuse the stored one.
            if (isPortrait && portraitBanner == null || !isPortrait && landscapeBanner == null) {
                createBanner(isPortrait);
            }
            currentBanner = isPortrait ? portraitBanner : landscapeBanner;
            GlobalContext.platform.scheduleTask(new ReloadBannerTask(), 10, true);
            // Updated last, so a repeated moveTo in the same orientation does nothing.
            portrait = isPortrait;
        }
    }

    private void setBannerVisible(boolean visible) {
        if (currentBanner != null) {
            currentBanner.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int getHeight() {
        return 0;
    }

    /**
     * The size is set on the AdView before loadAd, since an ad request needs a size to be set.
     */
    private void loadBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        currentBanner.setAdSize(adSize);
        currentBanner.loadAd(adRequest);
    }
}
