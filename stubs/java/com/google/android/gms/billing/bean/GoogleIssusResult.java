// Stand-in for the billing wrapper's com.google.android.gms.billing.bean.GoogleIssusResult:
// a purchase left undelivered by an earlier run, found when billing starts.
package com.google.android.gms.billing.bean;

import com.android.billingclient.api.Purchase;

public class GoogleIssusResult {
    private final Purchase purchase;

    public GoogleIssusResult(Purchase purchase) {
        this.purchase = purchase;
    }

    public Purchase getPurchase() {
        return purchase;
    }
}
