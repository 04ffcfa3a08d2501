package com.branefen.callback;

/**
 * Called with 0 when the web page closes.
 */
public interface WebCallBack {
    void callback(int state);
}
