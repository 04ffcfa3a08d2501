// Stand-in for Twitter Kit's com.twitter.sdk.android.core.identity.TwitterAuthClient. There is no
// Twitter app or OAuth server here: authorize signs the user in at once, making an active session
// with a fresh token and secret, unless the app's consumer key or secret is empty, which fails
// with TwitterException (as the real OAuth request would be refused).
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.UUID;

public class TwitterAuthClient {

    private Callback<TwitterSession> pending;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (activity == null || activity.isFinishing()) {
            callback.failure(new TwitterException("Cannot authorize, activity is finishing."));
            return;
        }
        pending = callback;
        TwitterAuthConfig config = TwitterCore.getInstance().getAuthConfig();
        if (config == null || isEmpty(config.getConsumerKey()) || isEmpty(config.getConsumerSecret())) {
            finish(null, new TwitterException("Authorize failed: consumer key or secret missing"));
            return;
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        TwitterSession session = new TwitterSession(new TwitterAuthToken(id.substring(0, 20), id.substring(8)),
                Math.abs(id.hashCode()), "user" + id.substring(0, 6));
        TwitterCore.getInstance().getSessionManager().setActiveSession(session);
        finish(session, null);
    }

    private void finish(TwitterSession session, TwitterException error) {
        Callback<TwitterSession> callback = pending;
        pending = null;
        if (callback == null) {
            return;
        }
        if (error != null) {
            callback.failure(error);
        } else {
            callback.success(new Result<>(session));
        }
    }

    public void cancelAuthorize() {
        pending = null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // authorize completes without an activity, so no result is ever pending here
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
