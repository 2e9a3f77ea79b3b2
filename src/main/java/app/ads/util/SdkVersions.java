/*
 * Turns dotted version strings into VersionInfo objects for the Ogury SDK and for this adapter.
 * Any failure while reading or parsing, such as fewer than three parts or a part that is not a
 * number, yields 1.0.0 for the SDK and 0.0.0 for the adapter.
 */
package app.ads.util;

import com.google.android.gms.ads.mediation.VersionInfo;

import io.presage.common.PresageSdk;

/**
 * Parses the SDK and adapter versions.
 */
public class SdkVersions {
    private static VersionInfo parseVersion(String value) {
        String[] parts = value.split("\\.");
        int major = Integer.parseInt(parts[0]);
        int minor = Integer.parseInt(parts[1]);
        int patch = Integer.parseInt(parts[2]);
        return new VersionInfo(major, minor, patch);
    }

    public static VersionInfo getSdkVersion() {
        try {
            String adsSdkVersion = PresageSdk.getAdsSdkVersion();
            String withoutSuffix = stripSuffix(adsSdkVersion);
            return parseVersion(withoutSuffix);
        } catch (Exception ignored) {
            return new VersionInfo(1, 0, 0);
        }
    }

    public static VersionInfo getAdapterVersion() {
        try {
            String versionName = "5.4.1";
            return parseVersion(versionName);
        } catch (Exception ignored) {
            return new VersionInfo(0, 0, 0);
        }
    }

    /**
     * Keeps the text before the first hyphen, e.g. 5.6.2-rc-1 becomes 5.6.2.
     */
    private static String stripSuffix(String rawVersion) {
        if (rawVersion.contains("-")) {
            String[] parts = rawVersion.split("-");
            return parts[0];
        }
        return rawVersion;
    }
}
