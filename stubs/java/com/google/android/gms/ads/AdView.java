/*
 * Stand-in for AdMob's AdView (the ads SDK is not served here).
 * Here: an empty view that keeps its size, ad unit id, listener and last request. There is no ad
 * server, so loadAd loads nothing and no listener callback is ever sent.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private AdRequest lastRequest;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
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

    /** Keeps the request; nothing loads and no callback follows. */
    public void loadAd(AdRequest request) {
        lastRequest = request;
    }

    public void destroy() {
        adListener = null;
        lastRequest = null;
    }
}
