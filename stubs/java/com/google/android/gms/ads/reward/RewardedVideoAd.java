/*
 * Stand-in for AdMob's (legacy) RewardedVideoAd (the ads SDK is not served here).
 * Here: keeps the listener and the ad unit id asked for; nothing ever loads, so isLoaded() is
 * false, show() does nothing and the listener is never called.
 */
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {

    private RewardedVideoAdListener listener;
    private String adUnitId;
    private AdRequest lastRequest;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        this.adUnitId = adUnitId;
        this.lastRequest = request;
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
