// Stand-in for Ogury's OguryConfiguration: the asset key and monitoring values.
package com.ogury.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the asset key and monitoring values, ignoring the Context; nothing reads them back.
 */
public class OguryConfiguration {
    private final String assetKey;
    private final Map<String, String> monitoringInfo;

    private OguryConfiguration(String assetKey, Map<String, String> monitoringInfo) {
        this.assetKey = assetKey;
        this.monitoringInfo = monitoringInfo;
    }

    public static class Builder {
        private final String assetKey;
        private final Map<String, String> monitoringInfo = new HashMap<>();

        public Builder(Context context, String assetKey) {
            this.assetKey = assetKey;
        }

        public Builder putMonitoringInfo(String key, String value) {
            monitoringInfo.put(key, value);
            return this;
        }

        public OguryConfiguration build() {
            return new OguryConfiguration(assetKey, monitoringInfo);
        }
    }
}
