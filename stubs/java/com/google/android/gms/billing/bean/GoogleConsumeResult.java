// Stand-in for the billing wrapper's com.google.android.gms.billing.bean.GoogleConsumeResult:
// the purchase a consume call was about.
package com.google.android.gms.billing.bean;

import com.android.billingclient.api.Purchase;

public class GoogleConsumeResult {
    private final Purchase purchase;

    public GoogleConsumeResult(Purchase purchase) {
        this.purchase = purchase;
    }

    public Purchase getPurchase() {
        return purchase;
    }
}
