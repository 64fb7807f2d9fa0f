/*
 * Callback for a flag result on a channel message, passing the flag details, the Message, its
 * MessageGlobalModel and whether it succeeded.
 */
package com.milenex.inphochat.listener;

import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.modeldata.FlagNotification;
import com.milenex.inphochat.modeldata.Message;

public interface FlagChannelListener {
    void onFlagNotification(FlagNotification flagNotification, Message messageObject, MessageGlobalModel message, boolean isSuccess);
}
