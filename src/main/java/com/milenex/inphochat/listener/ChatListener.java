/*
 * Callbacks for chat traffic, each taking a MessageGlobalModel, split into received, updated,
 * delivery-report and channel-error events.
 */
package com.milenex.inphochat.listener;

import com.milenex.inphochat.client.handler.message.MessageGlobalModel;

public interface ChatListener {

    void onMessageReceived(MessageGlobalModel message);

    void onMessageUpdate(MessageGlobalModel message);

    void onDeliveryReport(MessageGlobalModel message);

    void onMessageChannelError(MessageGlobalModel message);
}
