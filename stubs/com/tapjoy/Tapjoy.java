// Stand-in for the Tapjoy SDK entry point: it never connects, so no placement has content.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;

public class Tapjoy {
    private static boolean debugEnabled;
    private static String userId;

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void connect(Context context, String sdkKey, TapjoyConnectFlag flags, TJConnectListener listener) {
        listener.onConnectFailure();
    }

    public static boolean isConnected() {
        return false;
    }

    public static void onActivityStart(Activity activity) {
    }

    public static void onActivityStop(Activity activity) {
    }

    public static void setUserID(String id) {
        userId = id;
    }
}
