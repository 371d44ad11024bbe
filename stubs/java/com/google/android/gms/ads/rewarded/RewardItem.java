/*
 * Stand-in for AdMob's rewarded.RewardItem (the ads SDK is not served here).
 * Here: only the type of the reward a rewarded ad would hand over; no ad plays, so none is made.
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
