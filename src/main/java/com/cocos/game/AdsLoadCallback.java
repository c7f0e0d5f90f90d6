/*
 * Receives the result of the RewardedAd.load call made in AdsBridge.load and applies it on the UI
 * thread. Both outcomes clear the bridge's loading flag: success stores the ad and emits "loaded",
 * and failure emits loadFailed with the SDK's code and message.
 */
package com.cocos.game;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

class AdsLoadCallback extends RewardedAdLoadCallback {
    final AdsBridge bridge;

    AdsLoadCallback(AdsBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onAdLoaded(final RewardedAd ad) {
        // Storing the ad here is what lets a later show succeed.
        bridge.onUiThread(() -> {
            bridge.loading = false;
            bridge.ad = ad;
            AdsBridge.emit(AdsBridge.event("loaded"));
        });
    }

    @Override
    public void onAdFailedToLoad(final LoadAdError error) {
        bridge.onUiThread(() -> {
            bridge.loading = false;
            AdsBridge.emit(AdsBridge.failure("loadFailed", null, error.getCode(), error.getMessage()));
        });
    }
}
