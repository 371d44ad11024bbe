/*
 * Stand-in for AdMob's RewardedAdLoadCallback (the ads SDK is not served here).
 * Here: the load callbacks; with no ad server the stand-in calls neither.
 */
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {

    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
