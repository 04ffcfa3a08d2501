// Stand-in for the billing wrapper's com.google.android.gms.billing.bean.GoogleBillingResult:
// a Play Billing response code and the purchases it delivered.
package com.google.android.gms.billing.bean;

import com.android.billingclient.api.Purchase;

import java.util.List;

public class GoogleBillingResult {
    private final int responseCode;
    private final List<Purchase> purchases;

    public GoogleBillingResult(int responseCode, List<Purchase> purchases) {
        this.responseCode = responseCode;
        this.purchases = purchases;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public List<Purchase> getPurchases() {
        return purchases;
    }
}
