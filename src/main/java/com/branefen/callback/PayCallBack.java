package com.branefen.callback;

import com.branefen.bean.PayInfo;

/**
 * Result of pay: 0 paid and confirmed, 2 not paid.
 */
public interface PayCallBack {
    void callBack(int status, PayInfo payInfo);
}
