// Stand-in for the billing wrapper's com.google.android.gms.billing.listener.GoogleIssusListener:
// told of each earlier purchase that billing finds (and consumes) when it starts.
package com.google.android.gms.billing.listener;

import com.google.android.gms.billing.bean.GoogleIssusResult;

public interface GoogleIssusListener {
    void onSuccess(GoogleIssusResult result);
}
