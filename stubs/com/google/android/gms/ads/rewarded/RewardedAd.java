// Stand-in for Google Mobile Ads' RewardedAd, which is not on Maven Central: there is no ad service here.
// Every load gives an ad and every show plays it through, unless a test set an error for the next one.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public final class RewardedAd {
    /** The answer to the next load instead of an ad; set by a test. */
    public static LoadAdError nextLoadError;
    /** The answer to the next show instead of the ad; set by a test. */
    public static AdError nextShowError;

    private FullScreenContentCallback callback = new FullScreenContentCallback() { };

    private RewardedAd() {
    }

    /** Answers on the main looper with a loaded ad, or with the error set for this load. */
    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        final LoadAdError error = nextLoadError;
        nextLoadError = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                callback.onAdFailedToLoad(error);
            } else {
                callback.onAdLoaded(new RewardedAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Reports on the main looper: shown, the reward, then dismissed; or the error set for this show. */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        final AdError error = nextShowError;
        nextShowError = null;
        final FullScreenContentCallback callback = this.callback;
        Handler main = new Handler(Looper.getMainLooper());
        if (error != null) {
            main.post(() -> callback.onAdFailedToShowFullScreenContent(error));
            return;
        }
        main.post(callback::onAdShowedFullScreenContent);
        main.post(() -> listener.onUserEarnedReward(new RewardItem("coins", 10)));
        main.post(callback::onAdDismissedFullScreenContent);
    }
}
