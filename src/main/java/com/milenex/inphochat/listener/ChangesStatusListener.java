/*
 * Callback reporting whether setting a status succeeded, together with the status string.
 */
package com.milenex.inphochat.listener;

public interface ChangesStatusListener {
    void onSetStatusCallback(Boolean success, String status);
}
