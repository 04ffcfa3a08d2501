/*
 * Configures the Twitter kit with an app key and secret and signs the user in, reporting the
 * session's token and secret to a listener. init must run first: it stores the activity,
 * initializes Twitter with debug logging and debug mode, and creates the auth client. login reuses
 * an active session when one exists; otherwise it starts authorization, whose result comes back
 * through onActivityResult. getString and findResID look up string resources by name, for the
 * message shown when authorization fails.
 */
package com.platform.sdk.twitter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.platform.sdk.twitter.listener.BTTwitterLoginListener;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

public class BTTwitterSDK {
	private static BTTwitterSDK instance = new BTTwitterSDK();

	public static BTTwitterSDK getInstance(){
		return instance;
	}

	private Activity mActivity;
	/**
	 * Created in init; logout and onActivityResult skip their work while it is null.
	 */
	private TwitterAuthClient authClient;

	/**
	 * 初始化SDK.
	 *
	 * @param activity
	 * @param appkey
	 * @param appsecret
	 */
	public void init(Activity activity, String appkey, String appsecret) {
		this.mActivity = activity;
		TwitterConfig config = new TwitterConfig.Builder(activity)
				.logger(new DefaultLogger(Log.DEBUG))//enable debug logging
				.twitterAuthConfig(new TwitterAuthConfig(appkey, appsecret))//pass the created app Consumer KEY and Secret
				.debug(true)//enable debug mode
				.build();
		Twitter.initialize(config);

		authClient = new TwitterAuthClient();

	}

	/**
	 * 登录接口.
	 *
	 * @param listener
	 */
	public void login(final BTTwitterLoginListener listener) {
		// An existing session returns its credentials at once, with no authorization screen.
		TwitterSession session = TwitterCore.getInstance().getSessionManager().getActiveSession();
		if (session == null) {
			authClient.authorize(mActivity, new Callback<TwitterSession>() {
				@Override
				public void success(Result<TwitterSession> result) {
					Log.w("BTTwitterSDK", "success: "+ result);
					if(result == null) {
						listener.onFailed();
					}else {
						// Passes the OAuth token and secret of the newly authorized session.
						listener.onSuccess(result.data.getAuthToken().token, result.data.getAuthToken().secret);
					}
				}

				@Override
				public void failure(TwitterException exc) {
					Log.w("BTTwitterSDK", "failure: "+ exc + "---" + getString("gamesdk_string_Twitter_fail"));
					// Shows a short toast from the named string resource before reporting failure.
					Toast.makeText(mActivity, getString("gamesdk_string_Twitter_fail"),Toast.LENGTH_SHORT).show();
					listener.onFailed();
				}
			});
		} else {
			// Same token and secret pair as the authorized path, taken from the existing session.
			listener.onSuccess(session.getAuthToken().token, session.getAuthToken().secret);
		}
	}

	/**
	 * 登出接口
	 */
	public void logout() {
		if(authClient != null) {
			// Cancels any authorization flow in progress through the auth client.
			authClient.cancelAuthorize();
		}
	}

	/**
	 * 当Activity返回时，需要调用此接口
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(authClient != null) {
			// The authorize callbacks in login only fire once the result is forwarded here.
			authClient.onActivityResult(requestCode, resultCode, data);
		}
	}

	public String getString(String strName){
		return mActivity.getString(findResID(strName));
	}

	/**
	 * 获取资源ID.
	 *
	 * @param strName
	 * @return
	 */
	public int findResID(String strName){
		// Stays 0 when the name is unknown or the lookup throws; passing 0 to getString then
		// throws Resources.NotFoundException.
		int resID = 0;
		try{
			resID = mActivity.getResources().getIdentifier(strName, "string", mActivity.getPackageName());
		}catch (Exception e){
			e.printStackTrace();
		}
		return resID;
	}
}
