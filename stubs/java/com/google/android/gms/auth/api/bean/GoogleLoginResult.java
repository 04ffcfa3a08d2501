// Stand-in for the Google login wrapper's com.google.android.gms.auth.api.bean.GoogleLoginResult:
// a result code (0 success, -1 not signed in, -3 no Google services) and the ID token.
package com.google.android.gms.auth.api.bean;

public class GoogleLoginResult {
    private final int code;
    private final String token;

    public GoogleLoginResult(int code, String token) {
        this.code = code;
        this.token = token;
    }

    public int getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }
}
