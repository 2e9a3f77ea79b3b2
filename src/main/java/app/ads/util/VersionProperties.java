/*
 * Reads the version property from the play-services-ads.properties resource and caches it in a
 * static field for later calls. If the resource is missing, getResourceAsStream returns null and
 * load throws, so 0 is cached and returned from then on. The stream is closed in every case.
 */
package app.ads.util;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the ad SDK version from the play-services-ads properties file.
 */
public class VersionProperties {
    private static String cachedVersion;

    public static String getVersion(Context context) {
        if (cachedVersion != null) {
            return cachedVersion;
        }

        InputStream inputStream = null;
        try {
            inputStream = context.getClass().getClassLoader().getResourceAsStream("play-services-ads.properties");
            Properties properties = new Properties();
            properties.load(inputStream);
            // If the file has no version key this stays null, so the next call reads the file
            // again.
            cachedVersion = properties.getProperty("version");
        } catch (Exception ignored) {
            cachedVersion = "0";
        } finally {
            closeQuietly(inputStream);
        }

        return cachedVersion;
    }

    private static void closeQuietly(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception ignored) {
            }
        }
    }
}
