/*
 * Handles a flag-approval presence for a channel. It first looks up the stored flag notification
 * by the extension's flag id. For a flagged message that is stored locally, it deletes the message
 * only when the status is APPROVED, removes the pending flag notification, and then builds a
 * notification. For a flagged channel, no local data changes and only the notification is built.
 * The ACK back to the sender is sent after the try block, so it goes out even when a step inside
 * throws.
 */
package com.milenex.inphochat.client.handler.presence.channel;

import com.milenex.inphochat.R;
import com.milenex.inphochat.client.channel.jsonobject.Approval;
import com.milenex.inphochat.client.customekstension.ChannelFlagExtension;
import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.client.handler.presence.PresenceACKHandler;
import com.milenex.inphochat.data.ChannelsRepository;
import com.milenex.inphochat.data.FlagNotificationRepository;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.listener.FlagChannelListener;
import com.milenex.inphochat.modeldata.FlagNotification;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.notification.PushNotification;

import java.text.MessageFormat;

import org.jivesoftware.smack.packet.Presence;

public class PresenceChannelFlagApprovalHandler extends PresenceACKHandler implements PresenceChannelHandlerInterface {

    private final static PresenceChannelFlagApprovalHandler instance = new PresenceChannelFlagApprovalHandler();

    private PresenceChannelFlagApprovalHandler() {
    }

    public static PresenceChannelFlagApprovalHandler getInstance() {
        return instance;
    }

    @Override
    public boolean isMatch(Presence presence) {
        // Selects only flagApproval presences. The dispatcher has already checked that the flag
        // extension is present.
        return presence.getType().equals(Presence.Type.flagApproval);
    }

    @Override
    public void processGroupPresence(Presence presence, ChannelFlagExtension channelFlagExtension, FlagChannelListener flagChannelListener) {

        try {
            // This is looked up before the type branch so that both the message path and the
            // channel path hand the same row, which may be null, to the listener.
            FlagNotification flagNotificationDb = FlagNotificationRepository.getInstance().getFlagNotificationByFlagId(channelFlagExtension.getId());
            if (channelFlagExtension.getType().equals(ChannelFlagExtension.FlaggedType.message)) {

                //Delete MessageDb if Approved
                Message messageDb = MessageRepository.getInstance().getMessageByPacketID(channelFlagExtension.getMessageModel().getPacketID());
                // When the flagged message is not stored locally, nothing is deleted and no
                // notification is produced for the message case.
                if (messageDb != null) {
                    // Only APPROVED removes the message. Any other status keeps it, but the flag
                    // notification below is still cleared.
                    if (channelFlagExtension.getApproval().getStatus().equals(Approval.Status.APPROVED)) {
                        MessageRepository.getInstance().delete(messageDb);
                    }

                    if (flagNotificationDb != null) {
                        FlagNotificationRepository.getInstance().delete(flagNotificationDb);
                    }
                    // messageDb is still passed after a delete, so the listener receives the
                    // in-memory object of a row that no longer exists.
                    createNotificationFlagRequest(Integer.valueOf(channelFlagExtension.getChannelId()), channelFlagExtension.getType(), channelFlagExtension.getId(), messageDb, channelFlagExtension.getApproval().getStatus(), flagNotificationDb, flagChannelListener);
                }
            } else {
                createNotificationFlagRequest(Integer.valueOf(channelFlagExtension.getChannelId()), channelFlagExtension.getType(), channelFlagExtension.getId(), null, channelFlagExtension.getApproval().getStatus(), flagNotificationDb, flagChannelListener);
            }
        } catch (Exception e) {
        }
        // Exceptions from the lookups, from Integer.valueOf on a non-numeric channel id, or from
        // building the notification are swallowed above. The ACK is therefore still sent for them.
        sendACK(presence.getPacketID(), presence.getFrom());
    }

    /**
     * Fills a MessageGlobalModel with the channel, the flag id, whether a message was flagged,
     * whether the request was approved, and the localized text. It hands the model to the
     * listener, when one is set, and to the push notification.
     */
    private void createNotificationFlagRequest(Integer channelId, ChannelFlagExtension.FlaggedType type, String flagId, Message messageDb, Approval.Status status, FlagNotification flagNotificationDb, FlagChannelListener flagChannelListener) {
        MessageGlobalModel messageGlobalModel = new MessageGlobalModel();
        messageGlobalModel.setChannel(ChannelsRepository.getInstance().getChannelsByChannelId(channelId));
        messageGlobalModel.setFlagId(flagId);

        messageGlobalModel.setIsMessage(type.equals(ChannelFlagExtension.FlaggedType.message));
        // isApproved is true only for APPROVED. Every other status gives false.
        messageGlobalModel.setIsApproved(status.equals(Approval.Status.APPROVED));

        if (messageGlobalModel.isMessage()) {
            // The status id is the first MessageFormat argument for the message-flag text. The
            // channel-flag text below uses the same argument.
            messageGlobalModel.setLastMessage(MessageFormat.format(ContextUtils.getContext().getString(R.string.approval_request_channel_message_notif), status.getId()));
        } else {
            messageGlobalModel.setLastMessage(MessageFormat.format(ContextUtils.getContext().getString(R.string.approval_request_channel_notif), status.getId()));
        }
        if (flagChannelListener != null) {
            // The final false tells the listener this is an approval result. The request handler
            // passes true for a new flag request.
            flagChannelListener.onFlagNotification(flagNotificationDb, messageDb, messageGlobalModel, false);
        }
        PushNotification.createFlagResponseNotification(messageGlobalModel);
    }

}
