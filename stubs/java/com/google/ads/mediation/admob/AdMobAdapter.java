/*
 * Stand-in for AdMob's AdMobAdapter (the ads SDK is not served here): only the class the app names.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
