/*
 * Checks BTTwitterSDK login: the first call authorizes and answers token/secret, and a second call
 * reuses the session. An empty consumer secret makes authorization fail and shows a toast.
 */
package com.platform.sdk.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.platform.sdk.twitter.listener.BTTwitterLoginListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BTTwitterSDKTest {

    private final List<String> results = new ArrayList<>();
    private final BTTwitterLoginListener listener = new BTTwitterLoginListener() {
        @Override public void onSuccess(String token, String secret) { results.add(token + "/" + secret); }
        @Override public void onFailed() { results.add("failed"); }
    };

    /**
     * Inits the singleton with a newly built activity and the given consumer key and secret.
     */
    private void init(String key, String secret) {
        BTTwitterSDK.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get(), key, secret);
    }

    @Test
    public void loginAuthorizesThenReusesTheActiveSession() {
        init("consumer_key", "consumer_secret");
        BTTwitterSDK.getInstance().login(listener);
        // No new authorization: the active session gives the same token and secret.
        BTTwitterSDK.getInstance().login(listener);
        assertEquals(2, results.size());
        assertFalse(results.get(0).contains("failed"));
        assertEquals(results.get(0), results.get(1));
    }

    @Test
    public void refusedAuthorizationToastsTheFailureText() {
        // An empty consumer secret makes authorization fail.
        init("consumer_key", "");
        BTTwitterSDK.getInstance().login(listener);
        assertEquals(List.of("failed"), results);
        assertEquals("Twitter login failed", ShadowToast.getTextOfLatestToast());
    }
}
