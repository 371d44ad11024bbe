/*
 * Stand-in for AdMob's (legacy) reward.RewardItem (the ads SDK is not served here); none is ever made.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
