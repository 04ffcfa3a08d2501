// Stand-in for Twitter Kit's com.twitter.sdk.android.tweetcomposer.ComposerActivity: a plain
// screen with the tweet text (text + hashtags) and two buttons (tagged "tweet" and "cancel").
// There is no Twitter server: "tweet" uploads by reading the image through its content URI with
// the session's token present, then reports as Twitter Kit's upload service does, with the
// broadcasts UPLOAD_SUCCESS or UPLOAD_FAILURE; cancel or back reports TWEET_COMPOSE_CANCEL.
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.twitter.sdk.android.core.TwitterSession;

import java.io.InputStream;

public class ComposerActivity extends Activity {

    static final String EXTRA_USER_TOKEN = "EXTRA_USER_TOKEN";
    static final String EXTRA_IMAGE_URI = "EXTRA_IMAGE_URI";
    static final String EXTRA_TEXT = "EXTRA_TEXT";
    static final String EXTRA_HASHTAGS = "EXTRA_HASHTAGS";
    static final String UPLOAD_SUCCESS = "com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS";
    static final String UPLOAD_FAILURE = "com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE";
    static final String TWEET_COMPOSE_CANCEL = "com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL";

    private EditText textView;
    private boolean reported;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra(EXTRA_TEXT);
        String hashtags = getIntent().getStringExtra(EXTRA_HASHTAGS);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        textView = new EditText(this);
        textView.setText((text == null ? "" : text) + (hashtags == null || hashtags.isEmpty() ? "" : " " + hashtags));
        layout.addView(textView);
        Button tweet = new Button(this);
        tweet.setText("Tweet");
        tweet.setTag("tweet");
        tweet.setOnClickListener(v -> tweet());
        layout.addView(tweet);
        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setTag("cancel");
        cancel.setOnClickListener(v -> report(TWEET_COMPOSE_CANCEL));
        layout.addView(cancel);
        setContentView(layout);
    }

    private void tweet() {
        String token = getIntent().getStringExtra(EXTRA_USER_TOKEN);
        Uri image = getIntent().getParcelableExtra(EXTRA_IMAGE_URI);
        boolean uploaded = token != null;
        if (uploaded && image != null) {
            try (InputStream in = getContentResolver().openInputStream(image)) {
                uploaded = in != null && in.read() != -1;
            } catch (Exception e) {
                uploaded = false;
            }
        }
        report(uploaded ? UPLOAD_SUCCESS : UPLOAD_FAILURE);
    }

    @Override
    public void onBackPressed() {
        report(TWEET_COMPOSE_CANCEL);
    }

    private void report(String action) {
        if (!reported) {
            reported = true;
            sendBroadcast(new Intent(action).setPackage(getPackageName()));
        }
        finish();
    }

    public static class Builder {
        private final Context context;
        private TwitterSession session;
        private Uri imageUri;
        private String text;
        private String hashtags;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null");
            }
            this.context = context;
        }

        public Builder session(TwitterSession session) {
            if (session == null || session.getAuthToken() == null) {
                throw new IllegalArgumentException("TwitterSession token must not be null");
            }
            this.session = session;
            return this;
        }

        public Builder image(Uri imageUri) {
            this.imageUri = imageUri;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder hashtags(String... hashtags) {
            StringBuilder sb = new StringBuilder();
            for (String tag : hashtags) {
                if (tag == null || tag.isEmpty()) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(tag.startsWith("#") ? tag : "#" + tag);
            }
            this.hashtags = sb.toString();
            return this;
        }

        public Intent createIntent() {
            if (session == null) {
                throw new IllegalStateException("Must set a TwitterSession");
            }
            Intent intent = new Intent(context, ComposerActivity.class);
            intent.putExtra(EXTRA_USER_TOKEN, session.getAuthToken().token);
            intent.putExtra(EXTRA_IMAGE_URI, imageUri);
            intent.putExtra(EXTRA_TEXT, text);
            intent.putExtra(EXTRA_HASHTAGS, hashtags);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return intent;
        }
    }
}
