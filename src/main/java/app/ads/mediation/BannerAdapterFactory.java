/*
 * Creates a new AdmobBannerAdapter on each createView call, using the activity and settings given
 * at construction and the caller's listener. Each call therefore adds a new banner to the
 * activity's ad container.
 */
package app.ads.mediation;

import android.app.Activity;

import app.android.resource.ViewFactory;
import app.ui.AdRequest2;
import app.ui.ViewLifecycle;

import java.util.HashMap;

public class BannerAdapterFactory implements ViewFactory {
    HashMap<String, String> settings;
    Activity activity;

    public BannerAdapterFactory(Activity activity, HashMap<String, String> settings) {
        this.activity = activity;
        this.settings = settings;
    }

    @Override
    public ViewLifecycle createView(AdRequest2 listener) {
        return new AdmobBannerAdapter(activity, settings, listener);
    }
}
