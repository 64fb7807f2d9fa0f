/*
 * Two actions: post with no argument, or postNew with an expiry Date for a shortcut.
 */
package com.milenex.inphochat.listener;

import java.util.Date;

public interface IRHMChannelNotificationApproval {

    void post();

    void postNew(Date shortcutExpiryDate);
}
