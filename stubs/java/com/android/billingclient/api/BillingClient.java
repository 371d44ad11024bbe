/*
 * Stand-in for Play Billing 3.x's BillingClient (no Play Store here): answers details for the ids
 * asked and every purchase flow unpaid; only a test may report a purchase to the app's listener.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    /** Response codes, as in the real API. */
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    /** Product types, as in the real API. */
    public interface SkuType {
        String INAPP = "inapp";
    }

    /** The price text every product is given here: there is no store to price them. */
    static final String PRICE_TEXT = "\u20ac0.99";

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        mainHandler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skusList) {
            try {
                details.add(new SkuDetails(new JSONObject()
                        .put("productId", sku)
                        .put("price", PRICE_TEXT)
                        .toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), details));
    }

    /** The flow "opens" and the user leaves it unpaid: USER_CANCELED, no purchase. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (listener != null) {
            mainHandler.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        }
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        mainHandler.post(() -> responseListener.onConsumeResponse(result(BillingResponseCode.OK), params.purchaseToken));
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    public static class Builder {

        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Pending purchases never happen here; kept for the call. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
