/*
 * Handles channel_management stanzas that grant or revoke channel roles. It resolves the channel
 * by sender key; if the channel is unknown locally, it fetches the channel detail by the
 * extension's channel ID and returns without an ACK if that request reports an error. Added
 * entries either make the active account a channel owner with the given role and refresh settings
 * and pending subscribers, or collect other users as ChannelUsers written in one batch. Deleted
 * entries revert the account to subscriber or drop another user's relation. Each change that
 * yields text becomes a stored system message through storeSystemMessage, and the channel is saved
 * at the end.
 */
package com.milenex.inphochat.client.handler.message.channel;

import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.ChatManager;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.client.channel.ChannelExtension;
import com.milenex.inphochat.client.channel.ChannelManager;
import com.milenex.inphochat.client.channel.jsonobject.UserManagement;
import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.client.handler.message.MessageHandlerInterface;
import com.milenex.inphochat.client.publisher.ChannelPublisher;
import com.milenex.inphochat.data.ChannelUsersRepository;
import com.milenex.inphochat.data.ChannelsRepository;
import com.milenex.inphochat.data.DatabaseHelper;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.data.NotificationRepository;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.json.model.ChannelLastEvent;
import com.milenex.inphochat.listener.ChannelListener;
import com.milenex.inphochat.listener.ChatListener;
import com.milenex.inphochat.listener.PacketMessageStatusListener;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.ChannelUsers;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.inphochat.utils.CheckFriendUtils;
import com.milenex.inphochat.utils.LastEventUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.packet.Message;

public class MessageChannelManagement implements MessageHandlerInterface {

    /**
     * Single shared instance; the private constructor keeps other code from creating more.
     */
    private static final MessageChannelManagement instance;

    static {
        instance = new MessageChannelManagement();
    }

    private MessageChannelManagement() {
    }

    public static MessageChannelManagement getInstance() {
        return instance;
    }

    @Override
    public boolean isMatch(Message message, Boolean isGCM) {
        return message.getType().equals(Message.Type.channel_management);
    }

