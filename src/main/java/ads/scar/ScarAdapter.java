/*
 * Builds an interstitial or rewarded ad for a request, with a config looked up by placement id in
 * this adapter's own ConfigStore, and starts its load inside a Runnable handed to j_2.a. Only a
 * successful load puts the ad into the inherited b, keyed by the request's placement id. The same
 * ConfigStore instance is also given to the SignalCollector that the constructor stores in a.
 */
package ads.scar;

import android.content.Context;

import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.f_2;
import com.unity3d.scar.adapter.common.g_2;
import com.unity3d.scar.adapter.common.i_2;
import com.unity3d.scar.adapter.common.j_2;

import admodel.AdLoadListener;
import admodel.AdRequest;

import adformats.InterstitialAd;
import adformats.RewardedAd;

import signals.ConfigStore;
import signals.SignalCollector;

/**
 * Unity Scar adapter responsible for delegating ad load requests to the appropriate Scar ad
 * requestors.
 */
public class ScarAdapter extends i_2 {

    /**
     * One store per adapter instance, used both for ad configs here and by the SignalCollector
     * built in the constructor.
     */
    private ConfigStore configStore = new ConfigStore();

    public ScarAdapter(d_2 config) {
        super(config);
        // configStore is already set at this point, because field initializers run right after
        // super(config) returns.
        a = new SignalCollector(configStore);
    }

    @Override
    public void b(final Context context, final AdRequest request, final f_2 listener) {
        // The ad object is built on the calling thread; only its load call is deferred through
        // j_2.a.
        final InterstitialAd ad =
                new InterstitialAd(
                        context,
                        configStore.getConfig(request.getPlacementId()),
                        request,
                        d,
                        listener);

        j_2.a(
                new Runnable() {
                    @Override
                    public void run() {
                        ad.load(
                                new AdLoadListener() {
                                    @Override
                                    public void onAdLoaded() {
                                        // Only the success callback writes to b, so this method
                                        // stores nothing for a load that never reports onAdLoaded.
                                        b.put(request.getPlacementId(), ad);
                                    }
                                });
                    }
                });
    }

    @Override
    public void c(
            final Context context, final AdRequest request, final g_2 listener) {
        // Same flow as the interstitial path, with a RewardedAd and the rewarded listener type.
        final RewardedAd ad =
                new RewardedAd(
                        context,
                        configStore.getConfig(request.getPlacementId()),
                        request,
                        d,
                        listener);

        j_2.a(
                new Runnable() {
                    @Override
                    public void run() {
                        ad.load(
                                new AdLoadListener() {
                                    @Override
                                    public void onAdLoaded() {
                                        b.put(request.getPlacementId(), ad);
                                    }
                                });
                    }
                });
    }
}
