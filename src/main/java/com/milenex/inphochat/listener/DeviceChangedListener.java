/*
 * Callback carrying a message string when a user-exists notification arrives.
 */
package com.milenex.inphochat.listener;

public interface DeviceChangedListener {
    public void onUserExistNotification(String message);
}
