/*
 * Handles channel deletion notices. It flags the local channel as deleted, records a Deleted last
 * event, removes the channel's notifications and stored messages, then raises a push notification
 * and the listener callback before refreshing the badge. A deletion made by the active account
 * itself is ignored, and every message is still acknowledged unless a restore is running.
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
import com.milenex.inphochat.data.NotificationRepository;
import com.milenex.inphochat.json.model.ChannelLastEvent;
import com.milenex.inphochat.listener.ChannelListener;
import com.milenex.inphochat.listener.ChatListener;
import com.milenex.inphochat.listener.PacketMessageStatusListener;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.utils.BadgeUtils;
import com.milenex.inphochat.utils.LastEventUtils;
import com.milenex.notification.PushNotification;

import java.util.Date;

import org.jivesoftware.smack.packet.Message;

/**
 * Remove channel.
 */
public class MessageDeleteChannelHandler implements MessageHandlerInterface {

    /**
     * The private constructor plus this field make the handler a singleton.
     */
    private static final MessageDeleteChannelHandler instance = new MessageDeleteChannelHandler();

    private MessageDeleteChannelHandler() {

    }

    public static MessageDeleteChannelHandler getInstance() {
        return instance;
    }

    /**
     * The messages must have a type of channel_deletion to be a match
     * @param message
     * @param isGCM
     * @return
     */
    @Override
    public boolean isMatch(Message message, Boolean isGCM) {
        // Only the message type decides the match; isGCM is ignored.
        return message.getType().equals(Message.Type.channel_deletion);
    }

    @Override
    public void processMessage(Message message, PacketMessageStatusListener packetMessageStatusListener,ChatListener chatListener, ChannelListener channelListener, boolean isRestoring, Date createdDate) {
        /**
         * Check that the request to be deleted was not from yourself
         */
        ChannelExtension channelExtension = (ChannelExtension) message.getExtension("channel", "http://rhmessenger.com/protocol/chat");
        // The deleter's user ID is turned into a JID and compared with the active account's JID;
        // when they are equal the local user made the deletion and the whole block is skipped.
        if(channelExtension != null && !XMPPClientConnection.getInstance().getJIDofUserID(channelExtension.getDeletedBy()).equals(Cache.getActiveAccount().getJid())) {
            // Return data callback
            MessageGlobalModel messageGlobalModel = new MessageGlobalModel();
            if(channelExtension != null) {
                // The sender JID is used directly as the channel key.
                Channel channel = ChannelsRepository.getInstance().getChannelsByChannelKey(message.getFrom());
                if(channel != null) {
                    channel.setIsDeleted(true);

                    // The null check lets LastEventUtils return no event, in which case the
                    // previous last event is kept.
                    ChannelLastEvent channelLastEvent = LastEventUtils.getLastEvent(ChannelLastEvent.ChannelEvent.Deleted);
                    if(channelLastEvent != null) {
                        String jsonEvent = LastEventUtils.getLastEventJson(channelLastEvent);
                        channel.setLastEvent(jsonEvent);
                    }
                    messageGlobalModel.setChannel(channel);
                    ChannelsRepository.getInstance().update(channel);
                    // The deletion reason becomes the last message shown by the push notification
                    // and the callback.
                    messageGlobalModel.setLastMessage(channelExtension.getReason());

                    // Delete notification channel
                    NotificationRepository.getInstance().deleteNotificationByChannel(channel.getChannelKey());

                    // Messages are removed by channel ID, while the notifications above were
                    // removed by channel key.
                    MessageRepository.getInstance().deleteMessageChannelDeleted(channel.getChannelId());

                    // During restore the data changes above still happen; only the user-facing
                    // notification and callback are skipped.
                    if(!isRestoring) {
                        PushNotification.createNotificationSubcriptionChannel(messageGlobalModel);
                        if(channelListener != null) {
                            channelListener.onChannelDeletedCallback(messageGlobalModel);
                        }
                    }
                    // Runs after the deletions and outside the restore check, so it also happens
                    // during restore.
                    BadgeUtils.getBadge();
                }
            }
        }

        if(!isRestoring) {
            // The ACK goes to the raw sender, including for self-made deletions and for channels
            // not found locally.
            ChatManager.getInstance().sendACK(message.getPacketID(), message.getFrom(), false, null, message.getBroadcast());
        }
    }
}
