/*
 * Stand-in for the Google consent SDK's ConsentForm (not served here): the form is a page of Google's,
 * so load() loads nothing, no callback follows and show() has nothing to show.
 */
package com.google.ads.consent;

import android.content.Context;

import java.net.URL;

public class ConsentForm {

    private ConsentForm() {
    }

    public void load() {
    }

    public void show() {
    }

    public static class Builder {

        public Builder(Context context, URL privacyUrl) {
        }

        public Builder withListener(ConsentFormListener listener) {
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm();
        }
    }
}
