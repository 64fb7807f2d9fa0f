package com.milenex.rhmessenger.listener;

import com.milenex.rhmessenger.widget.RHMNotificationView;

/**
 * Fragment listener to interact with adapter for view , string and listener
 *
 */

public interface IRHMNotification {

    /**
     * Implementers give the notification view type, plus the two string values as ints.
     */
    public RHMNotificationView.NotificationView getType();

    public int getStringAllNotification();

    public int getStringNoResult();
}
