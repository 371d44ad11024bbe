/*
 * Stand-in for AdMob's rewarded.RewardItem (the ads SDK is not served here); none is ever made.
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
