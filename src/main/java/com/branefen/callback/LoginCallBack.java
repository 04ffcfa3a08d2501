package com.branefen.callback;

import com.branefen.bean.UserInfo;

/**
 * Result of login: 0 with the user and its login way, -1 failure, -2 closed by the user.
 */
public interface LoginCallBack {
    void callback(int state, String message, String loginWay, UserInfo user);
}
