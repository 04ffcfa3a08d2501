/*
 * Checks the dispatcher that SDKFactory.getSDK returns here. Each call writes ActionType and its
 * result fields into the JSONObject passed in, and the message sent to the engine is logged under
 * AndroidNDKHelper, where sent reads it. Login and pay wait on an AlertDialog that click answers.
 * initialize stores showLevel, host and payCallBackUrl, which decide where pay posts and whether
 * the tool bar and information dialogs appear.
 */
package newsdk.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import newsdk.test.dispatcher.SDKDispatcherTest;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SDKFactoryTest {

    private Activity activity;
    private InterfaceActivity sdk;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = SDKFactory.getSDK(activity);
        // Ties the cached dispatcher to this test's activity, since getSDK may return the one an
        // earlier test made.
        sdk.setActivity(activity);
    }

    /** The dispatcher keeps its settings between tests (getSDK caches it): each test sets all. */
    private JSONObject init(int showLevel, String host, String payCallBackUrl) throws Exception {
        JSONObject p = new JSONObject().put("showLevel", showLevel).put("host", host)
                .put("payCallBackUrl", payCallBackUrl);
        sdk.initialize(p);
        return p;
    }

    private static void click(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling the main looper runs what the click posted, so the JSONObject is filled before
        // the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last message the engine got, as AndroidNDKHelper logged it. */
    private static String sent() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AndroidNDKHelper");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void getSDKFallsBackToTheTestDispatcher() throws Exception {
        assertTrue(sdk instanceof SDKDispatcherTest);
        // decrypt on an input file that does not exist answers -1.
        assertEquals(-1, SDKFactory.decrypt("in", activity.getCacheDir() + "/out"));
        assertEquals("newsdk", sdk.getPlatform());
        JSONObject p = init(1, "", "");
        // initialize writes ActionType 1 into the same JSONObject and sends it whole, prefixed
        // with receiveCallBack.
        assertEquals("1", p.getString("ActionType"));
        assertEquals("receiveCallBack " + p, sent());
        sdk.getUserInformation(p = new JSONObject());
        assertEquals("21", p.getString("ActionType"));
    }

    @Test
    public void loginThroughTheDialogThenLogout() throws Exception {
        JSONObject p = new JSONObject();
        sdk.login(p);
        // The positive button completes the login, which fills uid and token.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("2", p.getString("ActionType"));
        assertFalse(p.getString("uid").isEmpty());
        assertFalse(p.getString("token").isEmpty());
        assertEquals("receiveCallBack " + p, sent());
        // isLogined answers the strings 1 or 0, not a boolean.
        assertEquals("1", sdk.isLogined(null));
        sdk.logout(p = new JSONObject());
        assertEquals("8", p.getString("ActionType"));
        assertEquals("0", sdk.isLogined(null));
    }

    private RecordedRequest pay(MockWebServer server, String host, String url) throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        init(1, host, url);
        // The order id is the id inside the WebInfo JSON string and is posted as babel_orderid.
        JSONObject p = new JSONObject().put("WebInfo", "{\"id\":\"order7\"}").put("ProductPrice", "6");
        sdk.pay(p);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("6", p.getString("ActionType"));
        // errornu 0 marks the confirmed pay; a cancel gives 1, as payFailureAnswersErrornu1 shows.
        assertEquals("0", p.getString("errornu"));
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertEquals("babel_orderid=order7", request.getBody().readUtf8());
        return request;
    }

    @Test
    public void payPostsTheOrderToTheCallbackUrl() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // With an empty host the order goes to the callback url itself.
            assertEquals("/cb", pay(server, "", server.url("/cb").toString()).getPath());
        }
    }

    @Test
    public void payUsesTheHostBeforeTheCallbackUrl() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            String host = server.url("/").toString().replaceAll("/$", "");
            String path = pay(server, host, server.url("/cb").toString()).getPath();
            // A non-empty host wins: the post goes to the exchange path under the host, not to
            // /cb.
            assertTrue(path, path.startsWith("/phone/exchange/testa/security_demo/android"));
        }
    }

    @Test
    public void payFailureAnswersErrornu1() throws Exception {
        JSONObject p = new JSONObject();
        sdk.pay(p);
        // The negative button cancels the pay, answering errornu 1.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("6", p.getString("ActionType"));
        assertEquals("1", p.getString("errornu"));
    }

    @Test
    public void exitFinishesTheGame() {
        sdk.exit(null);
        // exit finishes the activity set in setUp.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void userCenterToolBarAndInformationShowTheirUi() throws Exception {
        init(1, "", "");
        sdk.enterUserCenter(null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        sdk.showToolBar(null);
        Dialog toolBar = ShadowDialog.getLatestDialog();
        assertTrue(toolBar.isShowing());
        sdk.hideToolBar(null);
        // hideToolBar closes the same dialog that showToolBar opened.
        assertFalse(toolBar.isShowing());
        sdk.showToolBar(null);
        // onPause also hides a shown tool bar.
        sdk.onPause();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        sdk.sendInformationToPlatform(new JSONObject().put("roleName", "hero"));
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        // The information dialog's message includes the roleName sent.
        assertTrue(shadowOf(info).getMessage().toString().contains("hero"));
    }

    @Test
    public void showLevel0HidesToolBarAndInformation() throws Exception {
        init(0, "", "");
        sdk.showToolBar(null);
        sdk.sendInformationToPlatform(null);
        // showLevel 0 suppresses both, so no dialog was shown in this test.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
