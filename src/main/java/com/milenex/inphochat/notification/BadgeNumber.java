/*
 * Works out the app's badge counts by adding unread and unhandled totals from the message,
 * notification and flag repositories. The total is chat plus my-channel plus subscription. Chat is
 * unread one-to-one and group messages. My-channel adds unread channel messages, unhandled
 * approvals and the two flag counts. Nothing is cached, so each call queries the repositories
 * again.
 */
package com.milenex.inphochat.notification;

import com.milenex.inphochat.data.FlagNotificationRepository;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.data.NotificationRepository;

public class BadgeNumber {
    /**
     * This runs every query in the class once, so it costs as much as all the separate getters
     * together.
     */
    public static long getAllNumber(){
        return getChatNumber() + getMyChannelNumber() + getMySubscriptionNumber();
    }

    public static long getChatNumber(){
        return getUnViewedSingleChatNumber() + getUnViewGroupChatNumber();
    }

    public static long getMyChannelNumber(){
        // Beyond unread channel messages, this also counts inbox items: distinct unhandled
        // approval notifications and flagged channels and messages.
        return getUnViewedMyChannelMessageNumber() + getUnHandledApproval() + getUnHandleFlagChannel() + getUnHandeFlagMessage();
    }

    public static long getMySubscriptionNumber(){
        return getUnViewedMySubscriptionMessageNumber();
    }

    //============================= MY CHANNEL ======================================================
    public static long getUnViewedMyChannelMessageNumber(){
        return MessageRepository.getInstance().getAllNotReadMyChannelSize();
    }

    public static long getUnViewedMySubscriptionMessageNumber(){
        return MessageRepository.getInstance().getAllNotReadMySubscriptionSize();
    }

    //============================= CHAT ======================================================
    public static long getUnViewedSingleChatNumber(){
        return MessageRepository.getInstance().getAllNotReadMessageUserSize();
    }

    public static long getUnViewGroupChatNumber(){
        return MessageRepository.getInstance().getAllNotReadMessageGroupSize();
    }

    //============================= INBOX ======================================================
    public static long getUnHandledApproval() {
        return NotificationRepository.getInstance().getNotificationCountNotHandledDistinct();
    }

    public static long getUnHandeFlagMessage(){
        // Both flag counts pass null as the repository argument, and the result depends on how the
        // repository reads that null.
        return FlagNotificationRepository.getInstance().getCountOfNotificationMessage(null);
    }

    public static long getUnHandleFlagChannel(){
        return FlagNotificationRepository.getInstance().getCountOfNotificationChannel(null);
    }
}
