/*
 * Passes a non-empty campaign_id value from a bundle to a method loadCampaignId(Object, String) on
 * the class packageName plus .utils.CampaignIdLoader, located by reflection. Nothing happens
 * unless packageName contains ogury and the bundle has the key. Any reflection failure is logged
 * and swallowed.
 */
package app.ads.util;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Forwards campaign id from the incoming bundle to Ogury's loader.
 */
public class CampaignIdForwarder {
    public static void forwardCampaignId(Object adFormat, Bundle bundle, String packageName) {
        if (!packageName.contains("ogury")) {
            return;
        }
        if (bundle != null && bundle.containsKey("campaign_id")) {
            String campaignId = bundle.getString("campaign_id");
            if (!TextUtils.isEmpty(campaignId)) {
                loadCampaignId(adFormat, campaignId, packageName);
            }
        }
    }

    private static void loadCampaignId(Object adFormat, String campaignId, String packageName) {
        try {
            Class<?> loaderClass = Class.forName(packageName + ".utils.CampaignIdLoader");
            Method loader = loaderClass.getDeclaredMethod("loadCampaignId", Object.class, String.class);
            // Allows the call to reach the method even when it is not public.
            loader.setAccessible(true);
            loader.invoke(loaderClass, adFormat, campaignId);
        } catch (Exception e) {
            Log.e("error", "error", e);
        }
    }
}
