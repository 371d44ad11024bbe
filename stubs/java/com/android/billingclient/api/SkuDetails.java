/*
 * Stand-in for Play Billing 3.x's SkuDetails (not served here).
 * Here: a product read from its JSON ("productId", "price"), made from the JSON as in the real API.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final JSONObject json;

    public SkuDetails(String originalJson) throws JSONException {
        this.json = new JSONObject(originalJson);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getPrice() {
        return json.optString("price");
    }
}
