// Stand-in for the Google login wrapper's com.google.android.gms.auth.api.listener.GoogleLoginListener.
package com.google.android.gms.auth.api.listener;

import com.google.android.gms.auth.api.bean.GoogleLoginResult;

public interface GoogleLoginListener {
    void onSuccess(GoogleLoginResult result);

    void onFailed(GoogleLoginResult result);
}
