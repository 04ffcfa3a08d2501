package com.branefen.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.branefen.activity.PlatformActivity;
import com.branefen.bean.DevInfo;
import com.branefen.bean.UserInfo;
import com.branefen.db.DBOpenHelper;
import com.branefen.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.PlatformServer;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class GamePlatformTest {

    private Activity game;
    private Integer initStatus;
    private Object[] login; // state, login way, user

    @Before
    public void setUp() throws Exception {
        // the SDK's singletons outlive a test
        for (Class<?> c : new Class<?>[]{GamePlatform.class, VersionManger.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        PlatformServer.getInstance().addApp("1001", "demo_app_key");
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper, its clock included (delays, animations), until done holds. */
    private static void await(BooleanSupplier done) {
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        }, 15000);
    }

    private void init(String androidId) {
        TestSupport.setAndroidId(androidId);
        DevInfo dev = new DevInfo();
        dev.setAppId("1001");
        dev.setAppKey("demo_app_key");
        dev.setMediaId("google");
        dev.setChannel("google");
        GamePlatform.getInstance().initSDK(game, dev, (status, msg) -> initStatus = status);
        await(() -> initStatus != null);
    }

    /** Starts the PlatformActivity that the SDK asked for. */
    private Activity platformActivity() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(PlatformActivity.class, intent).setup().get();
    }

    private static View view(Activity a, String name) {
        return a.findViewById(Utils.findID(a, name));
    }

    private Activity login(int type) {
        login = null;
        GamePlatform.getInstance().login(game, type, (state, msg, way, user) -> login = new Object[]{state, way, user});
        return platformActivity();
    }

    private void click(Activity a, String name) {
        await(() -> view(a, name) != null);
        view(a, name).performClick();
    }

    private void awaitLogin(int state, String way) {
        await(() -> login != null);
        assertEquals(state, login[0]);
        assertEquals(way, login[1]);
    }

    @Test
    public void initSDKFetchesNewerConfigAndStartsBilling() throws Exception {
        init("init-device");
        assertEquals(0, (int) initStatus);
        VersionManger vm = VersionManger.getInstance();
        String version = vm.getLoaclVersion(game);
        assertTrue(vm.compareVersion(version, "1.0.0") > 0);
        assertTrue(new File(vm.getSaveDir(game), "update.version").isFile());
        File config = new File(vm.getPayConfig(game));
        assertTrue(config.getPath().startsWith(game.getExternalCacheDir().getPath()));
        // billing answers only for the products it was started with
        String product = new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(config.toPath())))
                .getJSONObject("pay").getJSONObject("google").getJSONObject("INAPP").getString("gold_60");
        Object[] found = new Object[1];
        GamePlatform.getInstance().getGoogleSDK().querySkuDetails(product, "inapp", new com.google.android.gms.billing.listener.GoogleQuerySkuDetailsListener() {
            @Override
            public void onSuccess(java.util.List<com.android.billingclient.api.SkuDetails> list) {
                found[0] = list;
            }

            @Override
            public void onFail() {
                found[0] = "fail";
            }
        });
        await(() -> found[0] != null);
        assertEquals(1, ((java.util.List<?>) found[0]).size());
    }

    @Test
    public void guestLoginShowsAgreementThenWelcome() {
        init("guest-device");
        Activity a = login(GamePlatform.LOGIN_GUEST);
        click(a, "gamesdk_id_protocol_enter");
        awaitLogin(0, "loginWayGuest");
        UserInfo user = (UserInfo) login[2];
        assertEquals(user.getUserName(), DBOpenHelper.getInstace(game).selectDefaultUser().getUserName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void googleLoginThenSecondLoginByCookie() {
        init("google-device");
        Activity a = login(GamePlatform.LOGIN_PLATFORM);
        click(a, "gamesdk_id_protocol_enter");
        click(a, "gamesdk_id_login_google");
        awaitLogin(0, "loginWayGoogle");
        String name = ((UserInfo) login[2]).getUserName();

        // agreement already accepted: the stored user logs in by cookie without any click
        login(GamePlatform.LOGIN_PLATFORM);
        awaitLogin(0, "loginWayGoogle");
        assertEquals(name, ((UserInfo) login[2]).getUserName());
    }

    @Test
    public void twitterLoginLogoutThenFacebookLogin() {
        init("twitter-device");
        Activity a = login(GamePlatform.LOGIN_PLATFORM);
        click(a, "gamesdk_id_protocol_enter");
        click(a, "gamesdk_id_login_twitter");
        awaitLogin(0, "loginWayTwitter");

        GamePlatform.getInstance().logout(game, null);
        assertNull(DBOpenHelper.getInstace(game).selectDefaultUser());
        assertNull(GamePlatform.getInstance().getUser());

        Activity b = login(GamePlatform.LOGIN_PLATFORM);
        click(b, "gamesdk_id_login_facebook");
        awaitLogin(0, "loginWayFacebook");
    }

    @Test
    public void serverErrorShowsErrordescAndAnswersMinusOne() {
        init("error-device");
        Activity a = login(GamePlatform.LOGIN_PLATFORM);
        click(a, "gamesdk_id_protocol_enter");
        click(a, "gamesdk_id_login_inhercode");
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        ((EditText) codeDialog.findViewById(Utils.findID(a, "gamesdk_id_login_inhercode"))).setText("NOSUCHCD");
        codeDialog.findViewById(Utils.findID(a, "gamesdk_alert_negative")).performClick();
        ShadowDialog.getLatestDialog().findViewById(Utils.findID(a, "gamesdk_alert_negative")).performClick();
        awaitLogin(-1, "");
        assertEquals("inherit code not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeButtonAnswersMinusTwo() {
        init("close-device");
        Activity a = login(GamePlatform.LOGIN_PLATFORM);
        click(a, "gamesdk_id_protocol_enter");
        await(() -> view(a, "gamesdk_id_login_google") != null);
        click(a, "gamesdk_id_template_close");
        awaitLogin(-2, "");
        assertTrue(a.isFinishing());
    }

    @Test
    public void openAgreementOnlyShowsIt() {
        init("agree-device");
        GamePlatform.getInstance().openAgreement(game);
        Activity a = platformActivity();
        await(() -> view(a, "gamesdk_id_protocol_close") != null);
        assertEquals(View.GONE, view(a, "gamesdk_id_protocol_enter").getVisibility());
        assertEquals(View.GONE, view(a, "gamesdk_id_protocol_refuse").getVisibility());
        view(a, "gamesdk_id_protocol_close").performClick();
        assertTrue(a.isFinishing());
    }
}
