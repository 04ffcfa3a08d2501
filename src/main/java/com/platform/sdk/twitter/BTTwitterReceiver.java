/*
 * Turns tweet composer broadcasts into calls on the share listener held by BTTwitterShareSDK:
 * upload success, upload failure and compose cancel each map to one callback, and other actions
 * are ignored.
 */
package com.platform.sdk.twitter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BTTwitterReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The listener is whichever one the latest compose or composeNative call stored in the
        // share singleton.
        if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
            BTTwitterShareSDK.getInstance().getTwitterShareListener().onSuccess();
        } else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())) {
            BTTwitterShareSDK.getInstance().getTwitterShareListener().onFailed();
        } else if ("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intent.getAction())) {
            BTTwitterShareSDK.getInstance().getTwitterShareListener().onCanceled();
        }
    }
}
