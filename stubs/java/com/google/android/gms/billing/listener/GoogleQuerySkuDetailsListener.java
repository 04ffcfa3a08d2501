// Stand-in for the billing wrapper's
// com.google.android.gms.billing.listener.GoogleQuerySkuDetailsListener.
package com.google.android.gms.billing.listener;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface GoogleQuerySkuDetailsListener {
    void onSuccess(List<SkuDetails> skuDetailsList);

    void onFail();
}
