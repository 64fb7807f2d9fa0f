/*
 * Routes channel events either to a registered ChannelListener or to push notifications.
 */
package com.milenex.inphochat.client.publisher;

import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.listener.ChannelListener;
import com.milenex.notification.PushNotification;

public class ChannelPublisher {
    /**
     * Management changes go to the listener when one is set; a notification, with isUpdate passed
     * through, is created only when there is no listener.
     */
    public static void publishChangesChannelManagement(ChannelListener channelListener, MessageGlobalModel messageModel, boolean isUpdate){
        if (channelListener != null){
            channelListener.onChannelNotification(messageModel);
        } else {
            PushNotification.createNotificationChannel(messageModel, isUpdate);
        }
    }

    public static void publishSubcriptionResponse(ChannelListener channelListener, MessageGlobalModel messageModel){
        if (channelListener != null){
            channelListener.onSubscriptionResponseCallback(messageModel);
        }
        // Subscription responses always create a notification, whether or not the listener was
        // called.
        PushNotification.createNotificationSubcriptionChannel(messageModel);
    }

}
