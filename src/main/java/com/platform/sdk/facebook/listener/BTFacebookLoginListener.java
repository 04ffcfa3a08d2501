package com.platform.sdk.facebook.listener;

/**
 * Result of BTFacebookLogin.login: the access token on success, or failure, or cancellation.
 */
public interface BTFacebookLoginListener {
    void onSuccess(String token);

    void onFailed();

    void onCancel();
}
