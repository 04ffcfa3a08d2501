// Stand-in for Twitter Kit's com.twitter.sdk.android.core.SessionManager (what
// TwitterCore.getSessionManager() returns): the active session, persisted in SharedPreferences
// as Twitter Kit does.
package com.twitter.sdk.android.core;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager<T extends TwitterSession> {
    private final SharedPreferences prefs;

    SessionManager(Context context) {
        prefs = context.getSharedPreferences("com.twitter.sdk.android:session_store", Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public T getActiveSession() {
        String token = prefs.getString("token", null);
        if (token == null) {
            return null;
        }
        return (T) new TwitterSession(new TwitterAuthToken(token, prefs.getString("secret", "")),
                prefs.getLong("user_id", 0), prefs.getString("user_name", ""));
    }

    /**
     * A null session fails here with NullPointerException, while Twitter Kit's session manager
     * throws IllegalArgumentException for it.
     */
    public void setActiveSession(T session) {
        prefs.edit().putString("token", session.getAuthToken().token)
                .putString("secret", session.getAuthToken().secret)
                .putLong("user_id", session.getUserId())
                .putString("user_name", session.getUserName()).apply();
    }

    public void clearActiveSession() {
        prefs.edit().clear().apply();
    }
}
