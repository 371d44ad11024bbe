/*
 * Stand-in for the Google consent SDK's ConsentStatus (the consent library is not served here).
 * Here: the two answers the app stores as its "npa" (non-personalized ads) setting.
 */
package com.google.ads.consent;

public enum ConsentStatus {
    PERSONALIZED,
    NON_PERSONALIZED
}
