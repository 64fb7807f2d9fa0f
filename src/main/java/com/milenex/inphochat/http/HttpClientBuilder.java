package com.milenex.inphochat.http;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.BasicClientConnectionManager;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.SchemeRegistryFactory;

/**
 * Builds the DefaultHttpClient instances the app sends its HTTP requests with.
 */
public class HttpClientBuilder {

    /**
     * The client knows http and https; a request goes over TLS only when its URL is https, which
     * the server settings decide (is_secured). Certificates get the platform's default checks.
     *
     * @param threadSafe true for a client that several threads share (pooled connections), false
     *                   for a client that runs one request at a time
     */
    public static DefaultHttpClient getNewHttpClient(boolean threadSafe) {
        ClientConnectionManager connectionManager;
        if (threadSafe) {
            PoolingClientConnectionManager pool = new PoolingClientConnectionManager(SchemeRegistryFactory.createDefault());
            pool.setDefaultMaxPerRoute(10);
            connectionManager = pool;
        } else {
            connectionManager = new BasicClientConnectionManager(SchemeRegistryFactory.createDefault());
        }

        return new DefaultHttpClient(connectionManager);
    }
}
