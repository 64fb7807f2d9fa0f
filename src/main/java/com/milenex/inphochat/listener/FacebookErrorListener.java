/*
 * Callback receiving a Facebook error as a single string.
 */
package com.milenex.inphochat.listener;

public interface FacebookErrorListener {
    void onFacebookError(String s);
}
