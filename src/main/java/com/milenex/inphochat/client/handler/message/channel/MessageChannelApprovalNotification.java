/*
 * Handles subscription_request stanzas for a channel by recording, refreshing or removing a
 * pending approval notification for the user named in the extension's user-management block. The
 * channel is looked up by the sender address. A request action creates a new unviewed
 * notification, or re-keys an existing one with the new packet ID. Any other action on an existing
 * notification is treated as a withdrawal: the notification is deleted and handed to
 * MessageReadManager. When the channel, extension and user block are all present, the channel's
 * last event and the badge are updated. Outside restore the stanza is acknowledged even when
 * nothing matched.
 */
package com.milenex.inphochat.client.handler.message.channel;

import com.milenex.inphochat.R;
import com.milenex.inphochat.client.ChatManager;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.client.channel.ChannelExtension;
import com.milenex.inphochat.client.channel.jsonobject.UserManagement;
import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.client.handler.message.MessageHandlerInterface;
import com.milenex.inphochat.client.message.MessageReadManager;
import com.milenex.inphochat.client.publisher.ChannelPublisher;
import com.milenex.inphochat.data.ChannelUsersRepository;
import com.milenex.inphochat.data.ChannelsRepository;
import com.milenex.inphochat.data.NotificationRepository;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.json.model.ChannelLastEvent;
import com.milenex.inphochat.listener.ChannelListener;
import com.milenex.inphochat.listener.ChatListener;
import com.milenex.inphochat.listener.PacketMessageStatusListener;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.Notification;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.utils.BadgeUtils;
import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LastEventUtils;

import java.util.Date;

import org.jivesoftware.smack.packet.Message;

/**
 * Handles channel subscription requests and their withdrawal.
 */
public class MessageChannelApprovalNotification implements MessageHandlerInterface {

    /**
     * Shared handler instance, built once by the static initializer when the class is loaded.
     */
    private static final MessageChannelApprovalNotification instance;

    static {
        instance = new MessageChannelApprovalNotification();
    }

    public static MessageChannelApprovalNotification getInstance() {
        return instance;
    }


    @Override
    public boolean isMatch(Message message, Boolean isGCM) {
        // The match depends on the stanza type alone; the isGCM flag plays no part.
        return message.getType().equals(Message.Type.subscription_request);
    }


