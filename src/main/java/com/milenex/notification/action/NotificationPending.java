/*
 * Builds the PendingIntents that notifications fire to open the redirect activities named in
 * NotificationAction. Each public method resolves its target class by name through loadClass and
 * fills an Intent with the extras for that activity plus the fromNotification marker. It then
 * cancels any existing matching PendingIntent and creates a fresh one through
 * getNotificationPendingIntent. getPendingIntentByChannel is the one decision point: it maps a
 * channel's subscription status and ownership onto the home-list, subscription-list or chatting
 * builders.
 */
package com.milenex.notification.action;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;

import com.milenex.inphochat.R;
import com.milenex.inphochat.client.channel.ChannelExtension;
import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.utils.ChannelStatusUtils;
import com.milenex.inphochat.utils.ContextUtils;

public class NotificationPending {

    /**
     * This extra key is set to true on every intent built here.
     */
    public static final String NOTIFICATION_TAG = "fromNotification";

    /**
     * addParentStack puts the manifest parents of cls under the target, so Back leads up through
     * them. Request code 0 with FLAG_UPDATE_CURRENT means intents that differ only in extras share
     * one PendingIntent, and this call replaces its extras. Only the action, data, type, component
     * and categories tell two intents apart.
     */
    private static PendingIntent getNotificationPendingIntent(Intent intent, Class<?> cls) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ContextUtils.getContext());
        stackBuilder.addParentStack(cls);
        stackBuilder.addNextIntent(intent);
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Returns null, after printing the stack trace, when the name does not resolve. Callers pass
     * the result straight to the Intent constructor.
     */
    private static Class<?> loadClass(String className) {
        Class<?> cls = null;
        try {
            cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return cls;
    }

    //Home Menu
    public static PendingIntent getPendingIntentMyChannel(Context ctx) {
        Class<?> cls = loadClass(NotificationAction.myChannelAction.className);
        Intent intent = new Intent(ctx, cls);
        intent.putExtra("message", "getPendingIntentMyChannel");
        intent.putExtra("sidebarDirection", ctx.getString(R.string.sidebar_channels));
        intent.putExtra(NOTIFICATION_TAG, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Cancelling the current matching PendingIntent before requesting it again issues a new
        // token instead of updating the old one. Any notification still holding the earlier token
        // can no longer fire it. Every builder below follows the same cancel-then-create order.
        getNotificationPendingIntent(intent, cls).cancel();
        return getNotificationPendingIntent(intent, cls);
    }

    public static PendingIntent getPendingIntentMyChat(Context ctx) {
        Class<?> cls = loadClass(NotificationAction.myChatAction.className);
        Intent intent = new Intent(ctx, cls);
        intent.putExtra("message", "getPendingIntentMyChat");
        intent.putExtra("sidebarDirection", ctx.getString(R.string.sidebar_chats));
        intent.putExtra(NOTIFICATION_TAG, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getNotificationPendingIntent(intent, cls).cancel();
        return getNotificationPendingIntent(intent, cls);
    }

    public static PendingIntent getPendingIntentMySubscription(Context ctx) {
        Class<?> cls = loadClass(NotificationAction.mySubscriptionAction.className);
        Intent intent = new Intent(ctx, cls);
        intent.putExtra("message", "getPendingIntentMySubscription");
        intent.putExtra("sidebarDirection", ctx.getString(R.string.sidebar_subscription));
        intent.putExtra(NOTIFICATION_TAG, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getNotificationPendingIntent(intent, cls).cancel();
        return getNotificationPendingIntent(intent, cls);
    }


    public static PendingIntent getPendingIntentByChannel(Context ctx, Channel channel){
        PendingIntent pendingIntent = null;
        // A null channel, or a status not matched below, returns null, so callers must handle a
        // notification with no target.
        if(channel != null) {
            ChannelExtension.ChannelSubscriptionStatus status = ChannelStatusUtils.getChannelStatus(channel);
            // isMyChannel returns a Boolean, and null counts as not owned.
            boolean isMyChannel = channel.isMyChannel() !=null && channel.isMyChannel();

            // For example, a subscribed channel the user does not own opens the chatting screen
            // with the subscription sidebar, and a deleted channel the user owns opens the My
            // Channel list. Pending and Rejected both go to the subscription list whatever the
            // ownership.
            switch (status) {
                case non_subscribed:
                case Deleted:
                    pendingIntent = isMyChannel ? getPendingIntentMyChannel(ctx) :
                            getPendingIntentMySubscription(ctx);
                    break;
                case subscribed:
                    int direction = isMyChannel ? R.string.sidebar_channels : R.string.sidebar_subscription;
                    pendingIntent = getPendingIntentChatting(
                            ctx, channel.getName(), channel.getChannelKey(), ctx.getString(direction));
                    break;
                case Pending:
                    pendingIntent = getPendingIntentMySubscription(ctx);
                    break;
                case Rejected:
                    pendingIntent = getPendingIntentMySubscription(ctx);
                    break;
            }
        }

        return pendingIntent;
    }


    //push data approval list
    public static PendingIntent getPendingIntentMyApprovalList(Context ctx, Integer channelID) {
        // channelID must be non-null because toString is called on it, and the activity receives
        // it as a String.
        Class<?> cls = loadClass(NotificationAction.myPendingSubscriberAction.className);
        Intent intent = new Intent(ctx, cls);
        intent.putExtra("message", "getPendingIntentMyApprovalList");
        intent.putExtra("sidebarDirection", ctx.getString(R.string.sidebar_channels));
        intent.putExtra("channelID", channelID.toString());
        intent.putExtra("sidebarDirection", ctx.getString(R.string.sidebar_channels));
        intent.putExtra(NOTIFICATION_TAG, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getNotificationPendingIntent(intent, cls).cancel();
        return getNotificationPendingIntent(intent, cls);
    }

    public static PendingIntent getPendingIntentFlagChannel(Context ctx, MessageGlobalModel mModel) {
        // mModel must have a channel, since getChannelId is read from it without a check.
        Class<?> cls = loadClass(NotificationAction.myPendingFlagAction.className);
        Intent intent = new Intent(ctx, cls);
        intent.putExtra("sidebarDirection", ctx.getString(R.string.sidebar_channels));
        intent.putExtra("channelID", String.valueOf(mModel.getChannel().getChannelId()));
        intent.putExtra("flagId", mModel.getFlagId());
        intent.putExtra("isMessage", mModel.isMessage());
        intent.putExtra("sidebarDirection", ctx.getString(R.string.sidebar_channels));
        intent.putExtra(NOTIFICATION_TAG, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getNotificationPendingIntent(intent, cls).cancel();
        return getNotificationPendingIntent(intent, cls);
    }

    public static PendingIntent getPendingIntentApproval(Context ctx, String channelID, String userJID,
                                                         String username) {
        Class<?> cls = loadClass(NotificationAction.approveAction.className);
        Intent intent = new Intent(ctx, cls);
        intent.putExtra("message", "getPendingIntentApproval");
        // A per-request action keeps each request's PendingIntent distinct from the others.
        intent.setAction("getPendingIntentApproval:" + channelID + ":" + userJID);
        intent.putExtra("channelID", channelID);
        intent.putExtra("userJID", userJID);
        intent.putExtra("username", username);
        intent.putExtra(NOTIFICATION_TAG, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getNotificationPendingIntent(intent, cls).cancel();
        return getNotificationPendingIntent(intent, cls);
    }

    public static PendingIntent getPendingIntentReject(Context ctx, String channelID, String userJID,
                                                       String username) {
        Class<?> cls = loadClass(NotificationAction.rejectAction.className);
        Intent intent = new Intent(ctx, cls);
        intent.putExtra("message", "getPendingIntentReject");
        // Uses the same per-request action scheme as getPendingIntentApproval with a different
        // prefix. Approve and reject intents for one request therefore stay separate
        // PendingIntents.
        intent.setAction("getPendingIntentReject:" + channelID + ":" + userJID);
        intent.putExtra("channelID", channelID);
        intent.putExtra("userJID", userJID);
        intent.putExtra("username", username);
        intent.putExtra(NOTIFICATION_TAG, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getNotificationPendingIntent(intent, cls).cancel();
        return getNotificationPendingIntent(intent, cls);
    }

    public static PendingIntent getPendingIntentFlagApproveOrReject(Context ctx, String flagId, Boolean isMessage,
                                                                    boolean isApproval) {
        // isApproval picks the approve or the reject activity. No action is set, so all flags
        // share one PendingIntent per activity, and each call cancels and replaces the one issued
        // for the previous flag.
        Class<?> cls = loadClass(
                isApproval ? NotificationAction.approveFlagAction.className
                        : NotificationAction.rejectFlagAction.className);
        Intent intent = new Intent(ctx, cls);

        intent.putExtra("flagId", flagId);
        intent.putExtra("isMessage", isMessage);
        intent.putExtra(NOTIFICATION_TAG, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getNotificationPendingIntent(intent, cls).cancel();
        return getNotificationPendingIntent(intent, cls);
    }

    public static PendingIntent getPendingIntentChatting(Context ctx, String channelName, String channelKey,
                                                         String sidebarChannel) {
        // No action is set here either, so every chatting intent shares one PendingIntent, and
        // building one for a channel invalidates the one handed out for the channel before it.
        // channelKey is passed under the "jid" extra key.
        Class<?> cls = loadClass(NotificationAction.replyAction.className);
        Intent intent = new Intent(ctx, cls);
        intent.putExtra("message", "getPendingIntentReject");
        intent.putExtra("name", channelName);
        intent.putExtra("jid", channelKey);
        intent.putExtra("sidebarDirection", sidebarChannel);
        intent.putExtra(NOTIFICATION_TAG, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getNotificationPendingIntent(intent, cls).cancel();
        return getNotificationPendingIntent(intent, cls);
    }

}
