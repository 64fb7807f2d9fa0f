/*
 * Handles delivery receipts, which are normal-type messages carrying a received extension whose id
 * is the packet ID of a message this client sent. It first releases the pending-task queue's wait
 * for that packet. It then marks the stored message as read, sent and not errored, and tells the
 * chat listener. Finally it always sends an acknowledgement back to the sender. processMessage
 * uses the receipt cached by the isMatch call just before it.
 */
package com.milenex.inphochat.client.handler.message;

import com.milenex.inphochat.client.ChatManager;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.client.messagetask.QueuePendingTask;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.listener.ChannelListener;
import com.milenex.inphochat.listener.ChatListener;
import com.milenex.inphochat.listener.PacketMessageStatusListener;
import com.milenex.inphochat.modeldata.User;

import java.util.Date;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;

/**
 * Class to handle Deliver Receipt successful kind of message
 */
public class MessageDeliveryReceiptHandler implements MessageHandlerInterface {
    private static final MessageDeliveryReceiptHandler instance = new MessageDeliveryReceiptHandler();

    public static MessageDeliveryReceiptHandler getInstance() {
        return instance;
    }

    /**
     * Written by isMatch and read by processMessage on the singleton, so the two calls must stay
     * paired for each message.
     */
    private DeliveryReceipt deliveryReceiptReceived;

    @Override
    public boolean isMatch(Message message, Boolean isGCM) {
        deliveryReceiptReceived = (DeliveryReceipt) message.getExtension(
                "received", "urn:xmpp:receipts");
        return message.getType().equals(Message.Type.normal)
                && deliveryReceiptReceived != null;
    }

    @Override
    public void processMessage(final Message message, final PacketMessageStatusListener packetMessageStatusListener, final ChatListener chatListener,
                               final ChannelListener channelListener, final boolean isRestoring, final Date createdDate) {
        final User user;
        com.milenex.inphochat.modeldata.Message messageDatabase;

        // Done first, before any lookup, so the queue stops waiting even if the sender or the
        // stored message is not found locally.
        QueuePendingTask.getInstance().interruptBlockingQueue(deliveryReceiptReceived.getId());

        // set read
        String packetID = deliveryReceiptReceived.getId();
        MessageGlobalModel messageGlobalModel = new MessageGlobalModel();
        // Round-tripping through the user ID gives the JID in the form used as the UserRepository
        // lookup key.
        String from = XMPPClientConnection.getInstance().getJIDofUserID(XMPPClientConnection.getInstance().getUserIDfromJID(message.getFrom()));

        user = UserRepository.getInstance().getUserByJID(from);
        if (user != null) {
            // The lookup needs both the receipt's packet ID and the sender's user ID; if either
            // the user or the message is missing, nothing is updated and no listener is called.
            messageDatabase = MessageRepository.getInstance().getMessageByPacketIDUserID(packetID, user.getUserID());
            if (messageDatabase != null) {

                messageDatabase.setRead(true);
                messageDatabase.setError(false);
                messageDatabase.setSent(true);

                MessageRepository.getInstance().update(messageDatabase);
                messageGlobalModel.setUser(user);
                messageGlobalModel.setMessage(messageDatabase);

                if (chatListener != null)
                    chatListener.onDeliveryReport(messageGlobalModel);
            }
        }
        // Sent even when no stored message matched; both the receipt id and this packet's own ID
        // are passed.
        ChatManager.getInstance().sendACK(deliveryReceiptReceived.getId(), from, true, message.getPacketID(), false);
    }
}
