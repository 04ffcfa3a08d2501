/*
 * Shares an image and text on Twitter, signing in first when no session is active. init sets up
 * the activity, the Twitter config and the auth client. Both compose methods store the listener
 * that BTTwitterReceiver reads. When no session exists, they authorize and, on success, call
 * themselves again with the same arguments, which then finds the new session. composeNative loads
 * a file through BTTwitterTools and opens the TweetComposer. compose loads an asset-based file and
 * starts ComposerActivity with the session. Image files are passed as content URIs from the
 * FileProvider whose authority is the package name plus ".fileprovider".
 */
package com.platform.sdk.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.platform.sdk.twitter.listener.BTTwitterShareListener;
import com.platform.sdk.twitter.tools.BTTwitterTools;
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
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;

public class BTTwitterShareSDK {
	private static BTTwitterShareSDK instance = new BTTwitterShareSDK();

	public static BTTwitterShareSDK getInstance() {
		return instance;
	}

	private Activity mActivity;
	private TwitterAuthClient authClient;
	/**
	 * Replaced by each compose call and read by BTTwitterReceiver, so only the latest share gets
	 * broadcast results.
	 */
	private BTTwitterShareListener listener;

	/**
	 * Protected so BTTwitterReceiver, in the same package, can reach the listener.
	 */
	protected BTTwitterShareListener getTwitterShareListener() {
		return listener;
	}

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
	 * 通过本地图片发送Twitter
	 */
	public void composeNative(final String imageUrl, final String text, final String hashTags, final BTTwitterShareListener listener) {
		this.listener = listener;
		TwitterSession session = TwitterCore.getInstance().getSessionManager()
				.getActiveSession();
		if (session == null) {
			authClient.authorize(mActivity, new Callback<TwitterSession>() {
				@Override
				public void success(Result<TwitterSession> result) {
					// Calls itself again once authorization succeeds; the session is active by
					// then, so the second call takes the compose branch.
					composeNative(imageUrl, text, hashTags, listener);
				}

				@Override
				public void failure(TwitterException exc) {
					listener.onFailed();
				}
			});
		} else {
			File image = BTTwitterTools.getFileFormSDCard(mActivity, imageUrl);
			// getUriForFile throws IllegalArgumentException if the file is outside the paths
			// configured for that provider.
			Uri imageUri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() +".fileprovider", image);

			new TweetComposer.Builder(mActivity)
					.text(text)
					.image(imageUri)
					.show();
			// Reports success as soon as the composer is shown, not when a tweet is posted.
			listener.onSuccess();
		}
	}

	/**
	 * 通过assets下面的图片发送Twitter
	 */
	public void compose(final String imageUrl, final String text, final String hashTags, final BTTwitterShareListener listener) {
		this.listener = listener;
		TwitterSession session = TwitterCore.getInstance().getSessionManager()
				.getActiveSession();
		if (session == null) {
			authClient.authorize(mActivity, new Callback<TwitterSession>() {
				@Override
				public void success(Result<TwitterSession> result) {
					compose(imageUrl, text, hashTags, listener);
				}

				@Override
				public void failure(TwitterException exc) {
					listener.onFailed();
				}
			});
		} else {
			File image = BTTwitterTools.getAssetsFileFormSDCard(mActivity, imageUrl);
			Uri imageUri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() +".fileprovider", image);

			// Unlike composeNative, this path passes the session and hashtags, and its outcome is
			// reported through the composer broadcasts that BTTwitterReceiver handles.
			final Intent intent = new ComposerActivity.Builder(mActivity)
					.session(session)
					.image(imageUri)
					.text(text)
					.hashtags(hashTags)
					.createIntent();
			mActivity.startActivity(intent);
		}
	}

	/**
	 * 当Activity返回时，需要调用此接口
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (authClient != null) {
			// Needed so the authorize callbacks in both compose methods fire.
			authClient.onActivityResult(requestCode, resultCode, data);
		}
	}
}
