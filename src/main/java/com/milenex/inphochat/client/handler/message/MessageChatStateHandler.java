/*
 * Turns a peer's chat-state notifications (composing or paused) into a Bundle for UserStatusUtils.
 * isMatch looks up both extensions and keeps them in instance fields, and processMessage reads
 * those fields. processMessage therefore has to run right after isMatch on the same message, which
 * is what MessageHandler does.
 */
package com.milenex.inphochat.client.handler.message;

import android.os.Bundle;

import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.listener.ChannelListener;
import com.milenex.inphochat.listener.ChatListener;
import com.milenex.inphochat.listener.PacketMessageStatusListener;
import com.milenex.inphochat.utils.UserStatusUtils;

import java.util.Date;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.packet.ChatStateExtension;

/**
 * Class to handle Message Chat State
 */
public class MessageChatStateHandler implements MessageHandlerInterface {
    private static final MessageChatStateHandler instance = new MessageChatStateHandler();
    /**
     * Set by each isMatch call and read by processMessage; because the handler is a singleton,
     * these fields are shared across all messages.
     */
    ChatStateExtension composingState, pausedState;

    public static MessageChatStateHandler getInstance() {
        return instance;
    }

    @Override
    public boolean isMatch(Message message, Boolean isGCM) {
        composingState = (ChatStateExtension) message.getExtension("composing","http://jabber.org/protocol/chatstates");
        pausedState = (ChatStateExtension) message.getExtension("paused","http://jabber.org/protocol/chatstates");
        return ((composingState != null) || (pausedState != null));
    }

    @Override
    public void processMessage(final Message message, final PacketMessageStatusListener packetMessageStatusListener, final ChatListener chatListener,
                               final ChannelListener channelListener, final boolean isRestoring, final Date createdDate) {
        if (message != null && message.getFrom() != null) {
            Bundle bundle = new Bundle();
            // The sender JID is converted to a user ID and back, so the bundle carries the JID as
            // XMPPClientConnection builds it rather than the raw from address.
            String from = XMPPClientConnection.getInstance().getJIDofUserID(XMPPClientConnection.getInstance().getUserIDfromJID(message.getFrom()));
            // If a packet carries both states, composing wins and paused is not reported.
            if (composingState != null) {
                bundle.putString("chatState", "composing");
                bundle.putString("from", from);
                UserStatusUtils.getInstance().onChatState(bundle);
            } else if (pausedState != null) {
                bundle.putString("chatState", "paused");
                bundle.putString("from", from);
                UserStatusUtils.getInstance().onChatState(bundle);
            }
        }
    }
}
