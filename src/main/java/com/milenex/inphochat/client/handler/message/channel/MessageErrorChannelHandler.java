/*
 * Turns a modify-type error reply into a channel error for the chat UI. When the sender is a known
 * channel and the failed packet ID matches a stored message, it builds an error text from two
 * string resources and passes it to the chat listener. It sends no ACK and changes no stored data.
 */
package com.milenex.inphochat.client.handler.message.channel;

import com.milenex.inphochat.R;
import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.client.handler.message.MessageHandlerInterface;
import com.milenex.inphochat.data.ChannelsRepository;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.listener.ChannelListener;
import com.milenex.inphochat.listener.ChatListener;
import com.milenex.inphochat.listener.PacketMessageStatusListener;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.utils.ContextUtils;

import java.text.MessageFormat;
import java.util.Date;

import org.jivesoftware.smack.packet.Message;

public class MessageErrorChannelHandler implements MessageHandlerInterface {

    private static final MessageErrorChannelHandler instance = new MessageErrorChannelHandler();

    public static MessageErrorChannelHandler getInstance() {
        return instance;
    }

    /**
     * Matches messages carrying an error of type modify
     * @param message
     * @param isGCM
     * @return
     */
    @Override
    public boolean isMatch(Message message, Boolean isGCM) {
        // The null checks keep messages without an error from throwing, and String.valueOf
        // compares the error type's text form, ignoring case.
        return message.getError() != null && message.getError().getType() != null && String.valueOf(message.getError().getType()).equalsIgnoreCase("modify");
    }

    @Override
    public void processMessage(Message message, PacketMessageStatusListener packetMessageStatusListener,ChatListener chatListener, ChannelListener channelListener, boolean isRestoring, Date createdDate) {
        // The channel is found from the sender JID, and the stored message from the error's packet
        // ID.
        Channel channel = ChannelsRepository.getInstance().getChannelsByChannelKey(message.getFrom());
        com.milenex.inphochat.modeldata.Message dbMessage = MessageRepository.getInstance().getMessageByPacketID(message.getPacketID());
        final MessageGlobalModel messageGlobalModel = new MessageGlobalModel();
        // The stored message is only checked for existence; it is not attached to the model.
        if(channel != null && dbMessage != null) {
            messageGlobalModel.setChannel(channel);
            // The "{0}{1}" pattern joins the two resource strings with nothing between them.
            String error = MessageFormat.format("{0}{1}", ContextUtils.getString(R.string.channel_error_message),ContextUtils.getString(R.string.one_way_error));
            messageGlobalModel.setLastMessage(error);
            // With no database change in this handler, a restore leaves it doing nothing visible.
            if(!isRestoring && chatListener != null) {
                chatListener.onMessageChannelError(messageGlobalModel);
            }
        }
    }
}
