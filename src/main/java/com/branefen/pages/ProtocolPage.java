/*
 * Agreement screen that fetches the current user-agreement data and decides whether the user must
 * see it. start() does not show the page at once: getProtocol() requests the data, and the page is
 * displayed with the entrance URL in its WebView only when the server status is non-zero and
 * either the version differs from the saved one or the page was opened with onlyShow. Otherwise,
 * or on any error, control returns through forward() with code 12 or 13. Accepting saves the
 * version under protocol_version, and with onlyShow only a close button is offered.
 */
package com.branefen.pages;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.branefen.http.HttpCallback;
import com.branefen.http.HttpClient;
import com.branefen.http.HttpParams;
import com.branefen.utils.Urls;
import com.branefen.utils.Utils;

import org.json.JSONObject;

public class ProtocolPage extends ToolBarPage {

    private Button mBtnRefuse;
    private Button mBtnEnter;
    private WebView mWeb1;
    private String mProtocolVersion;
    private boolean mOnlyShow;
    /**
     * Hides ToolBarPage's field of the same name: this one is the protocol layout's close button,
     * while the toolbar's button is still handled by super.onClick.
     */
    private Button mBtnClose;

    public ProtocolPage(Activity activity) {
        super(activity);
    }

    public ProtocolPage(Activity activity, Page prevPage) {
        super(activity, prevPage);
    }

    public ProtocolPage(Activity activity, Page prevPage, Bundle bundle) {
        super(activity, prevPage, bundle);
    }

    @Override
    protected void onCreate() {
        // Runs from Page's constructor after ToolBarPage has built the template, so initView here
        // inflates the protocol layout into the template container.
        super.onCreate();
        initView("gamesdk_protocol");
        // Needs a non-null Bundle from the constructor; a missing onlyShow key reads as false.
        mOnlyShow = getParameter().getBoolean("onlyShow");
        Log.w("ceshi", "OnlyShow:1 " + mOnlyShow);
        if (mOnlyShow) {
            mBtnClose.setVisibility(View.VISIBLE);
            mBtnEnter.setVisibility(View.GONE);
            mBtnRefuse.setVisibility(View.GONE);
        } else {
            mBtnClose.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces Page.start, so neither show() nor currentPage is set here; the page becomes visible
     * only from the response handler.
     */
    @Override
    public void start() {
        getProtocol();
    }

    @Override
    protected void initView(int resid) {
        super.initView(resid);
        // The toolbar template is hidden, so only the protocol layout shows, and the container
        // gets 20 px of bottom padding.
        mTemplate.setVisibility(View.GONE);
        mLayoutContainer.setPadding(0, 0, 0, 20);
        mBtnEnter = (Button) findViewById("gamesdk_id_protocol_enter");
        mBtnRefuse = (Button) findViewById("gamesdk_id_protocol_refuse");
        mBtnClose = (Button) findViewById("gamesdk_id_protocol_close");
        mWeb1 = (WebView) findViewById("gamesdk_id_protocol_web1");

        mBtnEnter.setOnClickListener(this);
        mBtnRefuse.setOnClickListener(this);
        mBtnClose.setOnClickListener(this);
        WebSettings webSettings = mWeb1.getSettings();
        onSetWebSettings(webSettings);
        // The cache is cleared here and disabled in onSetWebSettings, so each load goes to the
        // network.
        mWeb1.clearCache(true);
        mWeb1.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Followed links are loaded in this same WebView; returning true tells it the
                // navigation was already handled.
                view.loadUrl(url);
                return true;
            }
        });
        mWeb1.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    /**
     * Overridable hook that enables JavaScript, turns off caching and, on API 21 and up, allows
     * http content inside https pages.
     */
    protected void onSetWebSettings(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //适配5.0不允许http与https混合使用情况
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Enter saves the fetched version, so a later check that returns the same version forwards
        // with 12 without showing the page. Refuse forwards with code 0 (or finishes the Activity
        // when there is no previous page) and then closes, which also reports cancel to the login
        // callback.
        if (v == mBtnEnter) {
            Utils.saveSp(activity, "protocol_version", mProtocolVersion);
            forward(12);
        } else if (v == mBtnRefuse) {
            forward();
            onClose();
        } else if (v == mBtnClose) {
            onClose();
        }
    }

    private void getProtocol() {
        HttpParams httpParams = new HttpParams();
        httpParams.put("version", "");
        httpParams.put("token", "");

        HttpClient.defaultClient().httpGet(activity, Urls.BASE_LOGIN_URL + Urls.user_agree, Utils.generateParams(httpParams, activity), new HttpCallback() {
            @Override
            public void onResponse(int code, String response) {

                // The response code argument is ignored; every decision comes from the JSON body.
                try {
                    JSONObject json = new JSONObject(response);
                    int errornu = json.getInt("errornu");
                    // A non-zero errornu shows the server's errordesc and returns control with
                    // code 13.
                    if (errornu != 0) {
                        String errorMsg = json.getString("errordesc");
                        Utils.showToast(activity, errorMsg);
                        forward(13);
                        return;
                    }

                    JSONObject data = json.getJSONObject("data");
                    int status = data.getInt("status");
                    mProtocolVersion = data.getString("version");
                    String protocolUrl = data.getString("agreeUrl");
                    String privacyUrl = data.getString("privacyUrl");
                    String entranceUrl = data.getString("entranceUrl");

                    // Defaults to empty when no version has been saved.
                    String localAgreeVersion = Utils.getSp(activity, "protocol_version", "");

                    Log.w("ceshi", "OnlyShow:3 " + mOnlyShow);
                    // For example, status 1 with server version 3 and saved version 3 forwards
                    // with 12 unless onlyShow is set, in which case the page is shown; status 0
                    // forwards with 12 in every case.
                    if (status == 0 || (mProtocolVersion.equals(localAgreeVersion) && !mOnlyShow)) {
                        forward(12);
                    } else {
                        show();
                        mWeb1.loadUrl(entranceUrl);
                    }
                } catch (Exception e) {
                    // Bad JSON or a missing key shows a generic error string and returns with code
                    // 13.
                    e.printStackTrace();
                    Utils.showToast(activity, findStringID("gamesdk_string_error"));
                    forward(13);
                }
            }
        });
    }

    @Override
    protected void contentLayout() {
        // Unlike the toolbar version, the content box is centred by Gravity.CENTER with no left
        // margin; portrait takes 90 percent of screenWidth and any other orientation 70 percent,
        // so a 1920 px landscape screen gives 1344.
        View v = rootView.getChildAt(0);
        int width = getContentWidth();
        int height = getContentHeight();

        FrameLayout.LayoutParams contentLP = (FrameLayout.LayoutParams) v.getLayoutParams();
        contentLP.width = width;
        contentLP.height = height;
        contentLP.gravity = Gravity.CENTER;
        v.setLayoutParams(contentLP);
        rootView.postInvalidate();
    }

    @Override
    protected int getContentWidth() {
        if (Utils.getOrientation(activity).equals("portrait")) {
            return (int) (screenWidth * 0.9f);
        } else {
            return (int) (screenWidth * 0.7f);
        }
    }

    @Override
    protected int getContentHeight() {
        return FrameLayout.LayoutParams.WRAP_CONTENT;
    }
}