    @Override
    public void processMessage(Message message, PacketMessageStatusListener packetMessageStatusListener,
            ChatListener chatListener, ChannelListener channelListener, boolean isRestoring, Date createdDate) {
        MessageGlobalModel messageGlobalModel = new MessageGlobalModel();
        // Used only as the target of the acknowledgement sent at the end.
        String from = XMPPClientConnection.getInstance().getUserJIDfromRoomJID(message.getFrom());
        ChannelExtension channelExtension = (ChannelExtension) message.getExtension(
                "channel", "http://rhmessenger.com/protocol/chat");
        // The raw sender address serves as the channel key, so stanzas from unknown channels fall
        // through to the ACK only.
        Channel channel = ChannelsRepository.getInstance().getChannelsByChannelKey(message.getFrom());
        com.milenex.inphochat.modeldata.Message channelMessage = new com.milenex.inphochat.modeldata.Message();
        // Carries the stanza's packet ID so the model message can be tied back to this stanza.
        channelMessage.setPacketID(message.getPacketID());
        // Without a known channel, the extension and its user-management block, no local state
        // changes at all.
        if (channel != null && channelExtension != null && channelExtension.getUserManagement() != null) {
            String userJID = null;

            if (channelExtension.getUserManagement().getJid() != null) {
                // userJID stays null when the user block has no JID; deleteChannelUser then
                // does nothing.
                userJID = channelExtension.getUserManagement().getJid();
            }

            // whether the approval request has been exists or not
            Notification notification = NotificationRepository.getInstance().
                    getNotificationByGroupJID(channel.getChannelKey(), userJID);
            messageGlobalModel.setChannel(channel);
            // The text is the user's display name followed by the localized request suffix, with
            // no separator added here. The unsubscribe branch below swaps in its own suffix.
            String msg = channelExtension.getUserManagement().getName() + ContextUtils.getString(R.string.channel_request_subscribe_approval);
            channelMessage.setText(msg);
            messageGlobalModel.setApprovalNotificationMessage(msg);
            messageGlobalModel.setMessage(channelMessage);

            // Drops any existing channel-user relation for this user before the notification is
            // handled. This happens for requests and withdrawals alike.
            deleteChannelUser(channel.getChannelId(), userJID);

            ChannelLastEvent channelLastEvent = null;
            // With no stored notification, only a request action does anything. Any other action
            // leaves no notification and no last event.
            if (notification == null) {
                if (channelExtension.getUserManagement().getAction() != null
                        && channelExtension.getUserManagement().getAction() == UserManagement.actionType.request) {
                    Notification newNotification = new Notification(message.getPacketID(),
                            Notification.NotificationType.subcription_request, channel.getChannelKey(), userJID, null,
                            channelExtension.getUserManagement().getName(), CalendarUtils.GetUTCdatetimeAsDate(),
                            Notification.NotificationViewType.unviewed);
                    NotificationRepository.getInstance().create(newNotification);
                    if (!isRestoring) {
                        // Publishing happens before needApproval, approvalJID and approvalName are
                        // set on the model below.
                        ChannelPublisher.publishChangesChannelManagement(channelListener, messageGlobalModel, true);
                    }
                    messageGlobalModel.setNeedApproval(true);
                    messageGlobalModel.setApprovalJID(userJID);
                    messageGlobalModel.setApprovalName(channelExtension.getUserManagement().getName());
                    channelLastEvent = LastEventUtils.getLastEvent(ChannelLastEvent.ChannelEvent.Request_Subscription);
                }
            } else {
                if (channelExtension.getUserManagement().getAction() != null
                        && channelExtension.getUserManagement().getAction() == UserManagement.actionType.request) {
                    // The existing record is kept and only its ID is replaced, so it now refers to
                    // the latest request packet.
                    notification.setNotificationId(message.getPacketID());
                    NotificationRepository.getInstance().update(notification);
                    if (!isRestoring) {
                        ChannelPublisher.publishChangesChannelManagement(channelListener, messageGlobalModel, true);
                    }
                    messageGlobalModel.setNeedApproval(true);
                    messageGlobalModel.setApprovalJID(userJID);
                    messageGlobalModel.setApprovalName(channelExtension.getUserManagement().getName());
                    channelLastEvent = LastEventUtils.getLastEvent(ChannelLastEvent.ChannelEvent.Request_Subscription);
                } else {
                    // This branch also covers a null action, so any non-request action on an
                    // existing notification counts as a withdrawal.
                    String unsubscribeMsg = channelExtension.getUserManagement().getName() + ContextUtils.getString(R.string.channel_request_unsubscribe_approval);
                    channelMessage.setText(unsubscribeMsg);
                    messageGlobalModel.setApprovalNotificationMessage(unsubscribeMsg);
                    messageGlobalModel.setMessage(channelMessage);
                    messageGlobalModel.setNeedApproval(false);
                    NotificationRepository.getInstance().delete(notification);
                    if (!isRestoring) {
                        ChannelPublisher.publishChangesChannelManagement(channelListener, messageGlobalModel, true);
                    }
                    // The notification object is still passed on after its database row has been
                    // deleted.
                    MessageReadManager.getInstance().add(channel, notification);
                    channelLastEvent = LastEventUtils.getLastEvent(ChannelLastEvent.ChannelEvent.Request_Unsubscribe);
                }
            }

            // update Last Event di channel
            if (channelLastEvent != null) {
                // Stored only when a branch chose an event; the channel's previous last event is
                // otherwise kept.
                String jsonEvent = LastEventUtils.getLastEventJson(channelLastEvent);
                channel.setLastEvent(jsonEvent);
                ChannelsRepository.getInstance().updateLastEvent(channel);
            }

            // update badge ApprovalNotification
            BadgeUtils.getBadge();
        }

        if (!isRestoring) {
            // Runs whether or not the channel and extension were found, so every non-restored
            // stanza of this type is acknowledged.
            ChatManager.getInstance().sendACK(message.getPacketID(), from, false, null, message.getBroadcast());
        }
    }

    /**
     * Removes the local channel-user relation for the given JID. It does nothing when the JID is
     * null or no local user has that JID.
     */
    private void deleteChannelUser(Integer channelID, String userJID) {
        if (userJID != null) {
            User user = UserRepository.getInstance().getUserByJID(userJID);
            if (user != null) {
                ChannelUsersRepository.getInstance().removeRedundancyChannelUser(channelID, user.getUserID());
            }
        }
    }
}
