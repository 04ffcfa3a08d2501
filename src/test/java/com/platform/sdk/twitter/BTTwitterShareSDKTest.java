/*
 * Checks both share paths of BTTwitterShareSDK. compose authorizes, copies an asset out and opens
 * the Twitter composer, whose tweet result reaches the listener. composeNative sends a file
 * through an ACTION_SEND intent carrying a FileProvider content URI.
 */
package com.platform.sdk.twitter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.platform.sdk.twitter.listener.BTTwitterShareListener;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BTTwitterShareSDKTest {

    private final List<String> results = new ArrayList<>();
    private final BTTwitterShareListener listener = new BTTwitterShareListener() {
        @Override public void onSuccess() { results.add("success"); }
        @Override public void onFailed() { results.add("failed"); }
        @Override public void onCanceled() { results.add("canceled"); }
    };

    // One test: the support FileProvider caches its paths per authority in a static map, which
    // would point at an earlier test's data dir.
    @Test
    public void composeFromAssetThroughTheReceiverAndComposeNativeFromFile() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        BTTwitterShareSDK.getInstance().init(activity, "consumer_key", "consumer_secret");
        // no session yet: authorizes, then opens the composer with the asset copied out
        BTTwitterShareSDK.getInstance().compose("urls.json", "Join me", "game", listener);
        // The composer intent is the next activity started from the game activity.
        Intent composer = shadowOf(activity).getNextStartedActivity();
        ComposerActivity screen = Robolectric.buildActivity(ComposerActivity.class, composer).setup().get();
        // Clicks the view tagged tweet, then idles the main looper so that the posted result
        // reaches the listener as success.
        screen.getWindow().getDecorView().findViewWithTag("tweet").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("success"), results);

        // Written into the files dir, which the provider maps to the files/ path in the URI
        // checked below.
        File image = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[] {1, 2, 3});
        }
        BTTwitterShareSDK.getInstance().composeNative(image.getAbsolutePath(), "Join me", "", listener);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse("content://com.branefen.sdk.fileprovider/files/shot.png"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        // composeNative reports success as soon as the share intent starts, with no result from
        // another app.
        assertEquals(List.of("success", "success"), results);
    }
}
