/*
 * Holds a shared twitter4j setup built from the app's consumer key and secret: a factory, the
 * current Twitter client and a cached OAuth request token. setTwitterFactory swaps in a client
 * bound to an access token. reset clears the login flag and replaces the shared instance with a
 * fresh one.
 */
package com.milenex.inphochat.utils;

import com.milenex.inphochat.data.Config;
import com.milenex.inphochat.encryption.PreferenceManager;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterConnectUtils {

    static TwitterConnectUtils instance = new TwitterConnectUtils();

    private TwitterFactory twitterFactory = null;
    private Twitter twitter;
    private RequestToken requestToken = null;

    public TwitterConnectUtils() {
        ConfigurationBuilder builder = new ConfigurationBuilder();
        builder.setOAuthConsumerKey(Config.twitterConsumerKey);
        builder.setOAuthConsumerSecret(Config.twitterSecretKey);

        Configuration configuration = builder.build();

        twitterFactory = new TwitterFactory(configuration);
        twitter = twitterFactory.getInstance();
        requestToken = null;
    }

    public static TwitterConnectUtils getInstance() {
        return instance;
    }

    public TwitterFactory getTwitterFactory() {
        return twitterFactory;
    }

    /**
     * The factory is kept; only the client is replaced by one authorized with the given access
     * token.
     */
    public void setTwitterFactory(AccessToken accessToken) {
        this.twitter = twitterFactory.getInstance(accessToken);
    }

    public Twitter getTwitter() {
        return twitter;
    }

    public RequestToken getRequestToken() {
        // The token is fetched once for the callback URL and then reused. On TwitterException it
        // stays null, so the next call tries again.
        if (requestToken == null) {
            try {
                requestToken = twitterFactory.getInstance().getOAuthRequestToken(Config.twitterCallbackUrl);
            } catch (TwitterException e) {
                e.printStackTrace();
            }
        }
        return requestToken;
    }

    public void reset() {
        PreferenceManager.getInstance().setTwitterIsLogin(false);
        twitter = null;
        twitterFactory = null;
        // Callers must read getInstance again after reset to reach the new object, because this
        // one's factory and client are now null.
        instance = new TwitterConnectUtils();
    }
}
