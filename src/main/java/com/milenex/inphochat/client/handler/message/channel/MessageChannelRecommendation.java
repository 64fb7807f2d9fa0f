/*
 * Handles incoming channel recommendation messages. It reads the channel extension, creates or
 * refreshes the recommended channel's local record, then stores the recommendation as a chat
 * message from the sender and notifies the chat listener. The channel record is saved before the
 * sender is looked up, so it is kept even when the sender is not known locally. Both exit paths
 * acknowledge the packet to the sender unless a restore is running.
 */
package com.milenex.inphochat.client.handler.message.channel;

import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.ChatManager;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.client.channel.ChannelExtension;
import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.client.handler.message.MessageHandlerInterface;
import com.milenex.inphochat.data.ChannelsRepository;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.deviceinfo.OSInfo;
import com.milenex.inphochat.listener.ChannelListener;
import com.milenex.inphochat.listener.ChatListener;
import com.milenex.inphochat.listener.PacketMessageStatusListener;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.inphochat.utils.CustomMessageConverter;

import java.util.Date;

import org.jivesoftware.smack.packet.Message;

public class MessageChannelRecommendation implements MessageHandlerInterface{

    /**
     * Built eagerly as the one shared instance; the handler keeps no per-message state, so a
     * single object serves every call.
     */
    private static final MessageChannelRecommendation instance = new MessageChannelRecommendation();

    public static MessageChannelRecommendation getInstance() {
        return instance;
    }

    @Override
    public boolean isMatch(Message message, Boolean isGCM) {
        // Only the message type decides the match; the isGCM flag is not consulted.
        return message.getType().equals(Message.Type.channel_recommendation);
    }

    @Override
    public void processMessage(Message message, PacketMessageStatusListener packetMessageStatusListener, ChatListener chatListener, ChannelListener channelListener, boolean isRestoring, Date createdDate) {
        // Recommendation
        MessageGlobalModel messageGlobalModel  = new MessageGlobalModel();
        // The sender's user JID is derived from the room JID, and the same value feeds the user
        // lookup and both ACK targets.
        String from = XMPPClientConnection.getInstance().getUserJIDfromRoomJID(message.getFrom());
        ChannelExtension channelExtension = (ChannelExtension) message.getExtension("channel","http://rhmessenger.com/protocol/chat");
        // Without the extension there is nothing to store, but the packet is still acknowledged,
        // matching the ACK at the end of the method.
        if(channelExtension == null) {
            if(!isRestoring) {
                ChatManager.getInstance().sendACK(message.getPacketID(), XMPPClientConnection.getInstance().getJIDofUserID(from), false, null, message.getBroadcast());
            }
            return;
        }

        // The lookup uses the JID form of the channel key, while a newly created channel stores
        // the raw key from the extension.
        Channel channel = ChannelsRepository.getInstance().getChannelsByChannelKey(XMPPClientConnection.getInstance().getJIDofChannelKey(channelExtension.getChannelKey()));
        if(channel == null) {
            channel = new Channel();
            channel.setChannelKey(channelExtension.getChannelKey());
            channel.setChannelId(channelExtension.getChannelId());
        }
        // Image and name are overwritten from the extension on every recommendation, for existing
        // and new channels alike.
        channel.setImageUrl(channelExtension.getImageUrl());
        channel.setName(channelExtension.getChannelName());
        ChannelsRepository.getInstance().createOrUpdate(channel);

        final User user = UserRepository.getInstance().getUserByJID(from);
        if(user != null) {
            // Packet ID plus user ID act as the duplicate check, so a recommendation redelivered
            // with the same packet ID is neither stored nor announced again.
            com.milenex.inphochat.modeldata.Message existingMessage = MessageRepository.getInstance().getMessageByPacketIDUserID(message.getPacketID(), user.getUserID());
            if(existingMessage == null) {
                // The body is extracted from the full stanza XML, and the same text goes into the
                // stored message and the listener's last message.
                String recommendMessage = CustomMessageConverter.getChannelContent(message.toXML());
                com.milenex.inphochat.modeldata.Message databaseMessage = new com.milenex.inphochat.modeldata.Message(Cache.getActiveAccount(),null,user,null, OSInfo.getInstance().getDevicesResources(),recommendMessage, CalendarUtils.getInstance().getSentTime(),CalendarUtils.getInstance().getSentTime(),true,false,true,false,false,message.getPacketID(),false);
                MessageRepository.getInstance().create(databaseMessage);
                messageGlobalModel.setTypeMessage(MessageGlobalModel.TypeMessage.single);
                messageGlobalModel.setLastMessage(recommendMessage);
                messageGlobalModel.setUser(user);
                messageGlobalModel.setChannel(channel);
                messageGlobalModel.setMessage(databaseMessage);
                // During restore the message is still written to the database; only the live
                // callback is suppressed.
                if(!isRestoring && chatListener != null) {
                    chatListener.onMessageReceived(messageGlobalModel);
                }
            }
        }

        // Duplicates and messages from unknown senders also reach this ACK, so the sender is
        // acknowledged whether or not anything was stored.
        if(!isRestoring) {
            ChatManager.getInstance().sendACK(message.getPacketID(), XMPPClientConnection.getInstance().getJIDofUserID(from), false, null, message.getBroadcast());
        }
    }
}
