/*
 * Checks that BTFirebaseSDK.init creates the default notification channel and that logEvent
 * reaches Analytics. It also checks that a prediction event is logged only when its remote config
 * value is true.
 */
package com.platform.sdk.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BTFirebaseSDKTest {

    /**
     * Counts the Analytics log lines under tag FA that name this event; the trailing comma keeps a
     * longer name with the same prefix from matching.
     */
    private static long logged(String event) {
        return ShadowLog.getLogsForTag("FA").stream()
                .filter(l -> l.msg.startsWith("Logging event: name=" + event + ",")).count();
    }

    @Test
    public void initLogEventAndPredictions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BTFirebaseSDK firebase = BTFirebaseSDK.getInstance();
        firebase.init(activity);
        assertNotNull(activity.getSystemService(NotificationManager.class)
                .getNotificationChannel("gamesdk_default_channel"));

        HashMap<String, String> params = new HashMap<>();
        params.put("level", "3");
        firebase.logEvent("level_up", params);
        // Exactly one line, so one call logs the event once.
        assertEquals(1, logged("level_up"));

        // remote_config_defaults.xml: predict_pay true, predict_churn false
        firebase.logPredictionsEventWithBoolean("predict_pay", params);
        firebase.logPredictionsEventWithBoolean("predict_churn", params);
        assertEquals(1, logged("predict_pay"));
        assertEquals(0, logged("predict_churn"));
    }
}
