/*
 * Sets up the three sign-in SDKs each time it is created, then starts the first page for the
 * intent's action. It forwards every activity result to those SDKs and to currentPage. The pages
 * get this activity and a Bundle; with no extras, or an action that matches none of the four, no
 * page is started.
 */
package com.branefen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.branefen.lib.GamePlatform;
import com.branefen.pages.BindPage;
import com.branefen.pages.LoginMainPage;
import com.branefen.pages.Page;
import com.branefen.pages.ProtocolPage;
import com.branefen.pages.WebPage;
import com.branefen.utils.Utils;
import com.platform.sdk.facebook.BTFacebookLogin;
import com.platform.sdk.twitter.BTTwitterSDK;

/**
 * The one Activity of the SDK. Its "action" extra picks the first page: login, usercenter (the
 * "url" extra), agree (the agreement, view only) or bind (the current user).
 */
public class PlatformActivity extends Activity {

    /**
     * The page shown now; it gets the activity results.
     */
    public static Page currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BTFacebookLogin.getInstance().init(this);
        BTTwitterSDK.getInstance().init(this, resString("gamesdk_twitter_consumer_key"),
                resString("gamesdk_twitter_consumer_secret"));
        GamePlatform.getInstance().getGoogleSDK().initLoginSDK(this, resString("gamesdk_google_app_id"));

        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        String action = extras.getString("action");
        if ("login".equals(action)) {
            new LoginMainPage(this, null, extras).start();
        } else if ("usercenter".equals(action)) {
            new WebPage(this, null, extras).start();
        } else if ("agree".equals(action)) {
            // The intent's extras are not passed on; the agreement page gets only onlyShow set to
            // true.
            Bundle bundle = new Bundle();
            bundle.putBoolean("onlyShow", true);
            new ProtocolPage(this, null, bundle).start();
        } else if ("bind".equals(action)) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("user", GamePlatform.getInstance().getUser());
            new BindPage(this, null, bundle).start();
        }
    }

    private String resString(String name) {
        // findStringID gives 0 for a missing name, and getString(0) throws
        // Resources.NotFoundException, so every name read here must exist among the app's strings.
        return getString(Utils.findStringID(this, name));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to all three SDKs and then to the page, whatever the request code.
        BTFacebookLogin.getInstance().onActivityResult(requestCode, resultCode, data);
        BTTwitterSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        GamePlatform.getInstance().getGoogleSDK().onActivityResult(requestCode, resultCode, data);
        // currentPage is static, shared by every instance, and may be null here.
        if (currentPage != null) {
            currentPage.onActivityResult(requestCode, resultCode, data);
        }
    }
}
