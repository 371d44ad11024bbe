/*
 * Stand-in for AdMob's InterstitialAd (the ads SDK is not served here): keeps its last request; nothing
 * loads and no callback is sent (an onAdFailedToLoad would make IxmenoActivity ask again at once, forever).
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdRequest lastRequest;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest request) {
        lastRequest = request;
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
