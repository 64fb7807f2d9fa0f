/*
 * Callbacks for pushed data: a message as a MessageGlobalModel, or a PIN packed in a Bundle.
 */
package com.milenex.inphochat.listener;

import android.os.Bundle;

import com.milenex.inphochat.client.handler.message.MessageGlobalModel;

public interface GCMListener {
    void onGCMMessageReceived(MessageGlobalModel message);
    void onPINReceived(Bundle bundle);
}