    @Override
    public void processMessage(Message message, PacketMessageStatusListener packetMessageStatusListener,
            ChatListener chatListener, ChannelListener channelListener, boolean isRestoring, Date createdDate) {
        MessageGlobalModel messageGlobalModel = new MessageGlobalModel();
        // Stays null when the stanza has no sender, and the ACK is then sent with a null target.
        String from = null;
        if (message.getFrom() != null) {
            from = XMPPClientConnection.getInstance().getUserJIDfromRoomJID(message.getFrom());
        }
        Channel channel = ChannelsRepository.getInstance().getChannelsByChannelKey(message.getFrom());
        ChannelExtension channelExtension = (ChannelExtension) message.getExtension(
                "channel", "http://rhmessenger.com/protocol/chat");
        // Set even when the lookup returned null; later steps reassign it once a channel is
        // resolved.
        messageGlobalModel.setChannel(channel);
        if (channelExtension != null) {
            if (channel == null) {
                channel = new Channel();
                channel.setChannelId(channelExtension.getChannelId());
                // Only the error flag of the detail request is checked. The channel is then
                // re-read by ID, on the expectation that the request stored it locally.
                if (ChannelManager.getInstance().requestGetChannelDetail(channel).isError()) {
                    return;
                } else {
                    channel = ChannelsRepository.getInstance().getChannelsByChannelId(channelExtension.getChannelId());
                }
            }

            // Collected across the loop and written in one batch afterwards instead of once per
            // entry.
            List<ChannelUsers> addedChannelsUsers = new ArrayList<>();

            String text = null;
            ChannelLastEvent channelLastEvent = null;
            for (UserManagement userManagement : channelExtension.getAddedUserManagements()) {
                // Reset per entry, so an entry whose user cannot be found produces no message
                // rather than repeating the previous one.
                text = null;
                // The match here ignores case, as in the deletion loop below.
                if (userManagement.getJid().equalsIgnoreCase(Cache.getActiveAccount().getJid())) {
                    channel.setMyChannel(true);
                    channel.setMySubcription(true);
                    // The role is mapped from the role's name string, so the enum lookup depends
                    // on that name.
                    channel.setRole(Channel.Role.getEnum(userManagement.getRole().getName()));
                    messageGlobalModel.setChannel(channel);
                    // For example, role name admin in a channel named News gives "You are promoted
                    // as admin in News".
                    text = MessageFormat.format("You are promoted as {0} in {1}", userManagement.getRole().getName(), channel.getName());
                    // untuk lgs nyesuain pending subscriber
                    ChannelManager.getInstance().requestGetChannelSetting(channel);
                    ChannelManager.getInstance().requestAllPendingSubscribersBGThread(channel);
                } else {
                    // Makes sure the user is known locally, so the lookup on the next line can
                    // find them.
                    CheckFriendUtils.getInstance().checkFriendAndAddedToDatabase(userManagement.getJid(),
                            userManagement.getName());
                    User user = UserRepository.getInstance().getUserByJID(userManagement.getJid());
                    if (user != null) {
                        // The user's JID is wrapped in =|| ||= markers inside the text, for
                        // example "=||a@host||= is promoted as admin in News".
                        text = MessageFormat.format("=||{0}||= is promoted as {1} in {2}", user.getUserJID(),
                                userManagement.getRole().getName(), channel.getName());
                        //untuk mencegah dobel/amda relation
                        ChannelUsersRepository.getInstance().removeRedundancyChannelUser(channel.getChannelId(),
                                user.getUserID());
                        addedChannelsUsers.add(new ChannelUsers(user, channel, userManagement.getRole()));
                    }
                }
                // Runs once per added entry, skipping entries whose user was not found locally.
                if (text != null) {
                    // Overwritten by every entry that yields text, so only the event of the last
                    // such entry remains.
                    channelLastEvent = LastEventUtils.getLastEvent(ChannelLastEvent.ChannelEvent.Admin_Invoke);
                    messageGlobalModel.setApprovalNotificationMessage(text);
                    storeSystemMessage(message, channelListener, messageGlobalModel, channel, text, isRestoring);
                }
            }

            // Runs even when the list is empty, using insert-or-update semantics for the collected
            // relations.
            ChannelUsersRepository.getInstance().updateListChannelUsers(addedChannelsUsers,
                    DatabaseHelper.DDLType.INSERT_UPDATE);

            for (UserManagement userManagement : channelExtension.getDeletedUserManagements()) {
                if (userManagement.getJid().equalsIgnoreCase(Cache.getActiveAccount().getJid())) {
                    channel.setMyChannel(false);
                    // The account keeps its subscription but loses ownership, has its
                    // pending-subscriber count zeroed and falls back to the SUBSCRIBER role.
                    channel.setMySubcription(true);
                    text = MessageFormat.format("You are removed as {0} in {1}", userManagement.getOldRole().getName(),
                            channel.getName());
                    channel.setNumOfPendingSubscribers(0);
                    channel.setRole(Channel.Role.SUBSCRIBER);
                    // delete bila ada approval yang kita terima sebelumnya
                    NotificationRepository.getInstance().deleteNotificationByChannel(channel.getChannelKey());
                    messageGlobalModel.setChannel(channel);
                    messageGlobalModel.setApprovalNotificationMessage(text);
                    storeSystemMessage(message, channelListener, messageGlobalModel, channel, text, isRestoring);
                    channelLastEvent = LastEventUtils.getLastEvent(ChannelLastEvent.ChannelEvent.Admin_Revoke);
                } else {
                    // Unlike the addition loop, no friend check runs here; removed users unknown
                    // locally are skipped without a message.
                    User user = UserRepository.getInstance().getUserByJID(userManagement.getJid());
                    if (user != null) {
                        ChannelUsersRepository.getInstance().removeRedundancyChannelUser(channel.getChannelId(), user.getUserID());
                        text = MessageFormat.format("=||{0}||= is removed as {1} in {2}", user.getUserJID(),
                                userManagement.getOldRole().getName(), channel.getName());
                        messageGlobalModel.setChannel(channel);
                        messageGlobalModel.setApprovalNotificationMessage(text);
                        storeSystemMessage(message, channelListener, messageGlobalModel, channel, text, isRestoring);
                        channelLastEvent = LastEventUtils.getLastEvent(ChannelLastEvent.ChannelEvent.Admin_Revoke);
                    }
                }
            }
            // Deletions are processed after additions, so when both occur the revoke event is the
            // one stored.
            if (channelLastEvent != null) {
                String jsonEvent = LastEventUtils.getLastEventJson(channelLastEvent);
                channel.setLastEvent(jsonEvent);
            }
            // Saves the channel whether or not any entry changed it, including the role and flag
            // changes made above.
            ChannelsRepository.getInstance().update(channel);
        }
        // Sent even during restore, unlike the acknowledgements in the other channel handlers.
        ChatManager.getInstance().sendACK(message.getPacketID(), from, false, null, message.getBroadcast());
    }

    /**
     * Stores one system message in the channel, authored by the active account, with both
     * timestamps set to the same sent time. Its packet ID joins the stanza's packet ID with the
     * current formatted sent time, rather than reusing the bare stanza ID, since one stanza can
     * produce several messages.
     */
    private void storeSystemMessage(Message message, ChannelListener channelListener,
            MessageGlobalModel messageGlobalModel, Channel channel, String text, boolean isRestoring) {
        Date sentTime = CalendarUtils.getInstance().getSentTime();
        com.milenex.inphochat.modeldata.Message channelMessage = new com.milenex.inphochat.modeldata.Message(
                Cache.getActiveAccount(), null, null, channel, "", text, sentTime, sentTime, true,
                true, true, false, false, MessageFormat.format("{0}{1}", message.getPacketID(),
                CalendarUtils.getInstance().getSentTime(new Date())), false);
        MessageRepository.getInstance().create(channelMessage);
        messageGlobalModel.setMessage(channelMessage);
        if (!isRestoring) {
            // The model, now holding the stored message, is published only outside restore.
            ChannelPublisher.publishChangesChannelManagement(channelListener, messageGlobalModel, false);
        }
    }

}
