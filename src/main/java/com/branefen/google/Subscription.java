package com.branefen.google;

import android.app.Activity;
import android.content.Context;

import com.platform.sdk.firebase.BTFirebaseSDK;

/**
 * Registers the device for Google (Firebase) notifications after a login.
 */
public class Subscription {

    private static final Subscription instance = new Subscription();

    public static Subscription getInstance() {
        return instance;
    }

    /**
     * Firebase needs an Activity; any other context is ignored.
     */
    public void get(Context context) {
        if (context instanceof Activity) {
            BTFirebaseSDK.getInstance().init((Activity) context);
        }
    }
}
