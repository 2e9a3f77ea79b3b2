package app.ads.util;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extracts the API key and ad unit id from a JSON payload.
 */
public class AdConfig {
    /**
     * Null when the payload could not be parsed. Both getters then return an empty string.
     */
    private JSONObject config;

    public AdConfig(String jsonPayload) {
        config = parseConfig(jsonPayload);
    }

    /**
     * Reads the ad unit/placement id defined in the incoming payload.
     *
     * @return ad unit id or empty string when nothing was provided.
     */
    private String readAdUnitId(JSONObject json) {
        if (json == null) {
            return "";
        }

        // adUnitId takes precedence over unitId when both are present.
        try {
            if (json.has("adUnitId")) {
                return config.getString("adUnitId");
            }

            if (json.has("unitId")) {
                return config.getString("unitId");
            }
        } catch (JSONException ex) {
            Log.e("OGURY_CUSTOM_EVENTS", Log.getStackTraceString(ex));
        }

        return "";
    }

    /**
     * Reads whichever asset key is present in the payload.
     *
     * @return asset key or empty string.
     */
    private String readApiKey(JSONObject json) {
        if (json == null) {
            return "";
        }

        // assetKey takes precedence over apiKey. If reading assetKey fails, this returns empty
        // without trying apiKey.
        if (json.has("assetKey")) {
            try {
                return json.getString("assetKey");
            } catch (JSONException ex) {
                Log.e("OGURY_CUSTOM_EVENTS", Log.getStackTraceString(ex));
                return "";
            }
        }

        if (json.has("apiKey")) {
            try {
                return json.getString("apiKey");
            } catch (JSONException ex) {
                Log.e("OGURY_CUSTOM_EVENTS", Log.getStackTraceString(ex));
            }
        }

        return "";
    }

    private JSONObject parseConfig(String rawConfig) {
        try {
            // Any exception while parsing yields null, so the constructor never throws.
            return new JSONObject(rawConfig);
        } catch (Exception ignored) {
            return null;
        }
    }

    public String getAdUnitId() {
        return readAdUnitId(config);
    }

    public String getApiKey() {
        return readApiKey(config);
    }
}
