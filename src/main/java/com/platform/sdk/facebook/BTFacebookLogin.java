/*
 * Wraps the Facebook login manager behind one eagerly created instance. init stores the activity,
 * creates a callback manager and registers a single callback. That callback turns Facebook's
 * success, cancel and error outcomes into calls on the listener stored by the latest login call.
 * login starts a read-permission login, and the host must pass activity results to
 * onActivityResult so the callback manager can deliver the outcome. init must run before login or
 * onActivityResult, because both use the activity and callback manager it sets.
 */
package com.platform.sdk.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.platform.sdk.facebook.listener.BTFacebookLoginListener;

import java.util.Arrays;

public class BTFacebookLogin {

    private static BTFacebookLogin instance = new BTFacebookLogin();
    private Activity mActivity;
    /**
     * Created in init; onActivityResult dereferences it without a check, so it needs init to have
     * run first.
     */
    private CallbackManager mCallbackManager;
    /**
     * Set by each login call and read inside the callback registered in init, so outcomes go to
     * the listener of the most recent login.
     */
    private BTFacebookLoginListener mLoginListener;

    public static BTFacebookLogin getInstance() {
        return instance;
    }

    /**
     * 初始化SDK.
     */
    public void init(Activity activity) {
        this.mActivity = activity;

        //不要注释，在onActivityResult需要用到
        mCallbackManager = CallbackManager.Factory.create();
        // Callback registration
        Log.e("BTSDK", "registerCallback=");
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The decision uses the SDK's current global token rather than the one in
                        // loginResult.
                        AccessToken accessToken = AccessToken.getCurrentAccessToken();
                        // Only whether a token exists is logged, never its value
                        Log.e("BTSDK", "accessToken=" + (accessToken != null));
                        Log.e("BTSDK", ".loginResult.accessToken=" + (loginResult.getAccessToken() != null));
                        Log.e("BTSDK", ".loginResult.isExpired=" + loginResult.getAccessToken().isExpired());
                        // A missing or expired token counts as failure; only a live token's string
                        // reaches onSuccess.
                        if (accessToken == null || accessToken.isExpired()) {
                            mLoginListener.onFailed();
                        } else {
                            mLoginListener.onSuccess(accessToken.getToken());
                        }
                    }

                    @Override
                    public void onCancel() {
                        Log.d("BTSDK", "BTFacebookLogin onCancel");
                        mLoginListener.onCancel();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        mLoginListener.onFailed();
                        Log.d("BTFacebookLogin", exception.getMessage());
                        exception.printStackTrace();
                    }
                });
    }

    /**
     * 登录接口.
     *
     * @param listener
     */
    public void login(BTFacebookLoginListener listener) {
        mLoginListener = listener;
        LoginManager loginManager = LoginManager.getInstance();
        // Re-applies the manager's current audience and login behaviour, so these two lines leave
        // both settings unchanged.
        loginManager.setDefaultAudience(loginManager.getDefaultAudience());
        loginManager.setLoginBehavior(loginManager.getLoginBehavior());
        Log.e("BTSDK", "login: " + loginManager.getLoginBehavior());
        Log.e("BTSDK", "logInWithReadPermissions=");
        // Only the public_profile permission is requested; the outcome arrives later through
        // onActivityResult and the registered callback.
        loginManager.logInWithReadPermissions(mActivity, Arrays.asList("public_profile"));
    }

    /**
     * 登出接口
     */
    public void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * 当Activity返回时，需要调用此接口
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("BTSDK", "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        // Hands the result to the callback manager, which then invokes the callback registered in
        // init.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
