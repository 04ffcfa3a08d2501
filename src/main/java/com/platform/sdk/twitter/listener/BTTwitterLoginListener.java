package com.platform.sdk.twitter.listener;

/**
 * Result of BTTwitterSDK.login: the OAuth token and secret on success, or failure.
 */
public interface BTTwitterLoginListener {
    void onSuccess(String token, String secret);

    void onFailed();
}
