/*
 * Drives the example game through a first login with no device. main runs the one JUnit method
 * through JUnitCore and exits with 0 or 1. run builds the game activity, waits for the screen the
 * SDK starts, opens it as PlatformActivity, presses its enter control and prints each new screen
 * until the activity finishes. Time passes only through step and idleFor.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branefen.activity.PlatformActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubserver.PlatformServer;

/**
 * Runs the example game under Robolectric, its Android host here, against the platform server
 * stand-in, and prints what the SDK reports: the callbacks, the dispatcher's message to the
 * engine and the text of the screens the SDK shows. Not a test: it asserts nothing, and ends by
 * itself.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(ExampleLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("example stopped: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        PlatformServer server = PlatformServer.getInstance();
        // Same id and key as the DevInfo in ExampleGameActivity, so the server knows the app the
        // SDK signs its requests for.
        server.addApp("1001", "demo_app_key");
        server.addTracker("security_demo", "demo_track_key");
        // every real device has an ANDROID_ID; Robolectric's gets one as a device would
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "example0device01");

        Activity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // Lines are read once, right after setup, and only those under this tag; later engine
        // messages are not printed.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AndroidNDKHelper")) {
            System.out.println("engine: " + item.msg);
        }

        Intent started = null;
        // Up to 500 rounds of step, about ten seconds of sleeping at most, until the game activity
        // has started another activity.
        for (int i = 0; i < 500 && started == null; i++) {
            step();
            started = shadowOf(game).getNextStartedActivity();
        }
        if (started == null) {
            System.out.println("the SDK opened no screen");
            return;
        }
        PlatformActivity platform = Robolectric.buildActivity(PlatformActivity.class, started).setup().get();
        View enter = null;
        // Waits until the enter control exists and is shown; after 500 rounds it goes on anyway,
        // with enter maybe still null or hidden.
        for (int i = 0; i < 500 && (enter == null || !enter.isShown()); i++) {
            step();
            enter = find(platform, "gamesdk_id_protocol_enter");
        }
        System.out.println("screen: " + screenText(platform.getWindow().getDecorView()));
        if (enter != null) {
            enter.performClick();
        }
        String shown = "";
        // At most 100 rounds; each advances the looper clock by 100 ms so delayed posts run too,
        // and a screen is printed only when its text is new and not empty.
        for (int i = 0; i < 100 && !platform.isFinishing(); i++) {
            step();
            String text = screenText(platform.getWindow().getDecorView());
            if (!text.isEmpty() && !text.equals(shown)) {
                System.out.println("screen: " + text);
                shown = text;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void step() {
        // Runs the main looper's due tasks, where HttpClient delivers its answers; the sleep gives
        // OkHttp's threads time to post, and an interrupt is kept set rather than lost.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return activity.getWindow().getDecorView().findViewById(id);
    }

    private static String screenText(View view) {
        // Hidden or gone views add nothing, children included. A visible layout holding a TextView
        // "Agree" and a Button "OK" gives "[Agree] [OK] ", since Button is a TextView; texts come
        // depth first in child order.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(screenText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }
}
