// Stand-in for the billing wrapper's com.google.android.gms.billing.listener.GoogleConsumeListener.
package com.google.android.gms.billing.listener;

import com.google.android.gms.billing.bean.GoogleConsumeResult;

public interface GoogleConsumeListener {
    void onSuccess(GoogleConsumeResult result);

    void onFailed(GoogleConsumeResult result);
}
