/*
 * Wraps the Tapjoy SDK around a single placement named InsufficientCurrency. connect starts the
 * SDK with the SDK key from settings. Content is first requested once both a connection and a user
 * id exist, and setUserId and onConnectSuccess may arrive in either order, since whichever comes
 * second makes the request. showPlacement shows available content and immediately requests the
 * next, so only the latest placement is held. startSession and stopSession forward activity start
 * and stop.
 */
package app.ads.mediation;

import android.app.Activity;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;
import com.tapjoy.TapjoyConnectFlag;

import java.util.HashMap;

import app.catalog.GameCatalog;
import app.screen.BaseScreen;

public class TapjoyAdapter implements TJConnectListener {
    Activity activity;
    /**
     * The most recently requested placement; each request replaces it.
     */
    TJPlacement placement;
    String sdkKey;
    /**
     * The last id passed to setUserId; while it is null, showPlacement returns false and
     * onConnectSuccess requests nothing.
     */
    String userId;

    /**
     * Only the content-ready event is logged; every other placement event is ignored.
     */
    private class TapjoyPlacementListener implements TJPlacementListener {
        @Override
        public void onRequestSuccess(TJPlacement tjPlacement) {
        }

        @Override
        public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest request, String value, int amount) {
        }

        @Override
        public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
        }

        @Override
        public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {
        }

        @Override
        public void onContentReady(TJPlacement tjPlacement) {
            System.out.println("Tapjoy content ready");
        }

        @Override
        public void onContentShow(TJPlacement tjPlacement) {
        }

        @Override
        public void onContentDismiss(TJPlacement tjPlacement) {
        }

        @Override
        public void onClick(TJPlacement tjPlacement) {

        }
    }

    public TapjoyAdapter(Activity activity, HashMap<String, String> settings) {
        this.activity = activity;
        this.sdkKey = settings.get("Tapjoy_SDK_Key");
    }

    private void requestPlacement() {
        TapjoyPlacementListener listener = new TapjoyPlacementListener();
        placement = new TJPlacement(activity, "InsufficientCurrency", listener);
        placement.requestContent();
    }

    public void connect() {
        // SDK debug output is enabled only when GameCatalog.isInitialized is true.
        if (GameCatalog.isInitialized) {
            Tapjoy.setDebugEnabled(true);
        }
        Tapjoy.connect(activity.getApplicationContext(), sdkKey, TapjoyConnectFlag.CONNECT_FLAG_DEFAULTS, this);
    }

    public void startSession() {
        Tapjoy.onActivityStart(activity);
    }

    public void stopSession() {
        Tapjoy.onActivityStop(activity);
    }

    public void setUserId(String userId) {
        Tapjoy.setUserID(userId);
        if (Tapjoy.isConnected() && placement == null) {
            // A repeated call with the same id does not request content again, even while
            // placement is still null.
            if (this.userId == null || !this.userId.equals(userId)) {
                requestPlacement();
            }
        }
        // Stored after the comparison so the check above sees the previous id.
        this.userId = userId;
    }

    /**
     * The screen and name arguments are not used; the method returns true only when content was
     * actually shown.
     */
    public boolean showPlacement(BaseScreen context, String name) {
        if (Tapjoy.isConnected() && userId != null && placement != null && placement.isContentAvailable()) {
            placement.showContent();
            requestPlacement();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onConnectSuccess() {
        if (this.userId != null) {
            requestPlacement();
        }
    }

    @Override
    public void onConnectFailure() {
        System.out.println("Failed to connect to Tapjoy");
    }
}
