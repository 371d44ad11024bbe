/*
 * Stand-in for AdMob's MobileAds (the ads SDK is not served here).
 * Here: initialize() records the app id; getRewardedVideoAdInstance() gives a rewarded video ad
 * stand-in that never loads.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    private static String appId;

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new RewardedVideoAd();
    }
}
