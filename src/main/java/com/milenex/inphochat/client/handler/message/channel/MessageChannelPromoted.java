/*
 * Handles promoted_channel stanzas that announce a channel the account is now subscribed to. Only
 * an extension whose status equals the name of the subscribed status is acted on. The matching
 * local channel is created or updated with its name and image and counted as having a new
 * subscriber. If the sender resolves to a system user, the promotion text is stored once per
 * packet ID and user as a system message, tagged in its JSON bundle with the promoted type. It is
 * then delivered to the chat listener when one is given, or queued in NotificationCache otherwise.
 * Restore mode skips both the delivery and the ACK.
 */
package com.milenex.inphochat.client.handler.message.channel;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.ChatManager;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.client.channel.ChannelExtension;
import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.client.handler.message.MessageHandlerInterface;
import com.milenex.inphochat.data.ChannelsRepository;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.data.NotificationCache;
import com.milenex.inphochat.deviceinfo.OSInfo;
import com.milenex.inphochat.json.model.MessageJsonBundle;
import com.milenex.inphochat.listener.ChannelListener;
import com.milenex.inphochat.listener.ChatListener;
import com.milenex.inphochat.listener.PacketMessageStatusListener;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.inphochat.utils.CustomMessageConverter;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.ObjectMapperUtils;
import com.milenex.inphochat.utils.UserCheckerUtils;

import java.io.StringWriter;
import java.util.Date;

import org.jivesoftware.smack.packet.Message;

/**
 * Class that handled the Promoted channel message.
 */
public class MessageChannelPromoted implements MessageHandlerInterface {

    /**
     * Shared handler instance, built once by the static initializer.
     */
    private static final MessageChannelPromoted instance;

    static {
        instance = new MessageChannelPromoted();
    }

    public static MessageChannelPromoted getInstance() {
        return instance;
    }

    private static final Logger logger = LoggerFactory.getLogger(MessageChannelPromoted.class);
    
    /**
     * The same type drives both matching and the messageType written into the stored message's
     * bundle.
     */
    private final Message.Type TAG_PROMOTED = Message.Type.promoted_channel;

    @Override
    public boolean isMatch(Message message, Boolean isGCM) {
        return message.getType().equals(TAG_PROMOTED);
    }

    @Override
    public void processMessage(Message message, PacketMessageStatusListener packetMessageStatusListener,
            ChatListener chatListener, ChannelListener channelListener, boolean isRestoring, Date createdDate) {
        MessageGlobalModel messageGlobalModel = new MessageGlobalModel();
        String from = XMPPClientConnection.getInstance().getUserJIDfromRoomJID(message.getFrom());
        ChannelExtension channelExtension = (ChannelExtension) message.getExtension(
                "channel", "http://rhmessenger.com/protocol/chat");
        // The status is compared as a string against the enum constant's name, so a null or
        // different status skips straight to the ACK.
        if (channelExtension != null && channelExtension.getChannelSubscriptionStatus() != null
                && channelExtension.getChannelSubscriptionStatus().equals(ChannelExtension.ChannelSubscriptionStatus.subscribed.name())) {
            // The extension's channel key is converted to a JID before lookup, while a newly
            // created channel stores the raw key.
            Channel channel = ChannelsRepository.getInstance().getChannelsByChannelKey(
                    XMPPClientConnection.getInstance().getJIDofChannelKey(channelExtension.getChannelKey()));
            if (channel == null) {
                channel = new Channel();
                channel.setChannelKey(channelExtension.getChannelKey());
                channel.setChannelId(channelExtension.getChannelId());
            }
            channel.setImageUrl(channelExtension.getImageUrl());
            channel.setName(channelExtension.getChannelName());
            // Applied to both existing and new channels before the single createOrUpdate call.
            channel.newSubscriber();
            ChannelsRepository.getInstance().createOrUpdate(channel);
            // from system user
            User user = UserCheckerUtils.checkIncomingMessageSystemUser(from);
            if (user != null) {
                com.milenex.inphochat.modeldata.Message existingMessage = MessageRepository.getInstance()
                        .getMessageByPacketIDUserID(message.getPacketID(), user.getUserID());
                // Skips storing when a message with this packet ID already exists for the user, so
                // repeated stanzas do not duplicate it.
                if (existingMessage == null) {
                    try {
                        // The displayed text is taken from the full serialized stanza rather than
                        // from the message body.
                        String text = CustomMessageConverter.getChannelContent(message.toXML());

                        Date date = CalendarUtils.getInstance().getSentTime();
                        com.milenex.inphochat.modeldata.Message newMessage = new com.milenex.inphochat.modeldata.Message(
                                Cache.getActiveAccount(), null, user, null, OSInfo.getInstance().getDevicesResources(),
                                text, date, date, true, false, true, false, false, message.getPacketID(), true);
                        // The bundle carries only the message type and is serialized to a JSON
                        // string kept on the message.
                        StringWriter jsonString = new StringWriter();
                        MessageJsonBundle messageJsonBundle = new MessageJsonBundle();
                        messageJsonBundle.setMessageType(TAG_PROMOTED);
                        ObjectMapperUtils.getInstance().getObjectMapper().writeValue(jsonString, messageJsonBundle);
                        newMessage.setBundleExtra(String.valueOf(jsonString));
                        MessageRepository.getInstance().create(newMessage);

                        messageGlobalModel.setTypeMessage(MessageGlobalModel.TypeMessage.single);
                        messageGlobalModel.setUser(user);
                        messageGlobalModel.setChannel(channel);
                        messageGlobalModel.setMessage(newMessage);
                        messageGlobalModel.setLastMessage(newMessage.getText());
                        messageGlobalModel.setSystemMessage(true);
                        if (!isRestoring) {
                            // With no chat listener, the model is queued in NotificationCache as
                            // an incoming Message notification instead.
                            if (chatListener != null) {
                                chatListener.onMessageReceived(messageGlobalModel);
                            } else {
                                messageGlobalModel.setType(MessageGlobalModel.NotificationIncomingType.Message);
                                NotificationCache.getInstance().add(messageGlobalModel);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while building, storing or delivering the message is logged
                        // and not rethrown, so the ACK below still runs.
                        LoggerUtils.getInstance().writeLogError(logger, "Error MessagePromoHandle", e);
                    }
                }
            }

        }
        // Sent for every non-restored stanza of this type, including ones skipped by the status or
        // system-user checks.
        if (!isRestoring) {
            ChatManager.getInstance().sendACK(message.getPacketID(), from, false, null, message.getBroadcast());
        }
    }

}
