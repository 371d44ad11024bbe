/*
 * Stand-in for AdMob's (legacy) reward.RewardItem (the ads SDK is not served here).
 * Here: only the type of the reward a rewarded video would hand over; no video plays, so none is made.
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
