/*
 * Runs BTFacebookLogin through a login, then feeds onActivityResult a cancel, an error result and,
 * after logout, a plain OK result. It checks the listener's calls in order.
 */
package com.platform.sdk.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.platform.sdk.facebook.listener.BTFacebookLoginListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BTFacebookLoginTest {

    /**
     * The request code that the login results are delivered with.
     */
    private static final int LOGIN_REQUEST = 64206;

    @Test
    public void loginCancelErrorLogout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new ArrayList<>();
        BTFacebookLogin fb = BTFacebookLogin.getInstance();
        fb.init(activity);
        fb.login(new BTFacebookLoginListener() {
            @Override public void onSuccess(String token) { results.add("token:" + token); }
            @Override public void onFailed() { results.add("failed"); }
            @Override public void onCancel() { results.add("cancel"); }
        });
        // login answers at once with the current token, so the listener has been called before
        // login returns.
        assertEquals(1, results.size());
        assertTrue(results.get(0), results.get(0).startsWith("token:EAA"));

        fb.onActivityResult(LOGIN_REQUEST, Activity.RESULT_CANCELED, null);
        // An OK result carrying an error extra counts as a failure, not a success.
        fb.onActivityResult(LOGIN_REQUEST, Activity.RESULT_OK, new Intent().putExtra("error", "denied"));
        // after logout there is no current token, so a login result fails
        fb.logout();
        fb.onActivityResult(LOGIN_REQUEST, Activity.RESULT_OK, new Intent());
        assertEquals(List.of("cancel", "failed", "failed"), results.subList(1, 4));
    }
}
