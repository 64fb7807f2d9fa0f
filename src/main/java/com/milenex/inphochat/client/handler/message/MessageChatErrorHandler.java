/*
 * Reacts to XMPP messages of type error by reading the attached error element, and only an AUTH
 * error with code 401 leads to any action. In that case it marks the referenced outgoing message
 * as failed in the pending-task queue and flags every queued message as errored. It then
 * force-closes the connection and starts a fresh login, in that order. Any exception along the way
 * is logged and swallowed, so the dispatch loop keeps running.
 */
package com.milenex.inphochat.client.handler.message;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.RHMAuthenticationService;
import com.milenex.inphochat.client.messagetask.QueuePendingTask;
import com.milenex.inphochat.listener.ChannelListener;
import com.milenex.inphochat.listener.ChatListener;
import com.milenex.inphochat.listener.PacketMessageStatusListener;

import java.util.Date;

import org.jivesoftware.smack.packet.Message;

/**
 * Message error kind of message is handled here
 */
public class MessageChatErrorHandler implements MessageHandlerInterface {
    private static final Logger logger = LoggerFactory.getLogger(MessageChatErrorHandler.class);
    private static final MessageChatErrorHandler instance = new MessageChatErrorHandler();

    public static MessageChatErrorHandler getInstance() {
        return instance;
    }

    @Override
    public boolean isMatch(Message message, Boolean isGCM) {
        // Matches on the packet type alone, so an error packet with no error element is still
        // claimed here and then ignored by processMessage.
        return message.getType().equals(Message.Type.error);
    }

    @Override
    public void processMessage(final Message message, final PacketMessageStatusListener packetMessageStatusListener,
                               final ChatListener chatListener, final ChannelListener channelListener, final boolean isRestoring, final Date createdDate) {
        // if packet is null, then don't parse the error
        if (message != null && message.getError() != null && message.getError().getType() != null) {
            try {
                // Only AUTH is handled; every other error type falls out of the switch with no
                // effect, and within AUTH only code 401 acts.
                switch (message.getError().getType()) {
                    case AUTH:
                        switch (message.getError().getCode()) {
                            case (401):
                                // message not authorized, force the close connection
                                if (message.getPacketID() != null)
                                    QueuePendingTask.getInstance().updateMessageToFailed(message.getPacketID());
                                // After the single failed packet, every pending message is flagged
                                // as errored; the connection is closed before reLogin, so the
                                // relogin starts from a closed connection.
                                QueuePendingTask.getInstance().setAllMessageError();
                                RHMAuthenticationService.getInstance().forcingCloseConnection();
                                RHMAuthenticationService.getInstance().reLogin();
                        }
                        break;
                }
            } catch (Exception e) {
                // Catching here keeps a failure in queue or relogin handling from escaping into
                // MessageHandler's dispatch loop.
                logger.error("Exception in handling error chat messages", e);
            }
        }
    }
}
