/*
 * Stores channel promotion messages and acknowledges them. It acts on a channel_promo packet that
 * has a promo extension and a packet ID not already stored. For such a packet it finds the channel
 * keyed by the sender and saves a Message whose bundle extra holds the extension serialized as
 * JSON. It then pushes a notification. Outside restore an ACK is sent for every matched packet,
 * including duplicates and packets from unknown channels.
 */
package com.milenex.inphochat.client.handler.message;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.ChatManager;
import com.milenex.inphochat.client.customekstension.PromoExtension;
import com.milenex.inphochat.data.ChannelsRepository;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.deviceinfo.OSInfo;
import com.milenex.inphochat.json.model.MessageJsonBundle;
import com.milenex.inphochat.listener.ChannelListener;
import com.milenex.inphochat.listener.ChatListener;
import com.milenex.inphochat.listener.PacketMessageStatusListener;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.ObjectMapperUtils;
import com.milenex.notification.PushNotification;

import java.io.StringWriter;
import java.util.Date;

import org.jivesoftware.smack.packet.Message;

/**
 * Class to handle channel promo messages
 */

public class MessagePromoHandler implements MessageHandlerInterface {

    private static final Logger logger = LoggerFactory.getLogger(MessagePromoHandler.class);
    private static final MessagePromoHandler instance = new MessagePromoHandler();

    public static MessagePromoHandler getInstance() {
        return instance;
    }

    @Override
    public boolean isMatch(Message message, Boolean isGCM) {
        // Matches on type only; whether the promo extension exists is checked later, so a packet
        // without it is still claimed here and only acknowledged.
        return message.getType().equals(Message.Type.channel_promo);
    }

    @Override
    public void processMessage(Message message, PacketMessageStatusListener packetMessageStatusListener, ChatListener chatListener, ChannelListener channelListener, boolean isRestoring, Date createdDate) {
        PromoExtension promoExtension = (PromoExtension) message.getExtension("promo","http://rhmessenger.com/protocol/promotion");

        // Checking the packet ID first makes redelivered promos idempotent: a second copy is not
        // stored or notified again, but it is still acknowledged below.
        com.milenex.inphochat.modeldata.Message existingMessage = MessageRepository.getInstance().getMessageByPacketID(message.getPacketID());
        if (existingMessage == null && promoExtension != null) {
            Channel channelPromo = null;
            com.milenex.inphochat.modeldata.Message promoMessage = null;
            // The sender address is used directly as the channel key; if no channel has that key,
            // nothing is stored.
            channelPromo = ChannelsRepository.getInstance().getChannelsByChannelKey(message.getFrom());


            if (channelPromo != null) {
                promoMessage = new com.milenex.inphochat.modeldata.Message
                        (Cache.getActiveAccount(),
                                null,
                                null,
                                channelPromo,
                                OSInfo.getInstance().getDevicesResources(),
                                message.getBody(),
                                CalendarUtils.getInstance().getSentTime(),
                                CalendarUtils.getInstance().getSentTime(),
                                true,
                                false,
                                true,
                                false,
                                false,
                                message.getPacketID(),
                                false);
                // Serializing, saving and notifying share one try, so a JSON failure means the
                // message is never saved; the error is logged and the ACK still follows.
                try {
                    StringWriter jsonString = new StringWriter();
                    MessageJsonBundle messageJsonBundle = new MessageJsonBundle();
                    messageJsonBundle.setPromoExtension(promoExtension);
                    // The extension is wrapped in a MessageJsonBundle and written to a string with
                    // the shared ObjectMapper, then kept on the message as its bundle extra.
                    ObjectMapperUtils.getInstance().getObjectMapper().writeValue(jsonString, messageJsonBundle);
                    promoMessage.setBundleExtra(String.valueOf(jsonString));

                    MessageRepository.getInstance().create(promoMessage);
                    MessageGlobalModel messageGlobalModel = new MessageGlobalModel();

                    messageGlobalModel.setChannel(channelPromo);
                    messageGlobalModel.setMessage(promoMessage);

                    // The notification goes straight to PushNotification; promos that arrive
                    // during restore are saved silently.
                    if (!isRestoring) PushNotification.onMessageReceived(messageGlobalModel);

                } catch (Exception e) {
                    LoggerUtils.getInstance().writeLogError(logger, "Error MessagePromoHandle", e);
                }
            }
        }

        if (!isRestoring) {
            // No reply ID is passed here, and the packet's broadcast flag is forwarded.
            ChatManager.getInstance().sendACK(message.getPacketID(), message.getFrom(), false, null, message.getBroadcast());
        }
    }
}
