/*
 * Tracks one presentation of one ad for one session id and reports shown, closed or showFailed to
 * the script, each on the UI thread. Dismissal and show failure call finishShow with this ad, so
 * the bridge accepts the next show; being shown does not clear it.
 */
package com.cocos.game;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.json.JSONObject;

class AdsShowCallback extends FullScreenContentCallback {
    final AdsBridge bridge;
    final String sessionId;
    /**
     * Kept so that finishShow clears presenting only when it is still this ad.
     */
    final RewardedAd rewardedAd;

    AdsShowCallback(AdsBridge bridge, String sessionId, RewardedAd rewardedAd) {
        this.bridge = bridge;
        this.sessionId = sessionId;
        this.rewardedAd = rewardedAd;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        bridge.onUiThread(() -> {
            // Clears presenting before reporting, so a show requested in reply to "closed" is not
            // refused.
            bridge.finishShow(rewardedAd);
            JSONObject report = AdsBridge.event("closed");
            AdsBridge.put(report, "sessionId", this.sessionId);
            AdsBridge.emit(report);
        });
    }

    @Override
    public void onAdFailedToShowFullScreenContent(final AdError error) {
        bridge.onUiThread(() -> {
            bridge.finishShow(rewardedAd);
            AdsBridge.emit(AdsBridge.failure("showFailed", this.sessionId, error.getCode(), error.getMessage()));
        });
    }

    @Override
    public void onAdShowedFullScreenContent() {
        bridge.onUiThread(() -> {
            JSONObject report = AdsBridge.event("shown");
            AdsBridge.put(report, "sessionId", this.sessionId);
            AdsBridge.emit(report);
        });
    }
}
