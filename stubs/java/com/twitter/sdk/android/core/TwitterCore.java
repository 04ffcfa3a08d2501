// Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterCore: the auth config and the
// session manager of the initialized Twitter.
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static TwitterCore instance;

    private final TwitterConfig config;
    private final SessionManager<TwitterSession> sessionManager;

    private TwitterCore(TwitterConfig config) {
        this.config = config;
        this.sessionManager = new SessionManager<>(config.context);
    }

    public static synchronized TwitterCore getInstance() {
        TwitterConfig config = Twitter.getConfig();
        // Here a new Twitter config replaces the instance and sessions; Twitter Kit keeps one.
        if (instance == null || instance.config != config) {
            instance = new TwitterCore(config);
        }
        return instance;
    }

    public TwitterAuthConfig getAuthConfig() {
        return config.twitterAuthConfig;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}
