/*
 * Robolectric tests that drive GamePlatform against the stub PlatformServer. They cover binding
 * and unbinding accounts, the guest bind page, inherit codes, the user center web page, accounts
 * pending deletion, and Google pay. Each test calls init with its own Android id. loginGuest and
 * loginGoogle return the logged-in user name, dialogWith waits until the latest dialog holds a
 * given view, and pay records each pay status in paid.
 */
package com.branefen.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.widget.EditText;
import android.widget.TextView;

import com.branefen.SdkTestBase;
import com.branefen.bean.PayInfo;
import com.branefen.bean.UserInfo;
import com.branefen.callback.BindCallBack;
import com.branefen.utils.Urls;
import com.branefen.utils.Utils;
import com.google.android.gms.billing.GoogleBillingSDK;
import com.google.android.gms.billing.bean.GoogleBillingResult;
import com.google.android.gms.billing.listener.GoogleBillingListener;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.PlatformServer;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class GamePlatformAccountAndPayTest extends SdkTestBase {

    /**
     * Product used for every purchase; the stored developer payload is read by this id.
     */
    private static final String GOLD60 = "com.branefen.sdk.gold60";
    private GamePlatform gp;
    /**
     * Written by bindCallBack. Tests reset it to null before an action, so an await sees only the
     * new answer.
     */
    private Integer bound;
    private final BindCallBack bindCallBack = (code, msg) -> bound = code;
    /**
     * Holds pay statuses in arrival order; pay returns the entry at the size it saw before its
     * call.
     */
    private final List<Integer> paid = new ArrayList<>();

    @Before
    public void platform() {
        gp = GamePlatform.getInstance(); // after setUp has dropped the last test's
    }

    private String loginGuest() {
        Activity a = login(GamePlatform.LOGIN_GUEST);
        // Goes through the protocol page's enter button before the login goes on.
        click(a, "gamesdk_id_protocol_enter");
        awaitLogin(0, "loginWayGuest");
        return ((UserInfo) login[2]).getUserName();
    }

    private String loginGoogle() {
        Activity a = login(GamePlatform.LOGIN_PLATFORM);
        click(a, "gamesdk_id_protocol_enter");
        click(a, "gamesdk_id_login_google");
        awaitLogin(0, "loginWayGoogle");
        return ((UserInfo) login[2]).getUserName();
    }

    /** The latest dialog once it holds the view named id. */
    private Dialog dialogWith(Activity a, String id) {
        // Waits for the named view as well, because an earlier dialog can still be the latest one
        // for a moment.
        await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(Utils.findID(a, id)) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static View in(Dialog d, String id) {
        return d.findViewById(Utils.findID(d.getContext(), id));
    }

    private Intent nextStarted() {
        // peek leaves the intent in place, and get then consumes it once it exists.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String get(String url) throws Exception {
        // Fetches the page with OkHttp to check the content the stub server returns for that URL.
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    private PayInfo gold60() {
        PayInfo info = new PayInfo();
        info.setProductId(GOLD60);
        info.setSkuType("inapp");
        info.setProductType("1");
        info.setServerId("s000001"); // 7 chars, as postPurchaseconfirm's offsets expect
        info.setAmount(60);
        info.setExt("ext");
        return info;
    }

    private int pay() {
        int before = paid.size();
        gp.pay(game, gold60(), (status, info) -> paid.add(status));
        // The pay callback may come on a later looper turn, so the test waits for the list to
        // grow.
        await(() -> paid.size() > before);
        return paid.get(before);
    }

    @Test
    public void openBindShowsBoundAccountsAndBindsTwitterAndFacebook() {
        init("bind-device");
        gp.openBind(game, bindCallBack);
        // Without a logged-in user, openBind answers -1 at once, before any looper run.
        assertEquals(-1, (int) bound);

        loginGoogle();
        gp.openBind(game, bindCallBack);
        Activity a = platformActivity();
        // After a Google login, only Google shows as selected with its cancel link, and the row
        // holding the bind toggle is hidden.
        assertTrue(view(a, "gamesdk_id_bind_google").isSelected());
        assertEquals(View.VISIBLE, view(a, "tv_cancel_bind_google").getVisibility());
        assertEquals(View.GONE, ((View) view(a, "gamesdk_bind_toggle").getParent()).getVisibility());
        bound = null;
        click(a, "gamesdk_id_bind_twitter");
        await(() -> bound != null);
        assertEquals(0, (int) bound);
        // Binding Twitter answers 0 and finishes the bind page.
        assertTrue(a.isFinishing());

        // The three-argument openBind is checked the same way, with Twitter now selected and
        // Facebook not.
        gp.openBind(game, 0, bindCallBack);
        Activity b = platformActivity();
        assertTrue(view(b, "gamesdk_id_bind_twitter").isSelected());
        assertFalse(view(b, "gamesdk_id_bind_facebook").isSelected());
        bound = null;
        click(b, "gamesdk_id_bind_facebook");
        await(() -> bound != null);
        assertEquals(0, (int) bound);
        // The bound types are listed in the order they were bound: Google, then Twitter, then
        // Facebook.
        assertEquals("[\"GOOGLE\",\"TWITTER\",\"FB\"]", gp.getUser().getBindSSonType().toString());
    }

    @Test
    public void unbindAsksFirstThenFreesButtonAndClosingAnswersMinusTwo() {
        init("unbind-device");
        loginGoogle();
        gp.openBind(game, bindCallBack);
        Activity a = platformActivity();
        click(a, "tv_cancel_bind_google");
        // In this question the negative button confirms the unbind.
        Dialog ask = dialogWith(a, "gamesdk_alert_negative");
        assertEquals("Unbind Google?", ((TextView) in(ask, "gamesdk_alert_first_text")).getText().toString());
        // Google stays selected while the question is open, so nothing is unbound before the
        // answer.
        assertTrue(view(a, "gamesdk_id_bind_google").isSelected());
        in(ask, "gamesdk_alert_negative").performClick();
        await(() -> !view(a, "gamesdk_id_bind_google").isSelected());
        assertEquals("unbind success", ShadowToast.getTextOfLatestToast());
        assertTrue(view(a, "gamesdk_id_bind_google").isClickable());
        // After the unbind, the Google button can be clicked again and its cancel link is hidden
        // but keeps its space.
        assertEquals(View.INVISIBLE, view(a, "tv_cancel_bind_google").getVisibility());

        click(a, "gamesdk_id_template_close");
        // Closing the page after an unbind answers -2 to the bind callback.
        assertEquals(-2, (int) bound);
        assertTrue(a.isFinishing());
    }

    @Test
    public void secondGuestLoginOpensBindPageThenBoundDeviceGets1052() {
        init("guest-bind-device");
        String guest = loginGuest(); // the first guest login goes straight to the welcome page

        Activity a = login(GamePlatform.LOGIN_GUEST);
        // Two clicks on the toggle first store today's date under bind_date_ plus the user name,
        // then clear it back to "".
        click(a, "gamesdk_bind_toggle");
        assertEquals(Utils.getDateStr(), Utils.getSp(game, "bind_date_" + guest, ""));
        click(a, "gamesdk_bind_toggle");
        assertEquals("", Utils.getSp(game, "bind_date_" + guest, ""));
        // The bind page holds back the login result until an account is chosen.
        assertNull(login);
        click(a, "gamesdk_id_bind_google");
        awaitLogin(0, "loginWayGoogle");
        // Binding Google from the guest bind page keeps the guest's user name.
        assertEquals(guest, ((UserInfo) login[2]).getUserName());

        gp.logout(game, null);
        Activity b = login(GamePlatform.LOGIN_GUEST);
        // After logout, a guest login on this device shows a notice in place of logging in; its
        // positive button leads to the Google login page and gives no login result.
        Dialog named = dialogWith(b, "gamesdk_alert_positive");
        assertEquals("This device's guest account is bound to Google.",
                ((TextView) in(named, "gamesdk_alert_first_text")).getText().toString());
        in(named, "gamesdk_alert_positive").performClick();
        await(() -> view(b, "gamesdk_id_login_google") != null);
        assertNull(login);
    }

    @Test
    public void inherCodeIsCopiedAndLogsTheAccountInOnAnotherDevice() {
        init("inherit-old-device");
        String name = loginGuest();
        gp.generateInherCode(game);
        Dialog shown = dialogWith(game, "gamesdk_id_inhercode_create");
        String code = ((EditText) in(shown, "gamesdk_id_inhercode_create")).getText().toString();
        // The generated code has 8 characters, and the negative button copies it to the clipboard.
        assertEquals(8, code.length());
        in(shown, "gamesdk_alert_negative").performClick();
        ClipboardManager clip = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clip.getText().toString());

        gp.logout(game, null);
        // Clears the stored device_id preferences and sets a new Android id before logging in
        // again.
        game.getSharedPreferences("device_id", 0).edit().clear().commit(); // another device
        TestSupport.setAndroidId("inherit-new-device");
        Activity a = login(GamePlatform.LOGIN_PLATFORM);
        click(a, "gamesdk_id_login_inhercode");
        Dialog enter = dialogWith(a, "gamesdk_id_login_inhercode");
        in(enter, "gamesdk_alert_negative").performClick();
        // With an empty code, a toast is shown and the dialog stays open.
        assertEquals("Please enter the inherit code", ShadowToast.getTextOfLatestToast());
        assertTrue(enter.isShowing());
        ((EditText) in(enter, "gamesdk_id_login_inhercode")).setText(code);
        in(enter, "gamesdk_alert_negative").performClick();
        // Confirms in the dialog that appears after the code is entered.
        in(ShadowDialog.getLatestDialog(), "gamesdk_alert_negative").performClick();
        // the inherited guest account's second login shows the bind page first
        await(() -> view(a, "gamesdk_bind_toggle") != null);
        click(a, "gamesdk_id_template_close");
        awaitLogin(0, "loginWayGuest");
        assertEquals(name, ((UserInfo) login[2]).getUserName());
    }

    @Test
    public void userCenterIsSignedOverEveryParamAndCloseCallsBack() throws Exception {
        init("center-device");
        loginGuest();
        Integer[] web = {null};
        gp.enterUserCenter(state -> web[0] = state);
        Activity w = platformActivity();
        String url = w.getIntent().getStringExtra("url");
        // The URL is the web base plus the user center path with a query string, and the WebView
        // loaded exactly this URL.
        assertTrue(url.startsWith(Urls.WEB_BASE_LOGIN_URL + Urls.userCenter + "?"));
        assertEquals(url, shadowOf((android.webkit.WebView) view(w, "gamesdk_webview")).getLastLoadedUrl());
        assertTrue(get(url).contains("<h1>User center</h1>"));
        click(w, "gamesdk_footerbar_close");
        // Closing with the footer bar's close button answers 0 and finishes the page.
        assertEquals(0, (int) web[0]);
        assertTrue(w.isFinishing());

        // The extra JSON parameters reach the page, which shows "action: record".
        gp.enterUserCenter(state -> web[0] = state, new JSONObject().put("action", "record"));
        assertTrue(get(nextStarted().getStringExtra("url")).contains("<h1>User center</h1><p>action: record"));
    }

    @Test
    public void userCenterRefusesABadCertificateAndAnswersACancelledFilePick() {
        init("center-ssl-device");
        loginGuest();
        gp.enterUserCenter(state -> { });
        Activity w = platformActivity();
        android.webkit.WebView web = (android.webkit.WebView) view(w, "gamesdk_webview");
        List<String> handled = new ArrayList<>();
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void proceed() {
                handled.add("proceed");
            }

            @Override
            public void cancel() {
                handled.add("cancel");
            }
        }, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("to", "by", "from", "until"), "https://x/"));
        // Pressing the positive button of the SSL warning leads to cancel on the handler, never to
        // proceed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !handled.isEmpty());
        assertEquals(List.of("cancel"), handled);

        // Seeded with Uri.EMPTY, so the null below shows that the cancelled pick really called
        // back with null.
        Uri[][] picked = {{Uri.EMPTY}};
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> picked[0] = uris, null);
        shadowOf(w).receiveResult(shadowOf(w).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(picked[0]);
    }

    @Test
    public void loginOfAccountPendingDeletionOpensUserCenterWithAccdel() throws Exception {
        init("accdel-device");
        // The stub server marks the Google account just logged in as pending deletion.
        PlatformServer.getInstance().applyDelete(loginGoogle());
        login(GamePlatform.LOGIN_PLATFORM); // the stored user logs in by cookie
        Intent center = nextStarted();
        assertEquals("usercenter", center.getStringExtra("action"));
        // This login opens the user center with action=accdel in its URL and reports no login
        // result.
        assertEquals("accdel", Uri.parse(center.getStringExtra("url")).getQueryParameter("action"));
        assertNull(login);
    }

    @Test
    public void payRefusedByServerThenPaidPurchaseIsConfirmed() {
        init("pay-device");
        assertEquals(2, pay()); // no user: the server refuses the order
        // The toast shows the refusal text the server returned.
        assertEquals("bad token", ShadowToast.getTextOfLatestToast());

        loginGuest();
        // The stub billing now reports the purchase as paid. A confirmed purchase leaves no stored
        // payload.
        GoogleBillingSDK.setPaid(true);
        assertEquals(0, pay());
        assertNull(gp.getGoogleSDK().readDeveloperPayload(GOLD60));
    }

    @Test
    public void unpaidPurchaseAnswersTwoAndOneReportedAtInitIsConfirmed() {
        init("unpaid-device");
        loginGuest();
        assertEquals(2, pay());
        String payload = gp.getGoogleSDK().readDeveloperPayload(GOLD60);
        // An unpaid purchase answers 2 and keeps a 48-character developer payload stored for
        // GOLD60.
        assertEquals(48, payload.length());

        // the buyer pays later but the purchase is never delivered; the next start reports it
        GoogleBillingSDK.setPaid(true);
        // Paid straight through the Google SDK with the stored payload, bypassing GamePlatform, so
        // nothing confirms it until initSDK runs again. The await passes once the payload is
        // cleared.
        gp.getGoogleSDK().pay(GOLD60, "inapp", payload, new GoogleBillingListener() {
            @Override
            public void onSuccess(GoogleBillingResult result) {
            }

            @Override
            public void onFailed(GoogleBillingResult result) {
            }
        });
        initSDK(game);
        await(() -> gp.getGoogleSDK().readDeveloperPayload(GOLD60) == null);
    }
}
