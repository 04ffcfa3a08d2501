/*
 * A no-argument callback; implementers receive no details, only the call itself.
 */
package com.branefen.callback;

public interface LogoutCallBack {
    void callback();
}
