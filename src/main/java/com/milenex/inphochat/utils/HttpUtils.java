/*
 * Keeps one lazily built upload HTTP client, created with HttpClientBuilder passing false and the
 * platform User-Agent, and shuts it down on a background thread when destroyed. The getter and
 * destroyHttpClient share the instance lock, so the next get after a destroy builds a new client.
 */
package com.milenex.inphochat.utils;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.http.HttpClientBuilder;

import org.apache.http.client.HttpClient;
import org.apache.http.params.CoreProtocolPNames;

/**
 * This class represents http related methods
 */
public class HttpUtils {

    private static final Logger logger = LoggerFactory.getLogger(HttpUtils.class);

    private static final HttpUtils instance = new HttpUtils();

    public static HttpUtils getInstance() {
        return instance;
    }

    public HttpClient uploadHttpClient = null;

    /**
     * Returns the upload client, creating it on first use.
     */
    public synchronized HttpClient getUploadHttpClient() {

        if (uploadHttpClient == null) {
            uploadHttpClient = HttpClientBuilder.getNewHttpClient(false);
            uploadHttpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, System.getProperty("http.agent"));
        }

        return uploadHttpClient;
    }

    /**
     * Clears the field under the lock, then shuts the old connection manager down off the caller's
     * thread; errors there are only logged.
     */
    public void destroyHttpClient() {
        final HttpClient client;
        synchronized (this) {
            client = uploadHttpClient;
            uploadHttpClient = null;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (client != null) {
                        client.getConnectionManager().shutdown();
                    }
                } catch (Exception ex) {
                    logger.error("Exception ", ex);
                }
            }
        }).start();
    }
}
