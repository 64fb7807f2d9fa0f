/*
 * Handles a channel's reply to a subscription request. When the reply comes from a known channel,
 * it marks the channel approved or rejected, records that as the channel's last event in JSON,
 * saves it and publishes the result to the channel listener. isMatch stores the extracted
 * extension in an instance field that processMessage then reads, so processMessage must run on the
 * same message right after isMatch returned true, because the singleton shares that field across
 * all messages.
 */
package com.milenex.inphochat.client.handler.message.channel;

import com.milenex.inphochat.client.ChatManager;
import com.milenex.inphochat.client.channel.ChannelExtension;
import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.client.handler.message.MessageHandlerInterface;
import com.milenex.inphochat.client.publisher.ChannelPublisher;
import com.milenex.inphochat.data.ChannelsRepository;
import com.milenex.inphochat.json.model.ChannelLastEvent;
import com.milenex.inphochat.listener.ChannelListener;
import com.milenex.inphochat.listener.ChatListener;
import com.milenex.inphochat.listener.PacketMessageStatusListener;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.utils.LastEventUtils;

import java.util.Date;

import org.jivesoftware.smack.packet.Message;

/**
 * Subscription response
 */
public class MessageChannelSubscription implements MessageHandlerInterface{

    private static final MessageChannelSubscription instance = new MessageChannelSubscription();
    private ChannelExtension channelExtension;

    public static MessageChannelSubscription getInstance() {
        return instance;
    }

    @Override
    public boolean isMatch(Message message, Boolean isGCM) {
        // Cached for processMessage; the next isMatch call, on any message, replaces it.
        channelExtension = (ChannelExtension) message
                .getExtension("channel",
                        "http://rhmessenger.com/protocol/chat");
        // A message counts as a subscription response only if it has the extension and a non-null
        // status, which lets processMessage call equals on the status without a null check.
        return channelExtension != null && channelExtension.getSubcriptionStatus() != null ? true : false;
    }

    @Override
    public void processMessage(Message message, PacketMessageStatusListener packetMessageStatusListener,ChatListener chatListener, ChannelListener channelListener, boolean isRestoring, Date createdDate) {
        // The subcription response
        MessageGlobalModel messageGlobalModel = new MessageGlobalModel();
        String from = message.getFrom();
        // The sender JID itself is used as the channel key, with no conversion.
        Channel channel = ChannelsRepository.getInstance().getChannelsByChannelKey(from);
        if(channel != null) {
            ChannelLastEvent channelLastEvent = null;
            // A status other than approved or rejected leaves the flags and last event untouched,
            // yet the channel is still saved and published.
            if(channelExtension.getSubcriptionStatus().equals("approved")) {
                channel.setIsPending(false);
                channel.setRejected(false);
                channelLastEvent = LastEventUtils.getLastEvent(ChannelLastEvent.ChannelEvent.Approved);
            } else if(channelExtension.getSubcriptionStatus().equals("rejected")) {
                channel.setRejected(true);
                channel.setIsPending(false);
                channelLastEvent = LastEventUtils.getLastEvent(ChannelLastEvent.ChannelEvent.Rejected);
            }
            if(channelLastEvent != null) {
                String jsonEvent = LastEventUtils.getLastEventJson(channelLastEvent);
                channel.setLastEvent(jsonEvent);
            }
            ChannelsRepository.getInstance().update(channel);
            messageGlobalModel.setChannel(channel);

            if(!isRestoring) {
                ChannelPublisher.publishSubcriptionResponse(channelListener,messageGlobalModel);
            }
        }

        if(!isRestoring) {
            // The ACK goes to the raw sender JID and is sent even when the channel is not known
            // locally.
            ChatManager.getInstance().sendACK(message.getPacketID(), from, false, null, message.getBroadcast());
        }

    }
}
