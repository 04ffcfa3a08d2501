package com.branefen.utils;

/**
 * The server's URL bases (set by initSDK from urls.json) and the endpoint paths under them.
 */
public class Urls {
    public static String BASE_LOGIN_URL = "";
    public static String WEB_BASE_LOGIN_URL = "";

    public static final String getTime = "getTime";
    public static final String updateVersion = "updateVersion";
    public static final String sdkLogin = "login";
    public static final String acinherit = "inherit";
    public static final String user_agree = "agreement";
    public static final String binduser = "bindUser";
    public static final String cancelBind = "cancelBind";
    public static final String createorder = "createOrder";
    /** A format taking the app id. */
    public static final String googlePay = "pay/google/%s";
    public static final String userCenter = "center";
}
