/*
 * Receives chat events as a ChatListener but acts only on new incoming messages; the empty bodies
 * ignore update, delivery-report and channel-error events. The single instance does no
 * registration of its own and holds no state.
 */
package com.milenex.rhmessenger.listener.manager;

import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.listener.ChatListener;
import com.milenex.notification.PushNotification;
import com.milenex.rhmessenger.data.PendingIncomingMessages;

public class RootListenerUtils implements ChatListener {

    private static final RootListenerUtils instance = new RootListenerUtils();

    private RootListenerUtils() {
    }

    public static RootListenerUtils getInstance() {
        return instance;
    }

    @Override
    public void onMessageUpdate(MessageGlobalModel message) {
    }

    @Override
    public void onDeliveryReport(MessageGlobalModel message) {
    }

    @Override
    public void onMessageReceived(MessageGlobalModel incomingMessage) {
        // Both steps run for every received message, with no check on its sender or content: the
        // push notification is raised first, then the message is queued as pending.
        PushNotification.onMessageReceived(incomingMessage);
        PendingIncomingMessages.getInstance().addNewPendingBeta(incomingMessage);
    }

    @Override
    public void onMessageChannelError(MessageGlobalModel message) {
    }
}
