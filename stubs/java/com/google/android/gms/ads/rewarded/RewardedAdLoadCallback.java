/*
 * Stand-in for AdMob's RewardedAdLoadCallback (the ads SDK is not served here); never called.
 */
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdLoadCallback {

    public void onRewardedAdLoaded() {
    }

    public void onRewardedAdFailedToLoad(int errorCode) {
    }
}
