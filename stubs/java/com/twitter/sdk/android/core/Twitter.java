// Stand-in for Twitter Kit's com.twitter.sdk.android.core.Twitter: holds the configuration that
// Twitter.initialize was given (the latest call wins).
package com.twitter.sdk.android.core;

public class Twitter {
    private static volatile TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
        if (twitterConfig.logger != null) {
            twitterConfig.logger.d("Twitter", "initialized, debug=" + twitterConfig.debug);
        }
    }

    static TwitterConfig getConfig() {
        if (config == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return config;
    }
}
