/*
 * Implements activity callbacks in which only onPause does any work: it sets the Facebook Audience
 * Network data processing options to an empty array. isReady always reports false and isBusy
 * always reports true.
 */
package app.ads.mediation;

import android.app.Activity;

import com.facebook.ads.AdSettings;

import app.android.resource.ActivityCallbacks;

public class FacebookSettingsAdapter implements ActivityCallbacks {
    private Activity activity;

    public FacebookSettingsAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {
        AdSettings.setDataProcessingOptions(new String[] {});
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public void onDestroy() {

    }
}
