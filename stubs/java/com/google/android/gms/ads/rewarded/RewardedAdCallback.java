/*
 * Stand-in for AdMob's RewardedAdCallback (the ads SDK is not served here).
 * Here: the callbacks of a shown rewarded ad; the stand-in never shows one, so none is called.
 */
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {

    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public abstract void onUserEarnedReward(RewardItem reward);

    public void onRewardedAdFailedToShow(int errorCode) {
    }
}
