// Stand-in for Google Mobile Ads RewardedAd: loads fill only after a test's fillNextLoad, and a shown ad rewards only on a test's earnReward.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private static boolean fillNext;
    private static OnUserEarnedRewardListener playing;

    /** A test's call: the next load gets an ad. */
    public static void fillNextLoad() {
        fillNext = true;
    }

    /** A test's call: the video on show ends with its reward earned. */
    public static void earnReward() {
        OnUserEarnedRewardListener listener = playing;
        playing = null;
        if (listener != null) {
            listener.onUserEarnedReward(new RewardItem() {
            });
        }
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        if (fillNext) {
            fillNext = false;
            callback.onAdLoaded(new RewardedAd());
        } else {
            callback.onAdFailedToLoad(new LoadAdError(LoadAdError.NO_FILL, "No fill."));
        }
    }

    /** Plays the video: the reward, if any, comes from earnReward. */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        playing = listener;
    }
}
