package adformats;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.g_2;

import admodel.AdLoadListener;

/**
 * A rewarded ad for one placement, loaded through Google Mobile Ads.
 */
public class RewardedAd {
    private final Context context;
    private final admodel.AdRequest request;
    private com.google.android.gms.ads.rewarded.RewardedAd ad;

    public RewardedAd(Context context, String config, admodel.AdRequest request, d_2 errorHandler, g_2 listener) {
        this.context = context;
        this.request = request;
    }

    /**
     * Tells the listener only when an ad has loaded; a failed load leaves no ad.
     */
    public void load(AdLoadListener listener) {
        com.google.android.gms.ads.rewarded.RewardedAd.load(context, request.getPlacementId(), new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(com.google.android.gms.ads.rewarded.RewardedAd loaded) {
                ad = loaded;
                listener.onAdLoaded();
            }
        });
    }
}
