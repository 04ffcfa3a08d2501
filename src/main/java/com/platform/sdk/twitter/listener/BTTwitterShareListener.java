package com.platform.sdk.twitter.listener;

/**
 * Result of a BTTwitterShareSDK share, from the composer or from BTTwitterReceiver.
 */
public interface BTTwitterShareListener {
    void onSuccess();

    void onFailed();

    void onCanceled();
}
