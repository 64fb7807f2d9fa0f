/*
 * Processes read-receipt presences. It finds the stored message named by the read extension,
 * writes the extension's count into that message's JSON bundle, saves the message and notifies the
 * chat listener. Every presence that matches is acknowledged at the end. The handler uses
 * MessageRepository and the chat listener held by MessageHandler, not the PresenceListener passed
 * in.
 */
package com.milenex.inphochat.client.handler.presence;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.customekstension.ReadPacketExtension;
import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.client.handler.message.MessageHandler;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.json.model.MessageJsonBundle;
import com.milenex.inphochat.listener.ChatListener;
import com.milenex.inphochat.listener.PresenceListener;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.utils.ObjectMapperUtils;
import com.milenex.inphochat.utils.StringHelper;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;

public class PresenceMessageReadHandler extends PresenceACKHandler implements PresenceHandlerInterface {
    private final static PresenceMessageReadHandler instance = new PresenceMessageReadHandler();
    private final static Logger logger = LoggerFactory.getLogger(PresenceMessageReadHandler.class);

    private PresenceMessageReadHandler() {

    }

    public static PresenceMessageReadHandler getInstance() {
        return instance;
    }

    @Override
    public boolean isMatch(Presence presence) {
        // A packet ID is required because the closing ACK echoes it. A read_status presence
        // without one matches no handler, since this handler is registered last, so it is dropped
        // without an ACK.
        return presence.getType().equals(Presence.Type.read_status) && !StringHelper.isNull(presence.getPacketID());
    }

    @Override
    public void processPresence(Presence presence, PresenceListener presenceListener) {
        PacketExtension packetExtension = presence.getExtension("read", "http://rhmessenger.com/protocol/chat");
        if (null != packetExtension && packetExtension instanceof ReadPacketExtension) {
            ReadPacketExtension readPacketExtension = (ReadPacketExtension) packetExtension;

            if (!StringHelper.isNull(readPacketExtension.getId())) {
                // The extension's id is the packet ID of the message that was read, not the ID of
                // this presence; an unknown id skips the update.
                Message message = MessageRepository.getInstance().getMessageByPacketID(readPacketExtension.getId());
                if (null != message) {
                    try {
                        ObjectMapper objectMapper = ObjectMapperUtils.getInstance().getObjectMapper();
                        String bundleExtra = message.getBundleExtra();
                        MessageJsonBundle messageJsonBundle;
                        // An empty bundle starts fresh, so the first receipt needs no parse; an
                        // existing bundle is parsed so its other fields survive the rewrite.
                        if (StringHelper.isNull(bundleExtra)) {
                            messageJsonBundle = new MessageJsonBundle();
                        } else {
                            messageJsonBundle = objectMapper.readValue(bundleExtra, MessageJsonBundle.class);
                        }
                        // The count replaces the stored value rather than adding to it: a receipt
                        // with count 3 followed by one with count 2 leaves 2.
                        messageJsonBundle.setReadCount(readPacketExtension.getCount());
                        bundleExtra = objectMapper.writeValueAsString(messageJsonBundle);
                        message.setBundleExtra(bundleExtra);

                        MessageRepository.getInstance().update(message);
                        ChatListener chatListener = MessageHandler.getInstance().getChatListener();
                        MessageGlobalModel messageGlobalModel = new MessageGlobalModel();
                        messageGlobalModel.setMessage(message);

                        // Without a chat listener the stored message is still updated, but no UI
                        // callback fires.
                        if (null != chatListener) {
                            chatListener.onMessageUpdate(messageGlobalModel);
                        }
                    } catch (Exception e) {
                        logger.error("Exception in updating read message", e);
                    }

                }
            }
        }

        // The ACK is sent in every case, including a missing extension, an unknown message or a
        // failed update.
        sendACK(presence.getPacketID(), presence.getFrom());
    }
}
