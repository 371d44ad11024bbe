package com.ixmeno.tipspro.app.storage;

/**
 * One purchase of credits, as ChestBuyScreen records it and PurchaseChecker keeps it
 * until the server has confirmed it.
 */
public class BillingItem {

    public int remoteid;

    public int creditsAwarded;

    // device serial, sent instead of the token when no one is logged in
    public String deviceToken;

    public String token;

    // the receipt sent to the server
    public String orderId;

    public String purchaseToken;
}
