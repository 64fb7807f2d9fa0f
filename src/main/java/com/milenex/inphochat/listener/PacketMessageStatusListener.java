/*
 * Callbacks that hand over a Message or a Broadcast; despite the get prefix, both return nothing.
 */
package com.milenex.inphochat.listener;

import com.milenex.inphochat.modeldata.Broadcast;
import com.milenex.inphochat.modeldata.Message;

public interface PacketMessageStatusListener {
    public void getPacketIDMessage(Message message);
    public void getMessageBroadcast(Broadcast broadcast);
}
