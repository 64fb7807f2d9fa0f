package com.milenex.notification.builder;

import android.app.Notification;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.milenex.inphochat.R;
import com.milenex.notification.action.NotificationAction;
import com.milenex.notification.action.NotificationPending;
import com.milenex.notification.inbox.NotificationInbox;
import com.milenex.notification.model.NotificationGlobalData;

/**
 * Builds the Notification for NotificationGlobalData. Requests get approve/reject buttons;
 * messages get the unread counters of chats, my channels and subscriptions as buttons that open
 * those lists. Several unread messages of one chat are shown inbox style.
 */
public class NotificationBuild {

    public static Notification buildMessageNotification(Context context, NotificationGlobalData data) {
        String title = data.getContent() != null ? data.getContent() : context.getString(R.string.app_name);
        String text = data.getLastMessage() != null ? data.getLastMessage() : "";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.logo_notification)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(text)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL);
        if (data.getPendingIntent() != null) {
            builder.setContentIntent(data.getPendingIntent());
        }
        if (data.getLargeIcon() != null) {
            builder.setLargeIcon(data.getLargeIcon());
        }

        switch (getType(data)) {
            case INBOX_STYLE:
                NotificationInbox inbox = data.getInbox();
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle().setBigContentTitle(title);
                for (String line : inbox.getLines()) {
                    inboxStyle.addLine(line);
                }
                inboxStyle.setSummaryText(String.valueOf(inbox.getUnreadCount()));
                builder.setStyle(inboxStyle).setNumber((int) inbox.getUnreadCount());
                break;
            case SUBSCRIPTION_ONLY:
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
                addRequestActions(context, builder, data);
                return builder.build();
            default:
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        }

        if (data.getLastAction() != NotificationAction.LastAction.FAILED_MESSAGE) {
            builder.addAction(NotificationAction.myChatAction.resID, String.valueOf(data.getMyChatNumber()),
                    NotificationPending.getPendingIntentMyChat(context));
            builder.addAction(NotificationAction.myChannelAction.resID, String.valueOf(data.getMyChannelNumber()),
                    NotificationPending.getPendingIntentMyChannel(context));
            builder.addAction(NotificationAction.mySubscriptionAction.resID, String.valueOf(data.getMySubscriptionNumber()),
                    NotificationPending.getPendingIntentMySubscription(context));
        }
        return builder.build();
    }

    /**
     * A flag request, or a subscription request that needs the owner's approval, is answered from
     * the notification; several unread messages of one chat are listed.
     */
    private static NotificationAction.NotificationType getType(NotificationGlobalData data) {
        if (data.getFlagId() != null || (data.isNeedApproval() && data.getApprovalJID() != null)) {
            return NotificationAction.NotificationType.SUBSCRIPTION_ONLY;
        }
        if (data.getInbox() != null && data.getInbox().getLines().size() > 1) {
            return NotificationAction.NotificationType.INBOX_STYLE;
        }
        return NotificationAction.NotificationType.BIG_STYLE;
    }

    private static void addRequestActions(Context context, NotificationCompat.Builder builder, NotificationGlobalData data) {
        if (data.getFlagId() != null) {
            builder.addAction(NotificationAction.approveFlagAction.resID, NotificationAction.approveFlagAction.title,
                    NotificationPending.getPendingIntentFlagApproveOrReject(context, data.getFlagId(), data.getIsMessage(), true));
            builder.addAction(NotificationAction.rejectFlagAction.resID, NotificationAction.rejectFlagAction.title,
                    NotificationPending.getPendingIntentFlagApproveOrReject(context, data.getFlagId(), data.getIsMessage(), false));
        } else {
            builder.addAction(NotificationAction.approveAction.resID, NotificationAction.approveAction.title,
                    NotificationPending.getPendingIntentApproval(context, data.getApprovalChannelID(), data.getApprovalJID(), data.getApprovalName()));
            builder.addAction(NotificationAction.rejectAction.resID, NotificationAction.rejectAction.title,
                    NotificationPending.getPendingIntentReject(context, data.getApprovalChannelID(), data.getApprovalJID(), data.getApprovalName()));
        }
    }
}
