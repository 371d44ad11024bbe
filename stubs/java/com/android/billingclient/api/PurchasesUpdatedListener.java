/*
 * Stand-in for Play Billing 3.x's PurchasesUpdatedListener (not served here).
 * Here: the answer to a purchase flow; the stand-in client only ever answers USER_CANCELED with no
 * purchase. A test may call the app's listener itself with OK and a Purchase it builds.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
