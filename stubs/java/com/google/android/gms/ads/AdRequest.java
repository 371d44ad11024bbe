/*
 * Stand-in for AdMob's AdRequest (the ads SDK is not served here); there is no ad server, nothing is sent.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        /** The app's "npa" extras; nothing reads them here. */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
