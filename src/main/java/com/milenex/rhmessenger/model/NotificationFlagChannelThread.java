/*
 * Notification thread of flag notifications for one channel. It adds a list of FlagNotification
 * entries, an unread count and a canShow flag to the base channel key, name, id and time. The list
 * reference is kept as passed in, so changes a caller makes to that list show through
 * getFlagNotifications.
 */
package com.milenex.rhmessenger.model;

import com.milenex.inphochat.modeldata.FlagNotification;

import java.util.List;

public class NotificationFlagChannelThread extends NotificationThreadData {
    private List<FlagNotification> flagNotifications;
    private long unread;
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean canShow;

    public NotificationFlagChannelThread(String key, String channel, String channelID,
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
