package com.ixmeno.tipspro.app.constants;

/**
 * App-wide constants: the interstitial click step, the rate counter key and the AdMob ad unit ids
 * (same publisher as the app id that IxmenoActivity.initAds passes).
 */
public class Constants {

    /**
     * Counted clicks (AdQueryClickEvent, back presses) between two interstitials.
     */
    public static final int DELTA_TOUCHES_ADS = 4;

    /**
     * Preference key ("prefs245get") of RateWrapper's open counter; IxmenoActivity names the same key.
     */
    public static final String key_rate_count = "fwef542fwef";

    public static String getBanner() {
        return "ca-app-pub-0000000000000000/0000000001";
    }

    public static String getInterstitial() {
        return "ca-app-pub-0000000000000000/0000000002";
    }

    public static String getRewardedVideo() {
        return "ca-app-pub-0000000000000000/0000000003";
    }
}
