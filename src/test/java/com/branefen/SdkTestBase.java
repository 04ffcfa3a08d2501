/*
 * Base class for Robolectric tests of the SDK. Before each test it clears the cached instances of
 * GamePlatform and VersionManger by reflection, registers app 1001 with the stub PlatformServer
 * and builds a fresh Activity. The helpers drive the SDK step by step: initSDK waits for the init
 * callback, login returns the PlatformActivity the SDK started, click waits for a view and then
 * clicks it, and awaitLogin checks the login result. initStatus and login are written by SDK
 * callbacks and polled through await.
 */
package com.branefen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.branefen.activity.PlatformActivity;
import com.branefen.bean.DevInfo;
import com.branefen.lib.GamePlatform;
import com.branefen.lib.VersionManger;
import com.branefen.utils.Utils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.PlatformServer;
import testsupport.TestSupport;

/** What the com.branefen tests share: the game activity, initSDK, login and page clicks. */
public abstract class SdkTestBase {

    protected Activity game;
    protected Integer initStatus;
    protected Object[] login; // state, login way, user

    @Before
    public void setUp() throws Exception {
        // the SDK's singletons outlive a test
        for (Class<?> c : new Class<?>[]{GamePlatform.class, VersionManger.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Only fields whose declared type is the class itself are reset. Passing null as
                // the target only works if such a field is static.
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // Same app id and key as initSDK sets on DevInfo.
        PlatformServer.getInstance().addApp("1001", "demo_app_key");
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper, its clock included (delays, animations), until done holds. */
    protected static void await(BooleanSupplier done) {
        TestSupport.waitFor(() -> {
            // Each poll moves the looper clock on by 100 ms, so delayed posts come due; for
            // example, a post delayed by 2 s runs after about 20 polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        }, 15000);
    }

    protected void init(String androidId) {
        TestSupport.setAndroidId(androidId);
        initSDK(game);
    }

    protected void initSDK(Context context) {
        // Cleared first, so the await waits for this init's callback and not an earlier one.
        initStatus = null;
        DevInfo dev = new DevInfo();
        dev.setAppId("1001");
        dev.setAppKey("demo_app_key");
        dev.setMediaId("google");
        dev.setChannel("google");
        GamePlatform.getInstance().initSDK(context, dev, (status, msg) -> initStatus = status);
        await(() -> initStatus != null);
    }

    /** Starts the PlatformActivity that the SDK asked for. */
    protected Activity platformActivity() {
        // getNextStartedActivity consumes the intent, so each call takes the next activity that
        // was started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(PlatformActivity.class, intent).setup().get();
    }

    protected static View view(Activity a, String name) {
        return a.findViewById(Utils.findID(a, name));
    }

    protected Activity login(int type) {
        // Cleared first, so awaitLogin waits for this login's result.
        login = null;
        GamePlatform.getInstance().login(game, type, (state, msg, way, user) -> login = new Object[]{state, way, user});
        return platformActivity();
    }

    protected void click(Activity a, String name) {
        // Polls until the view exists, because a page can add it after a delay. The view is then
        // looked up again for the click.
        await(() -> view(a, name) != null);
        view(a, name).performClick();
    }

    protected void awaitLogin(int state, String way) {
        await(() -> login != null);
        assertEquals(state, login[0]);
        assertEquals(way, login[1]);
    }
}
