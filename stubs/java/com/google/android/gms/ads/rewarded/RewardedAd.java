/*
 * Stand-in for AdMob's RewardedAd (the ads SDK is not served here).
 * Here: keeps its ad unit id and load callback; nothing ever loads, so isLoaded() is false,
 * show() does nothing and no callback is called (RewardedVideoWrapper's own no-ad path then
 * grants the reward).
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {

    private final String adUnitId;
    private RewardedAdLoadCallback loadCallback;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    public boolean isLoaded() {
        return false;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
    }
}
