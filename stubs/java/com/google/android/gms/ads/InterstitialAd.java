/*
 * Stand-in for AdMob's InterstitialAd (the ads SDK is not served here).
 * Here: keeps its ad unit id, listener and last request; nothing ever loads, so isLoaded() is
 * always false, show() does nothing and no listener callback is sent (an onAdFailedToLoad would
 * make IxmenoActivity ask again at once, forever).
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;
    private AdRequest lastRequest;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        lastRequest = request;
    }

    public boolean isLoaded() {
        return false;
    }

    /** Nothing is loaded, so there is nothing to show. */
    public void show() {
    }
}
