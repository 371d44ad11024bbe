/*
 * Stand-in for Play Billing 3.x's ConsumeResponseListener (not served here).
 * Here: the answer to consumeAsync, with the consumed purchase token.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
