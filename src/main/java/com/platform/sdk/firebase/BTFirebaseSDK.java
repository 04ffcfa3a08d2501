/*
 * Sets up Firebase messaging, analytics and remote config for the host activity, and logs
 * analytics events, some of them only when a remote-config flag allows. init creates the
 * notification channel, initializes the Firebase app, caches the analytics and remote config
 * instances, requests the messaging token just to log it, and applies remote-config defaults from
 * an XML resource when one exists. logEvent copies string parameters into a Bundle for analytics.
 * logPredictionsEventWithBoolean fetches and activates remote config first and forwards to
 * logEvent only when the boolean named after the event is true. Both logging methods need init to
 * have set the cached instances.
 */
package com.platform.sdk.firebase;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

public class BTFirebaseSDK {

    private String TAG = "BTFirebaseSDK";

    /**
     * volatile is what makes double-checked locking work: other threads cannot see the reference
     * before the object is fully built.
     */
    private static volatile BTFirebaseSDK instance = null;

    private Activity mActivity;

    private FirebaseAnalytics mFirebaseAnalytics;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    public static BTFirebaseSDK getInstance() {
        // DCL
        if (null == instance) {
            synchronized (BTFirebaseSDK.class) {
                // The second check inside the lock stops two threads that both passed the outer
                // check from each creating an instance.
                if (null == instance) {
                    instance = new BTFirebaseSDK();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化SDK
     * @param activity
     */
    public void init(Activity activity) {
        Log.d(TAG,"init");
        this.mActivity  = activity;

        // initPush needs only the activity's resources and NotificationManager, so it can run
        // before Firebase is initialized.
        initPush();

        FirebaseApp.initializeApp(this.mActivity);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.mActivity);

        // Fetched after initializeApp because the default remote config instance belongs to the
        // default Firebase app.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }
                        // The token is only logged; nothing here stores it or sends it anywhere.
                        String token = task.getResult();
                        Log.d(TAG, token);
                    }
                });

        int defaultValuesResource = this.mActivity.getResources()
                .getIdentifier("remote_config_defaults", "xml", this.mActivity.getPackageName());

        // getIdentifier returns 0 when no resource has that name, so defaults are applied only if
        // the XML resource exists.
        if (defaultValuesResource > 0) {
            mFirebaseRemoteConfig.setDefaultsAsync(defaultValuesResource);
        } else {
            Log.d(TAG, "GetResources remote_config_defaults.xml failed");
        }
    }

    /**
     * 初始化Push
     */
    private void initPush() {
        // Create channel to show notifications.
        // Android O要新建一个Notification Channel，否则收不到通知
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Both ids are looked up by name at run time and are 0 when the string is absent; the
            // channel is created only when both exist.
            int channelId_id = this.mActivity.getResources().getIdentifier("default_notification_channel_id", "string", this.mActivity.getPackageName());
            int channelName_id = this.mActivity.getResources().getIdentifier("default_notification_channel_name", "string", this.mActivity.getPackageName());

            if (channelId_id != 0 && channelName_id != 0) {

                String channelId = this.mActivity.getString(channelId_id);
                String channelName = this.mActivity.getString(channelName_id);
                NotificationManager manager = this.mActivity.getSystemService(NotificationManager.class);
                // Re-creating a channel with an existing id does not lower an importance already
                // set, so repeated init calls just keep the existing channel.
                manager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW));
            } else {
                Log.d(TAG, "GetResources default_notification_channel_* string failed");
            }
        }
    }

    /**
     * 记录事件
     * @param eventName
     * @param params
     */
    public void logEvent(String eventName, HashMap<String, String> params) {
        Log.d(TAG, "logEvent eventName:" + eventName);
        //设定属性
        Bundle bundle = new Bundle();
        // A null map still logs the event, just with an empty Bundle.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
        }
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * 日志打点
     * @param eventName
     */
    public void logPredictionsEventWithBoolean(String eventName, HashMap<String, String> params) {
        Log.d(TAG, "logEvent logPredictionsEvent:" + eventName);
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        // The flag is read whether or not the fetch succeeded, so a failed fetch
                        // falls back to the last activated or default value. A key with no value
                        // reads as false, and the event is skipped.
                        if (mFirebaseRemoteConfig.getBoolean(eventName)) {
                            logEvent(eventName, params);
                        }
                    }
                });
    }

}
