package com.branefen.callback;

/**
 * Result of initSDK and of the config update: 0 success, -1 failure.
 */
public interface InitCallBack {
    void callback(int status, String msg);
}
