/*
 * Starts the Google Mobile Ads SDK for the stored activity when initialize is called. The
 * completion status goes to handleInitStatus, which ignores it, and the settings map is kept but
 * never read here.
 */
package app.ads.mediation;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;

import java.util.HashMap;

import app.android.resource.Initializer;

public class AdmobInitializer implements Initializer {
    Activity activity;
    HashMap<String, String> settings;

    public AdmobInitializer(Activity activity, HashMap<String, String> settings) {
        this.activity = activity;
        this.settings = settings;
    }

    private static void handleInitStatus(InitializationStatus status) {
    }

    @Override
    public void initialize() {
        MobileAds.initialize(activity, status -> handleInitStatus(status));
    }
}
