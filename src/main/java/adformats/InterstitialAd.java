package adformats;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.f_2;

import admodel.AdLoadListener;

/**
 * An interstitial ad for one placement, loaded through Google Mobile Ads.
 */
public class InterstitialAd {
    private final Context context;
    private final admodel.AdRequest request;
    private com.google.android.gms.ads.interstitial.InterstitialAd ad;

    public InterstitialAd(Context context, String config, admodel.AdRequest request, d_2 errorHandler, f_2 listener) {
        this.context = context;
        this.request = request;
    }

    /**
     * Tells the listener only when an ad has loaded; a failed load leaves no ad.
     */
    public void load(AdLoadListener listener) {
        com.google.android.gms.ads.interstitial.InterstitialAd.load(context, request.getPlacementId(), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd loaded) {
                ad = loaded;
                listener.onAdLoaded();
            }
        });
    }
}
