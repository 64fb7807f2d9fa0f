package com.milenex.inphochat.client;

import com.milenex.inphochat.http.HttpClientBuilder;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * A DefaultHttpClient for one-off posts (crash reports) made away from the shared clients. It
 * knows the same schemes as the clients of HttpClientBuilder: TLS only for https URLs.
 */
public class HttpClientCustom extends DefaultHttpClient {

    public HttpClientCustom() {
        super(HttpClientBuilder.getNewHttpClient(false).getConnectionManager());
    }
}
