// Stand-in for the billing wrapper's com.google.android.gms.billing.listener.GoogleBillingListener.
package com.google.android.gms.billing.listener;

import com.google.android.gms.billing.bean.GoogleBillingResult;

public interface GoogleBillingListener {
    void onSuccess(GoogleBillingResult result);

    void onFailed(GoogleBillingResult result);
}
