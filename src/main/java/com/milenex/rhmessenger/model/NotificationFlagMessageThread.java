/*
 * Notification thread for flagged messages, with the same shape as the channel variant: a
 * FlagNotification list, an unread count and a canShow flag on top of the base channel fields. The
 * constructor stores the caller's list itself rather than a copy, and assigns no other defaults.
 */
package com.milenex.rhmessenger.model;

import com.milenex.inphochat.modeldata.FlagNotification;

import java.util.List;

public class NotificationFlagMessageThread extends NotificationThreadData {
    private List<FlagNotification> flagNotifications;
    private long unread;
    /**
     * Held for callers to read, and has no effect on the other fields.
     */
    private boolean canShow;

    public NotificationFlagMessageThread(String key, String channel, String channelID,
                                        String time, List<FlagNotification> flagNotifications, long unread, boolean canShow) {
        super(key, channel, channelID, time);
        this.flagNotifications = flagNotifications;
        this.unread = unread;
        this.canShow = canShow;
    }

    public List<FlagNotification> getFlagNotifications() {
        return flagNotifications;
    }

    public void setFlagNotifications(List<FlagNotification> flagNotifications) {
        this.flagNotifications = flagNotifications;
    }

    public long getUnread() {
        return unread;
    }

    public void setUnread(long unread) {
        this.unread = unread;
    }

    public boolean isCanShow() {
        return canShow;
    }

    public void setCanShow(boolean canShow) {
        this.canShow = canShow;
    }
}
