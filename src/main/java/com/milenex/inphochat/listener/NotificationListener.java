/*
 * Callback receiving a notification's type and text as strings, plus its
 * Notification.NotificationType value.
 */
package com.milenex.inphochat.listener;

import com.milenex.inphochat.modeldata.Notification;

public interface NotificationListener {
    void onNotificationReceived(String type, String notification,
                                Notification.NotificationType notificationType);
}
