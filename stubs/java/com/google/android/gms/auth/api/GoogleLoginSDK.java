// Stand-in for the Google sign-in wrapper com.google.android.gms.auth.api.GoogleLoginSDK (which
// fronts Google Sign-In). There is no Google account service: login signs this install's account
// in at once and answers a token that stays the same for the install (kept in SharedPreferences,
// tied to the web client id given to init); without init it fails with code -1.
package com.google.android.gms.auth.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.bean.GoogleLoginResult;
import com.google.android.gms.auth.api.listener.GoogleLoginListener;

import java.util.UUID;

public class GoogleLoginSDK {
    private SharedPreferences prefs;
    private String googleAppid;

    public void init(Activity activity, String googleAppid) {
        this.prefs = activity.getSharedPreferences("com.google.android.gms.auth.stub", Context.MODE_PRIVATE);
        this.googleAppid = googleAppid;
    }

    public void login(GoogleLoginListener listener) {
        if (prefs == null) {
            listener.onFailed(new GoogleLoginResult(-1, null));
            return;
        }
        String account = prefs.getString("account", null);
        if (account == null) {
            account = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("account", account).apply();
        }
        prefs.edit().putBoolean("signed_in", true).apply();
        listener.onSuccess(new GoogleLoginResult(0, "gid." + googleAppid + "." + account));
    }

    public void logout() {
        if (prefs != null) {
            prefs.edit().putBoolean("signed_in", false).apply();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // login completes without the sign-in activity, so no result is pending here
    }

    public void onDestroy() {
        prefs = null;
    }
}
