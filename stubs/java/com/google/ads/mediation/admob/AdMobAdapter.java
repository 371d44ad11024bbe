/*
 * Stand-in for AdMob's AdMobAdapter (the ads SDK is not served here).
 * Here: only the class the app names as the key of its "npa" network extras in an AdRequest.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
