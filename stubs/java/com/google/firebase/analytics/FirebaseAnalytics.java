// Stand-in for Firebase's com.google.firebase.analytics.FirebaseAnalytics. There is no analytics
// backend: each event is checked as the real one checks names, then written to the log under the
// tag "FA" ("Logging event: name=..., params=...").
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final Context context;

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new FirebaseAnalytics(app);
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        if (name == null || name.isEmpty() || name.length() > 40 || !name.matches("[A-Za-z][A-Za-z0-9_]*")) {
            Log.e("FA", "Invalid event name, event not logged: " + name);
            return;
        }
        Log.i("FA", "Logging event: name=" + name + ", params=" + params);
    }
}
