package com.milenex.rhmessenger.util;

import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.FlagNotification;
import com.milenex.inphochat.modeldata.Notification;
import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.rhmessenger.model.NotificationApprovalData;
import com.milenex.rhmessenger.model.NotificationThreadData;

import java.util.Comparator;
import java.util.List;

/**
 * Helpers for the notification screen: approval rows, ownership check and the sort orders of flag
 * requests and notification threads.
 */
public class NotificationDataUtils {

    /**
     * True when the channel is owned or administered by the active account; null counts as not.
     */
    public static boolean isMyChannel(Channel channel) {
        return channel != null && channel.isMyChannel() != null && channel.isMyChannel();
    }

    /**
     * Adds one approval row per subscription request, in the given order, and returns the date
     * label of the first request ("" when it has no time), or null when the list is empty.
     */
    public static String populateNotificationApproval1(List<NotificationApprovalData> tempList, List<Notification> notifications) {
        String groupTime = null;
        for (Notification notification : notifications) {
            if (notification == null) {
                continue;
            }
            tempList.add(new NotificationApprovalData(notification.getNotificationDisplayName(), notification.getNotificationJid()));
            if (groupTime == null) {
                groupTime = notification.getNotificationcreatedTimestamp() != null
                        ? CalendarUtils.getInstance().formatingDate(notification.getNotificationcreatedTimestamp()) : "";
            }
        }
        return groupTime;
    }

    /**
     * Newest flag request first; requests without a time go last.
     */
    public static class FlagNotificationSort implements Comparator<FlagNotification> {

        @Override
        public int compare(FlagNotification a, FlagNotification b) {
            if (a.getReceivedTime() == null && b.getReceivedTime() == null)
                return 0;
            else if (a.getReceivedTime() == null)
                return 1;
            else if (b.getReceivedTime() == null)
                return -1;
            else
                return b.getReceivedTime().compareTo(a.getReceivedTime());
        }
    }

    /**
     * Threads by channel name, ignoring case; a thread without a name goes last.
     */
    public static class NotificationUnhandledThreadComparator implements Comparator<NotificationThreadData> {

        @Override
        public int compare(NotificationThreadData a, NotificationThreadData b) {
            if (a.getChannelName() == null && b.getChannelName() == null)
                return 0;
            else if (a.getChannelName() == null)
                return 1;
            else if (b.getChannelName() == null)
                return -1;
            else
                return a.getChannelName().compareToIgnoreCase(b.getChannelName());
        }
    }
}
