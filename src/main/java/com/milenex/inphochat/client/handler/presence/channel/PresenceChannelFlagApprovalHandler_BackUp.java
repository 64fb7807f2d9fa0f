/*
 * Alternate approval handler. For an approved flagged message, it keeps the message but marks it
 * as flagged inside its JSON bundle, records who approved, clears its text and updates it. For a
 * locally stored message it also removes the pending flag notification for any status and posts a
 * push notification. Flagged channels only get the ACK. The ACK is inside the try, so any
 * exception prints a stack trace and the ACK is not sent.
 */
package com.milenex.inphochat.client.handler.presence.channel;

import com.milenex.inphochat.client.channel.jsonobject.Approval;
import com.milenex.inphochat.client.customekstension.ChannelFlagExtension;
import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.client.handler.presence.PresenceACKHandler;
import com.milenex.inphochat.data.ChannelsRepository;
import com.milenex.inphochat.data.FlagNotificationRepository;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.json.model.MessageJsonBundle;
import com.milenex.inphochat.listener.FlagChannelListener;
import com.milenex.inphochat.modeldata.FlagNotification;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.utils.ObjectMapperUtils;
import com.milenex.notification.PushNotification;
import com.milenex.notification.utils.NotificationMessageParser;

import java.io.StringWriter;
import java.io.Writer;
import java.text.MessageFormat;

import org.jivesoftware.smack.packet.Presence;

public class PresenceChannelFlagApprovalHandler_BackUp extends PresenceACKHandler implements PresenceChannelHandlerInterface {

    private final static PresenceChannelFlagApprovalHandler_BackUp instance = new PresenceChannelFlagApprovalHandler_BackUp();

    private PresenceChannelFlagApprovalHandler_BackUp() {

    }

    public static PresenceChannelFlagApprovalHandler_BackUp getInstance() {
        return instance;
    }

    @Override
    public boolean isMatch(Presence presence) {
        return presence.getType().equals(Presence.Type.flagApproval);
    }

    @Override
    public void processGroupPresence(Presence presence, ChannelFlagExtension channelFlagExtension, FlagChannelListener flagChannelListener) {

        try {
            // A new writer is made on each call, so the stored bundle string holds only the JSON
            // written during this call.
            Writer writer = new StringWriter();
            if (channelFlagExtension.getType().equals(ChannelFlagExtension.FlaggedType.message)) {

                //Mark MessageDb as flagged if Approved
                Message messageDb = MessageRepository.getInstance().getMessageByPacketID(channelFlagExtension.getMessageModel().getPacketID());
                if (messageDb != null) {
                    MessageJsonBundle messageJsonBundle = null;
                    // An existing bundle is parsed from its JSON. A message with no bundle starts
                    // from an empty MessageJsonBundle, so the flag fields can still be set.
                    if(messageDb.getBundleExtra() != null) {
                        messageJsonBundle = ObjectMapperUtils.getInstance().getObjectMapper().readValue(messageDb.getBundleExtra(), MessageJsonBundle.class);
                    }else{
                        messageJsonBundle = new MessageJsonBundle();
                    }

                    if (channelFlagExtension.getApproval().getStatus().equals(Approval.Status.APPROVED)){
                        messageJsonBundle.setIsFlaggedMessage(true);
                        // The reporter stored in the bundle is the approval's "by" value, not the
                        // original requester.
                        messageJsonBundle.setReporter(channelFlagExtension.getApproval().getBy());

                        messageDb.setBundleExtra(writer.toString());
                        ObjectMapperUtils.getInstance().getObjectMapper().writeValue(writer, messageJsonBundle);
                        // The bundle is stored only after writeValue has serialized it into the
                        // writer, so this call saves the new JSON.
                        messageDb.setBundleExtra(writer.toString());
                        // The text is emptied so that the message's content is carried only by the
                        // flagged bundle.
                        messageDb.setText("");
                        MessageRepository.getInstance().update(messageDb);
                    }

                    // The pending flag notification is deleted whenever the message exists
                    // locally, whether the request was approved or not.
                    FlagNotification flagNotificationDb = FlagNotificationRepository.getInstance().getFlagNotificationByFlagId(channelFlagExtension.getId());
                    if (flagNotificationDb != null) {
                        FlagNotificationRepository.getInstance().delete(flagNotificationDb);
                    }

                    // No listener argument is passed here, so only the push notification reports
                    // the result.
                    createNotificationFlagRequest(Integer.valueOf(channelFlagExtension.getChannelId()), channelFlagExtension.getType(), channelFlagExtension.getId(), messageDb, channelFlagExtension.getApproval().getStatus());
                }

            }

            sendACK(presence.getPacketID(), presence.getFrom());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createNotificationFlagRequest(Integer channelId, ChannelFlagExtension.FlaggedType type, String flagId, Message messageDb, Approval.Status status) {
        MessageGlobalModel messageGlobalModel = new MessageGlobalModel();
        messageGlobalModel.setChannel(ChannelsRepository.getInstance().getChannelsByChannelId(channelId));
        messageGlobalModel.setFlagId(flagId);

        messageGlobalModel.setIsMessage(type.equals(ChannelFlagExtension.FlaggedType.message));

        if(messageGlobalModel.isMessage()){
            try {
                // The preview is parsed from the message as it is now. After an approval, its text
                // is "" and the bundle is the new JSON. The preview is followed by " Content Has
                // Been " and the status's toString(). If parsing throws, lastMessage stays unset,
                // but the push is still created.
                messageGlobalModel.setLastMessage(NotificationMessageParser.parse(messageDb.getText(), messageDb.getBroadcast(), messageDb.getBundleExtra()) + " Content Has Been " + status.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            // For example, a channel named "News" gives "News Channel Has Been " followed by the
            // status's toString().
            messageGlobalModel.setLastMessage(MessageFormat.format("{0} Channel Has Been {1}", messageGlobalModel.getChannel().getName(), status.toString()));
        }

        PushNotification.createFlagResponseNotification(messageGlobalModel);
    }

}
