/*
 * Starts the Ogury SDK without blocking the caller. initAsync builds the configuration on a new
 * thread, then posts Ogury.start to the main looper and calls onSuccess there once start returns.
 * The configuration holds the asset key plus monitoring entries: a fixed adapter version, the
 * play-services-ads version from VersionProperties, and the package name of adFormat's class under
 * a key built from adapterName. If building the configuration throws, the thread ends and
 * onSuccess is never called.
 */
package app.ads.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ogury.sdk.Ogury;
import com.ogury.sdk.OguryConfiguration;

/**
 * Handles async configuration/start of the Ogury SDK.
 */
public class OguryInitializer {
    private static void buildConfiguration(Context context, String assetKey, String adapterName, Object adFormat, SuccessCallback onSuccess) {
        OguryConfiguration config = new OguryConfiguration.Builder(context, assetKey)
                .putMonitoringInfo("admob_ce_version", "5.4.1")
                .putMonitoringInfo("admob_mediation_version", VersionProperties.getVersion(context))
                .putMonitoringInfo("admob_" + adapterName + "_package_adapter", getPackageName(adFormat))
                .build();

        postStart(onSuccess, config);
    }

    private static void startOgury(OguryConfiguration config, SuccessCallback onSuccess) {
        Ogury.start(config);
        onSuccess.onSuccess();
    }

    public static void initAsync(Object adFormat, String adapterName, Context context, String assetKey, SuccessCallback onSuccess) {
        // The configuration is built off the calling thread because VersionProperties may have to
        // read a resource file first.
        new Thread(() -> OguryInitializer.buildConfiguration(context, assetKey, adapterName, adFormat, onSuccess)).start();
    }

    private static String getPackageName(Object target) {
        try {
            // Any exception here, including a null target or a class without a package, produces
            // unknown.
            return target.getClass().getPackage().getName();
        } catch (Exception e) {
            return "unknown";
        }
    }

    private static void postStart(SuccessCallback onSuccess, OguryConfiguration config) {
        new Handler(Looper.getMainLooper()).post(() -> startOgury(config, onSuccess));
    }
}
