/*
 * Hosts an in-app browser page: on creation it inflates the web layout, configures a
 * JavaScript-enabled WebView, shows a timed spinner and loads the "url" passed in the page
 * parameters. onShouldOverrideUrlLoading filters navigation: it can close the page or hand certain
 * links to other apps. The footer buttons drive back, forward, reload and close. Pages call into
 * native code through the object exposed as "android". A file input starts an image picker, and
 * when onActivityResult arrives the chosen image goes to the stored WebView callback, which is
 * then cleared so it is answered once.
 */
package com.branefen.pages;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.branefen.callback.WebCallBack;
import com.branefen.http.HttpClient;
import com.branefen.lib.GamePlatform;
import com.branefen.utils.Utils;
import com.branefen.view.Alert;
import com.branefen.view.WebView;

import java.io.File;

public class WebPage extends Page {

    /**
     * Request code for the image picker; onActivityResult only delivers a picked image to the
     * WebView when the result carries this code.
     */
    private static final int REQ_CHOOSE = 2183;

    protected WebView webView;
    private RelativeLayout webViewGoBack;
    private RelativeLayout webViewClose;
    private RelativeLayout webViewForward;
    private LinearLayout navigationBar;
    private RelativeLayout webViewRefresh;
    private View loading;
    private ImageView progress;
    /**
     * Replaced in onCreate by the "url" parameter, which may be null; the load below is skipped
     * when it is empty or null.
     */
    private String url = "";
    /**
     * Filled by the legacy openFileChooser entry points, which expect a single Uri back.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mValueCallback;
    /**
     * Filled by onShowFileChooser, which expects an array; when both callbacks are set,
     * onActivityResult answers this one.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private GamePlatform platform;

    public WebPage(Activity activity) {
        super(activity, null);
    }

    public WebPage(Activity activity, Page prevPage) {
        super(activity, prevPage);
    }

    public WebPage(Activity activity, Page prevPage, Bundle parameter) {
        super(activity, prevPage, parameter);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // initView must run first because it assigns webView and the loading views that every
        // following line uses.
        initView("gamesdk_web");
        platform = GamePlatform.getInstance();
        url = getParameter().getString("url");
        WebSettings webSettings = webView.getSettings();
        onSetWebSettings(webSettings);
        // Passing true also deletes cached files on disk, so each opening of the page fetches its
        // resources again.
        webView.clearCache(true);
        // This schedules two closes: one after 1500 ms and one after HttpClient.NET_TIMEOUT inside
        // showLoading(String). Whichever fires first hides the spinner, unless page progress
        // reaching 100 already did.
        showLoading(1500);
        // JavaScript in the loaded page reaches JsInterface as the global object "android", for
        // example android.onClose().
        webView.addJavascriptInterface(new JsInterface(), "android");
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(android.webkit.WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress runs from 0 to 100, so 100 marks the load as complete.
                if (newProgress == 100) {
                    closeLoading();
                }
            }

            // Legacy file chooser entry points, not part of the public API
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {

                mUploadMessage = uploadMsg;
                selectImage();

            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                selectImage();
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                selectImage();
            }

            @Override
            public boolean onShowFileChooser(
                    android.webkit.WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                // The callback is kept until onActivityResult. Returning true tells the WebView
                // that the app will answer it.
                uploadMessageAboveL = filePathCallback;

                selectImage();
                return true;
            }
        });
        // This asset is loaded before the WebViewClient is installed; when a url parameter exists,
        // the loadUrl below replaces it.
        webView.loadUrl("file:///android_asset/up.html");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return onShouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(android.webkit.WebView view, SslErrorHandler handler,
                                           SslError error) {
                WebPage.this.onReceivedSslError(view, handler, error);
            }
        });
        if (!Utils.isEmptyOrNull(url)) {
            webView.loadUrl(url);
        }
        webView.setListener(new WebView.OnScrollListener() {
            @Override
            public void onScrollUp() {
            }

            @Override
            public void onScrollDown() {
            }
        });
    }

    /**
     * Returns true when images may be read. On Android 6.0 and later without the grant, it shows
     * an alert and returns false; the alert's second button opens the app settings.
     */
    private boolean verifyStoragePermission() {
        // Below API 23, permissions are granted at install time, so there is no runtime check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            final Alert alert = new Alert(activity);
            alert.setFirstText("您当前没有访问相册的权限");
            alert.addPositive("取消", new Alert.OnClickListener() {
                @Override
                public void onClick(Alert alert, View view) {
                    alert.dismiss();
                }
            });
            alert.addNegative("去授权", new Alert.OnClickListener() {
                @Override
                public void onClick(Alert alert, View view) {
                    alert.dismiss();
                    simpleSetting();
                }
            });
            alert.showDialog();
            return false;
        }
    }

    /**
     * Opens this app's details screen in system settings, identified by a "package" URI built from
     * the package name.
     */
    public void simpleSetting() {
        Intent intent = new Intent();
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            intent = new Intent(Settings.ACTION_SETTINGS);
            activity.startActivity(intent);
        }
    }

    protected final void selectImage() {
        // ACTION_PICK over external images, wrapped in a chooser so the user picks the app; the
        // result comes back to onActivityResult under REQ_CHOOSE.
        Intent innerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        innerIntent.setType("image/*");
        Intent wrapperIntent = Intent.createChooser(innerIntent, null);
        activity.startActivityForResult(wrapperIntent, REQ_CHOOSE);
    }

    /**
     * Overridable hook called from onCreate before any URL is loaded, so a subclass can call super
     * and then adjust settings.
     */
    protected void onSetWebSettings(WebSettings webSettings) {
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.supportMultipleWindows();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setNeedInitialFocus(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an https page load http subresources on API 21 and later.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
    }

    /**
     * Returns true when the URL is handled here and the WebView must not load it, and false to let
     * it load. The checks run in order, so a URL containing isclose=1 closes the page even if it
     * also carries another marker.
     */
    protected boolean onShouldOverrideUrlLoading(android.webkit.WebView view, String url) {
        // Runs on every navigation that reaches this method, before any of the checks.
        hideBottomUIMenu(activity.getWindow());
        if (url.contains("isclose=1")) {
            forward();
            return true;
        }
        // The WebView cannot load this scheme, so it goes to whichever app handles it. A failure
        // such as a missing handler is printed and swallowed, and true is returned either way.
        if (url.startsWith("mqqwpa://")) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        if (url.contains("t_jumpBrowser=1")) {
            Uri uri = Uri.parse(url.replace("t_jumpBrowser=1", ""));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Unlike the branch above, an exception from this start is not caught.
            activity.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Shows a dialog describing the certificate problem. Both buttons call handler.cancel(), so
     * the load stops whichever is pressed.
     */
    protected void onReceivedSslError(android.webkit.WebView view, final SslErrorHandler handler, SslError error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        String message = getString("gamesdk_string_ssl_certificate_error");

        // The primary error selects a specific message; any other code keeps the generic
        // certificate-error text as the message.
        switch (error.getPrimaryError()) {
            case SslError.SSL_UNTRUSTED:
                message = getString("gamesdk_string_ssl_untrusted");
                break;
            case SslError.SSL_EXPIRED:
                message = getString("gamesdk_string_ssl_expired");
                break;
            case SslError.SSL_IDMISMATCH:
                message = getString("gamesdk_string_ssl_idmismatch");
                break;
            case SslError.SSL_NOTYETVALID:
                message = getString("gamesdk_string_ssl_notyetvalid");
                break;
        }
        // The continue prompt is appended to whichever message was chosen.
        message += getString("gamesdk_string_ssl_error_continue");

        builder.setTitle(getString("gamesdk_string_ssl_certificate_error"));
        builder.setMessage(message);
        builder.setPositiveButton(getString("gamesdk_string_confirm"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
            }

        });
        builder.setNegativeButton(getString("gamesdk_string_cancel"), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
            }

        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Empty hooks for subclasses; onGoBack and onGoForward run just before the WebView moves in
     * history.
     */
    protected void onFinish() {
    }

    protected void onGoBack() {
    }

    protected void onGoForward() {
    }

    @Override
    protected void initView(String resName) {
        super.initView(resName);
        // Views are looked up by resource name, and each cast fails if the layout uses a different
        // view type for that name.
        webView = (WebView) findViewById("gamesdk_webview");
        webViewGoBack = (RelativeLayout) findViewById("gamesdk_footerbar_goback");
        webViewClose = (RelativeLayout) findViewById("gamesdk_footerbar_close");
        webViewRefresh = (RelativeLayout) findViewById("gamesdk_footerbar_refresh");
        webViewForward = (RelativeLayout) findViewById("gamesdk_footerbar_go_forward");
        navigationBar = (LinearLayout) findViewById("gamesdk_webview_navigation_bar");
        // The page itself listens, so these clicks are routed through onClick below.
        webViewGoBack.setOnClickListener(this);
        webViewClose.setOnClickListener(this);
        webViewForward.setOnClickListener(this);
        webViewRefresh.setOnClickListener(this);
        loading = findViewById("gamesdk_loading");
        progress = (ImageView) findViewById("gamesdk_loading_progress");
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view == webViewGoBack) {
            onGoBack();
            webView.goBack();
            hideBottomUIMenu(activity.getWindow());

        } else if (view == webViewRefresh) {
            webView.reload();
            hideBottomUIMenu(activity.getWindow());
        } else if (view == webViewForward) {
            onGoForward();
            webView.goForward();
            hideBottomUIMenu(activity.getWindow());
        } else if (view == webViewClose) {
            // The page is closed first, and then doClose notifies the platform callback.
            forward();
            doClose();
        }
    }

    protected void doClose() {
        // The callback comes from the GamePlatform singleton and receives 0. In this class only
        // the close button calls doClose; JsInterface.onClose closes without it.
        WebCallBack callBack = platform.getWebCallBack();
        if (callBack != null) {
            callBack.callback(0);
        }
    }

    protected void showLoading() {
        showLoading("");
    }

    /**
     * Shows the loading view and spins the progress image one full turn every 2000 ms around its
     * centre, repeating indefinitely. It also schedules a fallback close after
     * HttpClient.NET_TIMEOUT.
     */
    protected void showLoading(String msg) {
        loading.setVisibility(View.VISIBLE);
        Animation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(2000);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        progress.startAnimation(anim);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeLoading();
            }
        }, HttpClient.NET_TIMEOUT);
    }

    /**
     * Because showLoading(String) runs first, two closes are pending: one after millis and one
     * after NET_TIMEOUT.
     */
    protected void showLoading(int millis) {
        showLoading("");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeLoading();
            }
        }, millis);
    }

    protected void closeLoading() {
        loading.setVisibility(View.GONE);
    }

    /**
     * With no previous page there is nothing to return to, so the whole activity finishes.
     */
    public void forward() {
        if (prevPage == null) {
            activity.finish();
        } else {
            super.forward();
        }
    }

    /**
     * Methods marked JavascriptInterface are called on a WebView background thread, so each one
     * posts its page change to the UI thread.
     */
    private class JsInterface {
        @JavascriptInterface
        public void onClose() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    forward();
                }
            });
        }

        @JavascriptInterface
        public void onBind(final String result) {
            System.out.println("onBind:" + result);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Bundle extra = new Bundle();
                    extra.putString("result", result);
                    // Hands the bundle, holding the JavaScript string under key "result", to the
                    // inherited forward with code 11.
                    WebPage.this.forward(11, extra);
                }
            });
        }
    }

    /**
     * Resolves the picked image to a file uri, looking up the media store path
     * when the result is not already a file uri.
     */

    private Uri afterChosePic(Intent data) {

        if (data == null) {
            return null;
        }

        // A file-scheme URI needs no lookup and is returned as is.
        Uri uri = data.getData();
        if (uri != null && uri.getScheme().equals("file")) {
            return uri;
        }

        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.getContentResolver().query(
                data.getData(), proj, null, null, null);
        if (cursor == null) {
            return null;
        } else {
            int columnIndex = cursor.getColumnIndexOrThrow(proj[0]);
            cursor.moveToFirst();
            String path = cursor.getString(columnIndex);
            if (path != null) {
                return Uri.fromFile(new File(path));
            }
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel answers both stored callbacks with null, whatever the request code, so the
        // WebView's file input is released and can be used again.
        if (resultCode == Activity.RESULT_CANCELED) {

            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }
            return;
        }

        if (requestCode == REQ_CHOOSE) {
            // Nothing is waiting for a file, so there is nothing to answer.
            if (mUploadMessage == null && uploadMessageAboveL == null)
                return;


            // This single Uri is used only by the legacy callback; it is null when there is no
            // data or the result was not OK.
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();

            // Only one callback is answered per result, and the array callback takes precedence.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }
    }

    /**
     * Builds the Uri array for the onShowFileChooser callback; any result other than OK, or a null
     * intent, answers null.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQ_CHOOSE || uploadMessageAboveL == null)
            return;

        Uri[] results = null;

        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // A multi-select returns its items in ClipData, giving one Uri per item in pick
                // order.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);

                        results[i] = item.getUri();
                    }
                }
                // When the data string is present, it replaces any ClipData array with a
                // single-element array; for example, a single pick yields one content URI.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // The callback is answered once and then cleared, so a later result cannot reach it again.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

}
