/*
 * Drives the GamePlatform singleton end to end under Robolectric. It covers config download and
 * its fallback at init, the server clock, each login route through the platform activity, and the
 * agreement page. Each test first calls the base class init with its own device id. It then clicks
 * views by resource name on the activity that login returns, and passes awaitLogin the expected
 * status code and login way. The logged-in UserInfo is read from the third slot of login. The
 * tests share the GamePlatform and VersionManger singletons, and some point Urls.BASE_LOGIN_URL at
 * a mock server or at a port where nothing listens.
 */
package com.branefen.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.view.View;
import android.widget.EditText;

import com.branefen.SdkTestBase;
import com.branefen.bean.UserInfo;
import com.branefen.db.DBOpenHelper;
import com.branefen.utils.Urls;
import com.branefen.utils.Utils;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.billing.listener.GoogleQuerySkuDetailsListener;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class GamePlatformTest extends SdkTestBase {

    /** How many of the product ids billing answers for. */
    private static int offered(String... products) {
        // The count is taken as soon as querySkuDetails returns, so it covers only answers
        // delivered synchronously; onFail adds nothing, so a failed query counts as 0.
        List<SkuDetails> found = new ArrayList<>();
        GamePlatform.getInstance().getGoogleSDK().querySkuDetails(Arrays.asList(products), "inapp",
                new GoogleQuerySkuDetailsListener() {
                    @Override
                    public void onSuccess(List<SkuDetails> list) {
                        found.addAll(list);
                    }

                    @Override
                    public void onFail() {
                    }
                });
        return found.size();
    }

    @Test
    public void initSDKFetchesNewerConfigAndStartsBilling() throws Exception {
        init("init-device");
        // 0 is also what init answers in the server-down test below, so the status alone does not
        // show where the config came from; the version checks that follow do.
        assertEquals(0, (int) initStatus);
        VersionManger vm = VersionManger.getInstance();
        // The server-down test shows the bundled version is 1.0.0, so 1.0.1 here means the newer
        // config was fetched, unzipped and recorded in update.version.
        assertEquals("1.0.1", vm.getLoaclVersion(game));
        assertTrue(new File(vm.getSaveDir(game), "update.version").isFile());
        // The pay config path lies under the external cache dir, in the downloaded copy, whereas
        // with only the bundled config getPayConfig is null.
        assertTrue(vm.getPayConfig(game).startsWith(game.getExternalCacheDir().getPath()));
        // the server's config adds gold300 to the bundled one
        assertEquals(2, offered("com.branefen.sdk.gold60", "com.branefen.sdk.gold300"));
    }

    @Test
    public void configVersionIsRecordedOnlyAfterUnzipAndAStaleZipIsDownloadedAgain() throws Exception {
        VersionManger vm = VersionManger.getInstance();
        File blocked = new File(vm.getSaveDir(game), "1.0.1"); // a file where the unzip dir goes
        blocked.getParentFile().mkdirs();
        assertTrue(blocked.createNewFile());
        // The unzip into the 1.0.1 dir fails because a plain file already sits there, so the local
        // version must stay at 1.0.0: the version is written only after a successful unzip.
        init("unzip-device");
        assertEquals("1.0.0", vm.getLoaclVersion(game));

        assertTrue(blocked.delete());
        // Leaves a truncated 1.0.1.zip behind; unzipping it would fail again, so reaching 1.0.1
        // shows the zip was fetched anew.
        Files.write(new File(vm.getSaveDir(game), "1.0.1.zip").toPath(), "partial".getBytes());
        initSDK(game);
        assertEquals("1.0.1", vm.getLoaclVersion(game));
        assertTrue(new File(vm.getPayConfig(game)).isFile());
    }

    @Test
    public void getServerTimeFollowsTheFetchedServerClock() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // In seconds and an hour behind local time, so a value that only tracks the local
            // clock stays far outside the 2 s tolerance below.
            long serverTime = System.currentTimeMillis() / 1000 - 3600;
            server.enqueue(new MockResponse().setBody("{\"time\": " + serverTime + "}"));
            Urls.BASE_LOGIN_URL = server.url("/sdk/").toString();
            GamePlatform.getInstance().getServerTime(); // local time; asks the server
            assertEquals("/sdk/getTime", server.takeRequest(10, TimeUnit.SECONDS).getPath());
            // Polls until the returned seconds match the server value within 2 s, which absorbs
            // the time elapsed since serverTime was taken and the rounding to whole seconds.
            await(() -> Math.abs(Long.parseLong(GamePlatform.getInstance().getServerTime()) - serverTime) <= 2);
        }
    }

    @Test
    public void initSDKFallsBackToBundledConfigWhenServerIsDown() {
        TestSupport.setAndroidId("down-device");
        Urls.BASE_LOGIN_URL = "http://127.0.0.1:1/sdk/"; // nothing listens there
        // urls.json cannot be read (the first asset read fails), so initSDK keeps that address
        initSDK(new ContextWrapper(game) {
            // Counts getAssets calls: only the first one throws, so urls.json is lost while later
            // asset reads still succeed.
            private int reads;

            @Override
            public AssetManager getAssets() {
                if (reads++ == 0) {
                    throw new IllegalStateException("urls.json unreadable");
                }
                return super.getAssets();
            }
        });
        // Init still answers 0 with the server unreachable, keeping the bundled version 1.0.0 and
        // no downloaded pay config.
        assertEquals(0, (int) initStatus);
        assertEquals("1.0.0", VersionManger.getInstance().getLoaclVersion(game));
        assertNull(VersionManger.getInstance().getPayConfig(game));
    }

    @Test
    public void guestLoginShowsAgreementThenWelcome() {
        init("guest-device");
        // LOGIN_GUEST needs only the agreement's enter button; no platform button is clicked.
        Activity a = login(GamePlatform.LOGIN_GUEST);
        click(a, "gamesdk_id_protocol_enter");
        awaitLogin(0, "loginWayGuest");
        UserInfo user = (UserInfo) login[2];
        // The user handed to the callback is also the default user stored in the database.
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
        // Kept to check that the cookie login brings back the same user.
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

        // Logout clears both the stored default user and the in-memory user, so the next login
        // shows the login page again.
        GamePlatform.getInstance().logout(game, null);
        assertNull(DBOpenHelper.getInstace(game).selectDefaultUser());
        assertNull(GamePlatform.getInstance().getUser());

        Activity b = login(GamePlatform.LOGIN_PLATFORM);
        // No agreement click this time: it was accepted before logout and stays accepted.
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
        // Clicks gamesdk_alert_negative on the code dialog, then again on the dialog that opens
        // after it; the login answers only after both clicks.
        codeDialog.findViewById(Utils.findID(a, "gamesdk_alert_negative")).performClick();
        ShadowDialog.getLatestDialog().findViewById(Utils.findID(a, "gamesdk_alert_negative")).performClick();
        // -1 with an empty login way is the failure answer.
        awaitLogin(-1, "");
        assertEquals("inherit code not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void agreementServerErrorShowsErrordescAndTheLoginPage() throws Exception {
        init("agree-error-device");
        try (MockWebServer server = new MockWebServer()) {
            // Only this one response is queued, so only the first request sent after the address
            // change gets the error.
            server.enqueue(new MockResponse().setBody("{\"errornu\": 1001, \"errordesc\": \"bad sign\"}"));
            Urls.BASE_LOGIN_URL = server.url("/sdk/").toString();
            Activity a = login(GamePlatform.LOGIN_PLATFORM);
            // The login page still appears after the agreement error; waiting for its Google
            // button ensures the toast has been shown.
            await(() -> view(a, "gamesdk_id_login_google") != null);
            assertEquals("bad sign", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void closeButtonAnswersMinusTwo() {
        init("close-device");
        Activity a = login(GamePlatform.LOGIN_PLATFORM);
        click(a, "gamesdk_id_protocol_enter");
        // Waits for the login page so that close is clicked there and not on the agreement page.
        await(() -> view(a, "gamesdk_id_login_google") != null);
        click(a, "gamesdk_id_template_close");
        // -2 with an empty login way is what closing answers.
        awaitLogin(-2, "");
        assertTrue(a.isFinishing());
    }

    @Test
    public void openAgreementOnlyShowsIt() {
        init("agree-device");
        // openAgreement only displays the agreement: enter and refuse are hidden, and close just
        // finishes the activity.
        GamePlatform.getInstance().openAgreement(game);
        Activity a = platformActivity();
        await(() -> view(a, "gamesdk_id_protocol_close") != null);
        assertEquals(View.GONE, view(a, "gamesdk_id_protocol_enter").getVisibility());
        assertEquals(View.GONE, view(a, "gamesdk_id_protocol_refuse").getVisibility());
        view(a, "gamesdk_id_protocol_close").performClick();
        assertTrue(a.isFinishing());
    }
}
