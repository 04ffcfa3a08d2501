// Stand-in for Play Billing's com.android.billingclient.api.SkuDetails: a product's details JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject parsed;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.parsed = new JSONObject(jsonSkuDetails);
    }

    public String getPriceCurrencyCode() {
        // A missing currency code gives null here, not Play Billing's empty string.
        return parsed.optString("price_currency_code", null);
    }
}
