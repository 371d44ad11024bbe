/*
 * Stand-in for the Google consent SDK's ConsentFormListener (the consent library is not served here).
 * Here: the form's callbacks; the stand-in form never loads, so none is called.
 */
package com.google.ads.consent;

public abstract class ConsentFormListener {

    public void onConsentFormLoaded() {
    }

    public void onConsentFormOpened() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void onConsentFormError(String errorDescription) {
    }
}
