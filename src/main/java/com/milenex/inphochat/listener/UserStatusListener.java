/*
 * Callback receiving a user status update as a single string.
 */
package com.milenex.inphochat.listener;

public interface UserStatusListener {
    void onStatusUpdate(String statusUpdate);
}
