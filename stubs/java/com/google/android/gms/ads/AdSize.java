/*
 * Stand-in for AdMob's AdSize (the ads SDK is not served here): the 320x50 dp banner the app asks for.
 */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
