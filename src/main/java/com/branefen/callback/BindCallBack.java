package com.branefen.callback;

/**
 * Result of the bind screen: 0 bound (or no need to open it), -1 no user, -2 closed.
 */
public interface BindCallBack {
    void callback(int code, String msg);
}
