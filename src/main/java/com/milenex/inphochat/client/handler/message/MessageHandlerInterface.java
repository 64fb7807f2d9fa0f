package com.milenex.inphochat.client.handler.message;

import com.milenex.inphochat.listener.ChannelListener;
import com.milenex.inphochat.listener.ChatListener;
import com.milenex.inphochat.listener.PacketMessageStatusListener;

import java.util.Date;

import org.jivesoftware.smack.packet.Message;

/**
 * For listing incoming xmpp messages
 **/
public interface MessageHandlerInterface {
    /**
     * Override this method to tag to which incoming xmpp message this handler should check
     */
    boolean isMatch(Message message, Boolean isGCM);

    /**
     * Override this method to implement what your MessageHandler should do on incoming message
     */
    void processMessage(Message message, PacketMessageStatusListener packetMessageStatusListener, ChatListener chatListener, ChannelListener channelListener, boolean isRestoring, Date createdDate);
}
