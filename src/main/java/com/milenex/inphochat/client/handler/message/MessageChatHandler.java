/*
 * Turns incoming chat and groupchat packets into stored messages for one-to-one chats, broadcasts,
 * groups and channels. It then notifies a chat listener or publishes through GCM, and acknowledges
 * the packet. isMatch runs first and saves the GCM flag in a field of the shared instance, and
 * processMessage reads that field later, so the two calls must come in that order for each packet.
 * processMessage works out the conversation partner and sorts the packet into group, channel,
 * system, broadcast or single, then creates or updates the row keyed by packet id; media packets
 * also get a local file name and, on live packets, a queued download. getMessage and
 * getMessageFlag repeat most of this sorting but return the built message to the caller without
 * storing it, notifying anyone or sending an ack.
 */
package com.milenex.inphochat.client.handler.message;

import android.content.Intent;
import android.os.Bundle;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.ChatManager;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.client.customekstension.MediaPacketExtension;
import com.milenex.inphochat.client.group.services.GroupServices;
import com.milenex.inphochat.data.BroadcastRepository;
import com.milenex.inphochat.data.ChannelUsersRepository;
import com.milenex.inphochat.data.ChannelsRepository;
import com.milenex.inphochat.data.Config;
import com.milenex.inphochat.data.GroupRepository;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.deviceinfo.OSInfo;
import com.milenex.inphochat.gcm.GCMCaller;
import com.milenex.inphochat.json.model.ChannelLastEvent;
import com.milenex.inphochat.json.model.MessageJsonBundle;
import com.milenex.inphochat.listener.ChannelListener;
import com.milenex.inphochat.listener.ChatListener;
import com.milenex.inphochat.listener.PacketMessageStatusListener;
import com.milenex.inphochat.modeldata.Broadcast;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.ChannelUsers;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.sharingfile.DownloadService;
import com.milenex.inphochat.sharingfile.contact.FileTransferManager;
import com.milenex.inphochat.utils.AckSenderDelayHandler;
import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.inphochat.utils.CheckFriendUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.CustomMessageConverter;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.inphochat.utils.LastEventUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.ObjectMapperUtils;

import java.io.File;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.packet.DelayInformation;

/**
 * Used as one shared instance from getInstance, so its fields hold the state of whichever packet
 * was handled most recently.
 */
public class MessageChatHandler implements MessageHandlerInterface {

    private static final Logger logger = LoggerFactory.getLogger(MessageChatHandler.class);
    /**
     * Transfer extension of the current packet. When it is non-null the packet is treated as
     * media, which changes how the body is built and triggers the automatic download.
     */
    private MediaPacketExtension mediaPacketExtension;

    /**
     * Set by isMatch and read by processMessage. It decides whether a stored message may be
     * refreshed and whether the ack goes out at once or through the delayed ack queue.
     */
    private Boolean isGCM;

    /**
     * Headers extension whose "created" value supplies the creation time when the caller passes
     * none.
     */
    DefaultPacketExtension packetExtensionReceivedTime;
    /**
     * Delay stamp of the packet. On live packets, when it is present, it is used as the received
     * time instead of the created time.
     */
    DelayInformation delay;
    DefaultPacketExtension packetExtensionExtras;

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final MessageChatHandler instance = new MessageChatHandler();

    public static MessageChatHandler getInstance() {
        return instance;
    }

    /**
     * Accepts chat and groupchat packets unless they carry a composing or paused chat-state
     * extension, so typing notifications are not handled here. The side effect of saving isGCM is
     * something processMessage depends on.
     */
    @Override
    public boolean isMatch(Message message, Boolean isGCM) {
        this.isGCM = isGCM;
        return (message.getType().equals(Message.Type.chat) || message.getType().equals(Message.Type.groupchat)) &&
                message.getExtension("composing", "http://jabber.org/protocol/chatstates") == null &&
                message.getExtension("paused", "http://jabber.org/protocol/chatstates") == null;
    }

    /**
     * Returns true only when the To address ends with the default domain, an active account JID
     * exists, and To resolves to a different JID, compared ignoring case. A null packet, a missing
     * To, a To outside the default domain or a missing account gives false, and the message is
     * then kept.
     */
    private boolean isNotToMe(Message message) throws Exception {
        return message != null && message.getTo() != null &&
                message.getTo().endsWith("@" + Config.DEFAULT_DOMAIN) && Cache.getActiveAccount() != null && Cache.getActiveAccount().getJid() != null &&
                !Cache.getActiveAccount().getJid().equalsIgnoreCase(XMPPClientConnection.getInstance().getJIDofUserID(message.getTo()));
    }

    /**
     * Runs the whole receive path for one packet. With isRestoring set, no listener or GCM
     * notification is sent, no download is queued and no ack is sent, and createdDate supplies the
     * stored times. Errors inside the try are logged and swallowed, and the ack step after it
     * still runs unless an early return has already left the method.
     */
    @Override
    public void processMessage(Message message,
                               PacketMessageStatusListener packetMessageStatusListener,
                               ChatListener chatListener,
                               ChannelListener channelListener,
                               boolean isRestoring,
                               Date createdDate) {

        String groupJID = null;
        String ackFrom = null;
        // Filled in while the packet is classified, then handed to the listener or to GCM.
        // updateSilent returns this same object, so reassigning it keeps it the same model.
        MessageGlobalModel messageGlobalModel = new MessageGlobalModel();
        String name = null;
        String role = null;

        mediaPacketExtension = (MediaPacketExtension) message.getExtension("transfer", "http://rhmessenger.com/protocol/chat");

        String fromJID = message.getFrom();
        boolean isYou = false;
        // myNumber is the user ID of the active account. The checks below match it as a whole part
        // of To and From, split at '@', '/' and ';'.
        String myNumber = XMPPClientConnection.getInstance().getUserIDfromJID(Cache.getActiveAccount().getJid());
        boolean isToYou = hasUserID(message.getTo(), myNumber);

        // For a packet whose From contains your user ID, the partner is taken from To. If To is
        // your own JID, ignoring case, From is kept instead. Example: From "111@d/phone", To
        // "222@d" and myNumber "111" give fromJID "222@d".
        if (hasUserID(fromJID, myNumber)) {
            {
                isYou = true;
                fromJID = message.getTo();

                if (fromJID.equalsIgnoreCase(Cache.getActiveAccount().getJid())) {
                    fromJID = message.getFrom();
                }
            }
        }

        // For single chats this is the partner's user ID. For groupchat it is replaced below.
        String from = XMPPClientConnection.getInstance().getUserIDfromJID(fromJID);

        try {
            // Messages addressed to another account are dropped without an acknowledgement
            if (!isRestoring && isNotToMe(message)) {
                return;
            }

            // These fields are read again for every packet before any of them is used.
            packetExtensionReceivedTime = (DefaultPacketExtension) message.getExtension("headers", "http://chatapp.example/protocol/chat");
            delay = (DelayInformation) message.getExtension("x", "jabber:x:delay");
            packetExtensionExtras = (DefaultPacketExtension) message.getExtension("targetUrl", "");

            // When the caller passes no date, it is read from the headers extension. If that
            // extension is absent the lookup throws, the catch below logs the error, and the ack
            // step still runs.
            if (createdDate == null) {
                createdDate = CalendarUtils.getInstance().getSendTime(packetExtensionReceivedTime.getValue("created"));
            }

            // Example: a live packet with a delay stamp T1 and a created time T2 gets T1; without
            // a stamp it gets T2. While restoring it always gets createdDate.
            Date receivedTime = isRestoring ? createdDate : (delay != null ? delay.getStamp() : createdDate);
            String body = message.getBody();
            boolean isSystemGroup = false;
            Group group = null;
            Channel channel = null;
            // The serialised packet. It is passed to the broadcast formatter and stored as the
            // last message for media packets.
            String messageXML = message.toXML();

            if (message.getType().equals(Message.Type.groupchat)) {
                // ackFrom keeps the full room address, so the ack for a groupchat packet goes back
                // to the room and not to a user.
                groupJID = XMPPClientConnection.getInstance().getRoomJIDfrom(fromJID);
                ackFrom = fromJID;

                // For other people's packets the sender comes from the occupant part of the room
                // address. For your own packets it is your user ID taken from From.
                if (!isYou) {
                    from = XMPPClientConnection.getInstance().getUserJIDfromRoomJID(fromJID);
                } else {
                    from = XMPPClientConnection.getInstance().getUserIDfromJID(message.getFrom());
                }

                // Treated as a group only when the group-services marker appears exactly once in
                // the room JID: indexOf equals lastIndexOf and contains is true. A JID without the
                // marker (both indexes are -1) or with the marker twice goes to the channel
                // branch.
                if (groupJID.lastIndexOf(XMPPClientConnection.getGroupServicesFormatted()) == groupJID.indexOf(XMPPClientConnection.getGroupServicesFormatted()) &&
                        groupJID.contains(XMPPClientConnection.getGroupServicesFormatted())) {

                    group = GroupRepository.getInstance().getGroupByGroupJID(groupJID);
                    messageGlobalModel.setTypeMessage(MessageGlobalModel.TypeMessage.group);
                    // A group whose name has not been updated is fetched again through
                    // GroupServices, and that result replaces the stored group.
                    boolean isGroupNotUpdated = GroupServices.getInstance().isGroupNameNotUpdated(group);

                    if (isGroupNotUpdated) {
                        group = GroupServices.getInstance().getGroup(groupJID);
                    }

                    // group can still be null here. In that case silence is set later by
                    // updateSilent.
                    if (group != null) {
                        messageGlobalModel.setSilent(group.isSilent());
                    }

                } else {
                    // The channel is looked up using the full room JID as its key.
                    channel = ChannelsRepository.getInstance().getChannelsByChannelKey(groupJID);

                    // Channel packets carry the sender's display name and channel role in the
                    // packet bundle. The name is used when the contact is checked, and the role is
                    // passed to updateMessage.
                    final Bundle bundle = message.getBundle();
                    name = bundle.getString("name");
                    role = bundle.getString("role");

                    if (channel != null) {
                        messageGlobalModel.setTypeMessage(MessageGlobalModel.TypeMessage.channel);
                        messageGlobalModel.setSilent(channel.getIsSilent() != null ? channel.getIsSilent() : false);
                        // The channel's last event is changed here in memory. updateLastEvent
                        // persists it just before the message row is created.
                        ChannelLastEvent channelLastEvent = LastEventUtils.getLastEvent(ChannelLastEvent.ChannelEvent.Message);

                        if (channelLastEvent != null) {
                            String jsonEvent = LastEventUtils.getLastEventJson(channelLastEvent);
                            channel.setLastEvent(jsonEvent);
                        }

                    } else {
                        // An unknown channel is acknowledged and then dropped. The explicit ack is
                        // needed because this return skips the ack step after the try. groupJID is
                        // never null here, so the ack goes to the room address.
                        if (!isRestoring) {
                            ChatManager.getInstance().sendACK(message.getPacketID(), groupJID == null ? XMPPClientConnection.getInstance().getJIDofUserID(from) : groupJID, false, null, message.getBroadcast());
                        }

                        return;
                    }
                }

                // When the sender equals the room itself, the packet is a system message and takes
                // the system branch instead of the user-message path.
                if (groupJID.equalsIgnoreCase(from)) {
                    isSystemGroup = true;
                }
            } else {
                // Packets of type chat become broadcast or single, depending on the broadcast
                // flag.
                messageGlobalModel.setTypeMessage(message.getBroadcast() ? MessageGlobalModel.TypeMessage.broadcast : MessageGlobalModel.TypeMessage.single);
            }

            if (!isSystemGroup) {
                boolean isBroadcast = message.getBroadcast();

                if (isBroadcast) {
                    // Broadcast bodies are always rebuilt from the full XML, with or without
                    // media, and become the last message shown.
                    body = CustomMessageConverter.getInstance().getFormatCustomMessageBroadcast(messageXML, body, mediaPacketExtension != null);
                    messageGlobalModel.setLastMessage(body);
                }

                String generatedIDFilename = null;

                if (mediaPacketExtension != null) {
                    if (!isBroadcast) {
                        // For media outside broadcasts, a null body is rebuilt from the transfer
                        // extension. Any other body is reformatted the same way as a broadcast.
                        body = body == null ?
                                CustomMessageConverter.getInstance().toBody(mediaPacketExtension) :
                                CustomMessageConverter.getInstance().getFormatCustomMessageBroadcast(messageXML, body, mediaPacketExtension != null);
                    }

                    // The raw XML stays as the last message only until a non-null body overwrites
                    // it below.
                    messageGlobalModel.setLastMessage(messageXML);
                    // The returned name is saved in the bundle extra as the local image name.
                    generatedIDFilename = autoDownloadFile(body, from, groupJID, isRestoring);
                }

                // Restored broadcasts whose To lacks your user ID are stored once per recipient,
                // with no listener call. Every other packet goes through the single-row path.
                if (isRestoring && isBroadcast && !isToYou) {
                    populateBroadcastMessage(fromJID, message, createdDate, body);
                } else {
                    // The packet id is the deduplication key: a hit updates the existing row and a
                    // miss creates a new one.
                    com.milenex.inphochat.modeldata.Message storedMessage = MessageRepository.getInstance().getMessageByPacketID(message.getPacketID());

                    if (body != null) {
                        messageGlobalModel.setLastMessage(body);
                    }

                    if (storedMessage == null) {
                        // The sender is resolved to a JID, passed to the contact check, and
                        // loaded. Silence then comes from the channel first, then the group, then
                        // the user.
                        String userJID = XMPPClientConnection.getInstance().getJIDofUserID(from);

                        CheckFriendUtils.getInstance().checkFriendAndAddedToDatabase(userJID, name);
                        User user = UserRepository.getInstance().getUserByJID(userJID);
                        messageGlobalModel = updateSilent(messageGlobalModel, user, group, channel);
                        messageGlobalModel.setGroup(group);
                        messageGlobalModel.setChannel(channel);
                        messageGlobalModel.setUser(user);

                        // While restoring, the received time fills both time slots; live packets
                        // get the current time in the first slot. The flag after the times is true
                        // when the packet was not sent by you.
                        storedMessage = new com.milenex.inphochat.modeldata.Message(Cache.getActiveAccount(), group,
                                user,
                                channel,
                                OSInfo.getInstance().getDevicesResources(),
                                body,
                                isRestoring ? receivedTime : CalendarUtils.getInstance().getSentTime(),
                                receivedTime,
                                !isYou,
                                false,
                                true,
                                false,
                                isBroadcast,
                                message.getPacketID(),
                                false
                        );

                        // updateMessage writes the JSON bundle extra and may record the sender's
                        // channel role. It returns the same message object.
                        storedMessage = updateMessage(storedMessage, role, channel, user, message.getTargetURL(), generatedIDFilename);
                        messageGlobalModel.setMessage(storedMessage);

                        // Persists the last-event change made above, before the row is created.
                        if (channel != null) {
                            ChannelsRepository.getInstance().updateLastEvent(channel);
                        }

                        MessageRepository.getInstance().create(storedMessage);

                        // Live packets go to the chat listener when one is registered and the
                        // group, if there is one, is requested. Without a listener they are
                        // published through GCM under the same group condition. Messages in a
                        // group that is not requested reach neither.
                        if (!isRestoring) {
                            if (chatListener != null && (group == null || group.getIsRequested())) {
                                chatListener.onMessageReceived(messageGlobalModel);
                            } else {
                                if (group == null || group.getIsRequested()) {
                                    GCMCaller.getInstance().publishGCMMessage(messageGlobalModel);
                                }
                            }
                        }
                    } else {
                        // When the packet came through GCM the existing row is left as it is.
                        // Otherwise the row gets the new body, bundle extra and channel role, and
                        // the listener receives an update event.
                        if (!isGCM) {
                            messageGlobalModel.setGroup(group);
                            messageGlobalModel.setChannel(channel);
                            messageGlobalModel.setUser(storedMessage.getUser());
                            messageGlobalModel.setMessage(storedMessage);
                            // updateMessage returns the object it was given, so the model set just
                            // above sees these changes.
                            storedMessage = updateMessage(storedMessage, role, channel, storedMessage.getUser(), message.getTargetURL(), generatedIDFilename);
                            storedMessage.setText(body);

                            if (channel != null) {
                                ChannelsRepository.getInstance().updateLastEvent(channel);
                            }

                            MessageRepository.getInstance().update(storedMessage);

                            if (!isRestoring && chatListener != null && (group == null || group.getIsRequested())) {
                                chatListener.onMessageUpdate(messageGlobalModel);
                            }
                        }
                    }
                }
            } else {
                // A system message carrying a target URL in a known channel is stored without a
                // user, with the URL in the bundle extra. A packet id that is already stored is
                // skipped, as in the one below.
                if (message.getTargetURL() != null && channel != null && MessageRepository.getInstance().getMessageByPacketID(message.getPacketID()) == null) {
                    // A missing received time falls back to the current time, and this single
                    // value fills both time slots.
                    Date msgTime = receivedTime == null ? CalendarUtils.getInstance().getSentTime() : receivedTime;

                    if (mediaPacketExtension != null) {
                        // Same media body rule as in the user path.
                        body = body == null ?
                                CustomMessageConverter.getInstance().toBody(mediaPacketExtension) :
                                CustomMessageConverter.getInstance().getFormatCustomMessageBroadcast(messageXML, body, mediaPacketExtension != null);
                    }

                    com.milenex.inphochat.modeldata.Message storedMessage = new com.milenex.inphochat.modeldata.Message(Cache.getActiveAccount(), group,
                            null,
                            channel,
                            OSInfo.getInstance().getDevicesResources(),
                            body,
                            msgTime,
                            msgTime,
                            false,
                            false,
                            true,
                            false,
                            false,
                            message.getPacketID(),
                            false
                    );

                    // Only the target URL goes into the bundle extra here, with no role and no
                    // local file name.
                    MessageJsonBundle messageJsonBundle = new MessageJsonBundle();
                    messageJsonBundle.setTargetURL(message.getTargetURL());
                    StringWriter jsonString = new StringWriter();
                    // A serialisation error here is caught by the outer handler and logged, and no
                    // row is created.
                    ObjectMapperUtils.getInstance().getObjectMapper().writeValue(jsonString, messageJsonBundle);
                    storedMessage.setBundleExtra(String.valueOf(jsonString));

                    if (channel != null) {
                        ChannelsRepository.getInstance().updateLastEvent(channel);
                    }

                    MessageRepository.getInstance().create(storedMessage);

                    // A message not marked incoming is handed to the packet status listener held
                    // by ChatManager, when one is registered.
                    if (!storedMessage.getIncoming()) {
                        PacketMessageStatusListener packetMListener = ChatManager.getInstance().getPacketMessageStatusListener();

                        if (packetMListener != null) {
                            packetMListener.getPacketIDMessage(storedMessage);
                        }
                    }
                } else {
                    // A plain system message in a known channel is stored and then notified under
                    // the same listener, GCM and group rules as a user message, with silence taken
                    // from the channel.
                    if (isSystemGroup && channel != null && MessageRepository.getInstance().getMessageByPacketID(message.getPacketID()) == null) {
                        // The first time is createdDate while restoring and the current time
                        // otherwise. The second time is always createdDate.
                        com.milenex.inphochat.modeldata.Message storedMessage = new com.milenex.inphochat.modeldata.Message(Cache.getActiveAccount(), group,
                                null,
                                channel,
                                OSInfo.getInstance().getDevicesResources(),
                                body,
                                isRestoring ? createdDate : CalendarUtils.getInstance().getSentTime(),
                                createdDate,
                                true,
                                false,
                                true,
                                false,
                                false,
                                message.getPacketID(),
                                false
                        );

                        if (channel != null) {
                            ChannelsRepository.getInstance().updateLastEvent(channel);
                        }

                        MessageRepository.getInstance().create(storedMessage);
                        messageGlobalModel = updateSilent(messageGlobalModel, null, group, channel);

                        if (!isRestoring) {
                            if (chatListener != null && (group == null || group.getIsRequested())) {
                                chatListener.onMessageReceived(messageGlobalModel);
                            } else {
                                if (group == null || group.getIsRequested()) {
                                    GCMCaller.getInstance().publishGCMMessage(messageGlobalModel);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure above, including repository or JSON errors, is logged here and does not
            // stop the ack step.
            LoggerUtils.getInstance().writeLogError(logger, "Error handling message", e);
        }

        // Restored packets are never acknowledged. Live packets are acked at once or, when they
        // came through GCM, queued with a flag of 0 for single non-broadcast chats and 1 for
        // groupchat or broadcast, after which the queue is processed.
        if (!isRestoring) {
            if (!isGCM) {
                // ackFrom is the room address for groupchat and null otherwise. In the null case
                // sendACK targets the JID built from the sender's user ID.
                sendACK(message, ackFrom, from);
            } else {
                AckSenderDelayHandler.getInstance().addAckMessage(message.getPacketID(), message.getFrom(), !message.getType().equals(Message.Type.groupchat) && !message.getBroadcast() ? 0 : 1);
                AckSenderDelayHandler.getInstance().proccessAck();
            }
        }
    }

    /**
     * Splits the address at '@', '/' and ';' and compares each piece to userID ignoring case, so
     * only a whole piece counts. Example: "111@d/phone" matches "111", but "1112@d" does not.
     */
    private static boolean hasUserID(String jid, String userID) {
        for (String part : jid.split("[@/;]")) {
            if (part.equalsIgnoreCase(userID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null groupJID means a direct message, and the ack goes to the JID built from the user ID.
     */
    private void sendACK(Message message, String groupJID, String from) {
        ChatManager.getInstance().sendACK(message.getPacketID(), groupJID == null ? XMPPClientConnection.getInstance().getJIDofUserID(from) : groupJID, false, null, message.getBroadcast());
    }

    /**
     * For a restored broadcast, fromJID holds the recipients separated by ';'. One unsent
     * broadcast record is kept per packet id and recipient string. Then one message row with the
     * broadcast flag set is created per recipient, all sharing createdDate and the packet id.
     */
    private void populateBroadcastMessage(String fromJID, Message message, Date createdDate, String body) {
        String[] toBroadcast = fromJID.split(";");

        // This lookup stops a second record from being made when the same broadcast is restored
        // again. The message rows below are still created on every call.
        Broadcast broadcast = BroadcastRepository.getInstance().getBroadcast(message.getPacketID(), fromJID);
        if (broadcast == null) {
            // The record keeps the packet XML together with createdDate.
            broadcast = new Broadcast(message.getPacketID(), fromJID, message.toXML(), createdDate);
            broadcast.setSent(false);
            BroadcastRepository.getInstance().create(broadcast);
        }

        for (String aToBroadcast : toBroadcast) {
            String userJID = XMPPClientConnection.getInstance().getJIDofUserID(aToBroadcast);

            // The recipient's user ID is also passed as the display name when the contact is
            // checked.
            CheckFriendUtils.getInstance().checkFriendAndAddedToDatabase(userJID,
                    XMPPClientConnection.getInstance().getUserIDfromJID(aToBroadcast));
            User user = UserRepository.getInstance().getUserByJID(userJID);

            com.milenex.inphochat.modeldata.Message messageuser = new com.milenex.inphochat.modeldata.Message(Cache.getActiveAccount(), null,
                    user,
                    null,
                    OSInfo.getInstance().getDevicesResources(),
                    body,
                    createdDate,
                    createdDate,
                    false,
                    false,
                    true,
                    false,
                    true,
                    message.getPacketID(),
                    false
            );

            MessageRepository.getInstance().create(messageuser);
        }
    }

    /**
     * Sets silence from the most specific source present: the channel (a null value counts as not
     * silent), else the group, else the user. With none of them the model keeps its value. It
     * returns the same object, or null for a null model.
     */
    private MessageGlobalModel updateSilent(MessageGlobalModel messageGlobalModel, User user, Group group, Channel channel) {
        if (messageGlobalModel != null) {
            if (channel != null) {
                messageGlobalModel.setSilent(channel.getIsSilent() == null ? false : channel.getIsSilent());
            } else if (group != null) {
                messageGlobalModel.setSilent(group.isSilent());
            } else if (user != null) {
                messageGlobalModel.setSilent(user.isSilent());
            }
        }
        return messageGlobalModel;
    }

    /**
     * Stores the role, target URL and local file name as JSON in the message's bundle extra, then
     * records the sender's channel role. Example: a role string that getEnum maps to a UserType
     * creates or updates the ChannelUsers row for that channel and user. An unmapped role leaves
     * the rows alone.
     */
    private com.milenex.inphochat.modeldata.Message updateMessage(com.milenex.inphochat.modeldata.Message message, String role, Channel channel, User user, String targetURL, String generatedFileName) {
        try {
            MessageJsonBundle messageJsonBundle = new MessageJsonBundle();
            messageJsonBundle.setRole(role);
            messageJsonBundle.setTargetURL(targetURL);
            messageJsonBundle.setImageLocalName(generatedFileName);

            StringWriter jsonString = new StringWriter();
            ObjectMapperUtils.getInstance().getObjectMapper().writeValue(jsonString, messageJsonBundle);
            message.setBundleExtra(String.valueOf(jsonString));

            // Role rows are written only when channel, user and role are all present.
            if (channel != null && user != null && role != null) {
                ChannelUsers.UserType currentRole = ChannelUsers.UserType.getEnum(role);

                if (currentRole != null) {
                    // The row is found by channel id and user id, so this code keeps one role row
                    // per channel and user pair.
                    ChannelUsers channelUser = ChannelUsersRepository.getInstance().getChannelUsersByChannelUsersID(channel.getChannelId(), user.getUserID());

                    if (channelUser == null) {
                        channelUser = new ChannelUsers(user, channel, currentRole);
                        ChannelUsersRepository.getInstance().create(channelUser);
                    } else {
                        channelUser.setUserType(currentRole);
                        ChannelUsersRepository.getInstance().update(channelUser);
                    }
                }
            }
        } catch (Exception e) {
            // After a failure the message is still returned, possibly without its bundle extra.
            logger.error("Exception in populate channel message role", e);
        }

        return message;
    }

    /**
     * Works out the local file name for the media in the message body and, unless restoring,
     * queues the file for download.
     *
     * @return the generated local file name
     */
    private String autoDownloadFile(String body, String from, String groupJID, boolean isRestoring) {
        // The type name comes from the body via valueOf, which throws for a name outside FileType.
        // That error reaches the caller.
        FilesUtils.FileType fileType = FilesUtils.FileType.valueOf(CustomMessageConverter.getInstance().getType(body));
        // toLocalFileName removes any directory part from the name taken out of the body.
        String realFilename = toLocalFileName(CustomMessageConverter.getInstance().getFileName(body));
        // The extension includes its leading dot, matching the ".jpg" default below, and may be
        // null.
        String fileExtension = FilesUtils.getFileExtension(new File(realFilename));
        String generatedFilename = realFilename;

        if (fileType != null) {
            // Documents get a new name: "ChatApp_", then the current local time as yyyyMMddHHmmss,
            // then the original extension or nothing. realFilename is still passed to the download
            // task alongside it.
            if (fileType.equals(FilesUtils.FileType.document)) {
                DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                Date date = new Date();
                String sentTimeFormat = dateFormat.format(date);

                generatedFilename = MessageFormat.format("ChatApp_{0}{1}", sentTimeFormat, fileExtension == null ? "" : fileExtension);
            } else if (fileType.equals(FilesUtils.FileType.image) && (fileExtension == null || fileExtension.equalsIgnoreCase(""))) {
                fileExtension = ".jpg";
                realFilename = realFilename + fileExtension;
                generatedFilename = realFilename;
            }
        }

        // While restoring, only the name is worked out and no download is queued.
        if (!isRestoring) {
            LoggerUtils.getInstance().writeLogInfo(logger, "autoDownloadFile");
            FileTransferManager.getInstance().addDownloadTask(new DownloadService.DownloadTask(
                    fileType, CustomMessageConverter.getInstance().getURL(body), realFilename, generatedFilename, from, groupJID, FilesUtils.FolderType.download));

            // The download service is started for each queued task.
            Intent intent = new Intent(ContextUtils.getContext(), DownloadService.class);
            ContextUtils.getContext().startService(intent);
        }

        return generatedFilename;
    }

    /**
     * Keeps only the last path component, so "a/b/c.png" becomes "c.png". A name of "." or ".."
     * becomes empty.
     */
    private static String toLocalFileName(String fileName) {
        String baseName = new File(fileName).getName();
        return ".".equals(baseName) || "..".equals(baseName) ? "" : baseName;
    }


    /**
     * Builds the message model for an incoming packet without storing it.
     * If a message with the same packet id already exists, that message is updated and returned.
     *
     * @param message the incoming packet
     * @return the message model, or null if none applies
     * @throws Exception
     */
    public com.milenex.inphochat.modeldata.Message getMessage(Message message) throws Exception {

        com.milenex.inphochat.modeldata.Message result = null;
        String groupJID = null;
        String name = null;
        String role = null;
        // Resets the shared extension fields for this packet, as processMessage does.
        mediaPacketExtension = (MediaPacketExtension) message.getExtension("transfer", "http://rhmessenger.com/protocol/chat");
        packetExtensionReceivedTime = (DefaultPacketExtension) message.getExtension("headers", "http://chatapp.example/protocol/chat");
        delay = (DelayInformation) message.getExtension("x", "jabber:x:delay");
        packetExtensionExtras = (DefaultPacketExtension) message.getExtension("targetUrl", "");

        Date createdDate;

        // Unlike processMessage, a missing headers extension is accepted here and the current time
        // is used.
        if (packetExtensionReceivedTime != null) {
            createdDate = CalendarUtils.getInstance().getSendTime(packetExtensionReceivedTime.getValue("created"));
        } else {
            createdDate = new Date();
        }

        // There is no restore mode here, so the delay stamp wins whenever it is present.
        Date receivedTime = delay != null ? delay.getStamp() : createdDate;
        String body = message.getBody();
        boolean isSystemGroup = false;

        String fromJID = message.getFrom();
        String from = XMPPClientConnection.getInstance().getUserIDfromJID(fromJID);

        Group group = null;
        Channel channel = null;
        String messageXML = message.toXML();

        if (message.getType().equals(Message.Type.groupchat)) {
            groupJID = XMPPClientConnection.getInstance().getRoomJIDfrom(fromJID);
            // The sender always comes from the room address, even for your own packets, because
            // this method does not swap From and To.
            from = XMPPClientConnection.getInstance().getUserJIDfromRoomJID(fromJID);

            // Uses the same once-only marker test as processMessage, but the group branch looks
            // nothing up, so group stays null throughout this method.
            if (groupJID.lastIndexOf(XMPPClientConnection.getGroupServicesFormatted()) == groupJID.indexOf(XMPPClientConnection.getGroupServicesFormatted()) &&
                    groupJID.contains(XMPPClientConnection.getGroupServicesFormatted())) {

            } else {
                channel = ChannelsRepository.getInstance().getChannelsByChannelKey(groupJID);
                final Bundle bundle = message.getBundle();
                name = bundle.getString("name");
                role = bundle.getString("role");
            }

            if (groupJID.equalsIgnoreCase(from)) {
                isSystemGroup = true;

            }
        }

        if (!isSystemGroup) {
            boolean isBroadcast = message.getBroadcast();

            if (isBroadcast) {
                body = CustomMessageConverter.getInstance().getFormatCustomMessageBroadcast(messageXML, body, mediaPacketExtension != null);
            }

            String generatedIDFilename = null;

            if (mediaPacketExtension != null) {
                if (!isBroadcast) {
                    body = body == null ?
                            CustomMessageConverter.getInstance().toBody(mediaPacketExtension) :
                            CustomMessageConverter.getInstance().getFormatCustomMessageBroadcast(messageXML, body, mediaPacketExtension != null);
                }

                // Passing false means a download is queued even though the message itself is not
                // stored.
                generatedIDFilename = autoDownloadFile(body, from, groupJID, false);
            }

            result = MessageRepository.getInstance().getMessageByPacketID(message.getPacketID());

            if (result == null) {
                String userJID = XMPPClientConnection.getInstance().getJIDofUserID(from);

                CheckFriendUtils.getInstance().checkFriendAndAddedToDatabase(userJID, name);
                User user = UserRepository.getInstance().getUserByJID(userJID);
                // Here isYou compares the sender's JID with the active account's JID.
                boolean isYou = Cache.getActiveAccount().getJid().equalsIgnoreCase(XMPPClientConnection.getInstance().getJIDofUserID(from));

                // When no row exists, a User built from the account nickname stands in for your
                // own messages. It is not saved here.
                if (user == null && isYou) {
                    user = new User(Cache.getActiveAccount(),
                            userJID,
                            Cache.getActiveAccount().getNickname(),
                            "",
                            "",
                            User.UserType.others
                    );
                }

                // The first time is always the current time here.
                result = new com.milenex.inphochat.modeldata.Message(Cache.getActiveAccount(), group,
                        user,
                        channel,
                        OSInfo.getInstance().getDevicesResources(),
                        body,
                        CalendarUtils.getInstance().getSentTime(),
                        receivedTime,
                        !isYou,
                        false,
                        true,
                        false,
                        isBroadcast,
                        message.getPacketID(),
                        false);

                // updateMessage can still create or update channel role rows, even though the
                // message is not stored.
                result = updateMessage(result, role, channel, user, message.getTargetURL(), generatedIDFilename);
            } else {
                // An existing row gets the new body and bundle extra only on the returned object;
                // nothing is written back here.
                result = updateMessage(result, role, channel, result.getUser(), message.getTargetURL(), generatedIDFilename);
                result.setText(body);
            }
        } else {
            // A system message with a target URL is built only when To resolves to the active
            // account.
            if (message.getTargetURL() != null && channel != null
                    && Cache.getActiveAccount().getJid().equalsIgnoreCase(XMPPClientConnection.getInstance().getJIDofUserID(message.getTo()))) {
                Date msgTime = receivedTime == null ? CalendarUtils.getInstance().getSentTime() : receivedTime;

                if (mediaPacketExtension != null) {
                    body = body == null ?
                            CustomMessageConverter.getInstance().toBody(mediaPacketExtension) :
                            CustomMessageConverter.getInstance().getFormatCustomMessageBroadcast(messageXML, body, mediaPacketExtension != null);
                }

                // Same shape as processMessage's system case with a URL, but without the packet id
                // check and without storing.
                result = new com.milenex.inphochat.modeldata.Message(Cache.getActiveAccount(), group,
                        null,
                        channel,
                        OSInfo.getInstance().getDevicesResources(),
                        body,
                        msgTime,
                        msgTime,
                        false,
                        false,
                        true,
                        false,
                        false,
                        message.getPacketID(),
                        false
                );

                MessageJsonBundle messageJsonBundle = new MessageJsonBundle();
                messageJsonBundle.setTargetURL(message.getTargetURL());
                StringWriter jsonString = new StringWriter();
                ObjectMapperUtils.getInstance().getObjectMapper().writeValue(jsonString, messageJsonBundle);
                result.setBundleExtra(String.valueOf(jsonString));
            } else {
                // A plain system message in a known channel is built only when no row has this
                // packet id. Otherwise null is returned.
                if (isSystemGroup && channel != null) {
                    if (MessageRepository.getInstance().getMessageByPacketID(message.getPacketID()) == null) {
                        // The received time is createdDate, which is the current time when the
                        // headers extension was missing.
                        result = new com.milenex.inphochat.modeldata.Message(Cache.getActiveAccount(), group,
                                null,
                                channel,
                                OSInfo.getInstance().getDevicesResources(),
                                body,
                                CalendarUtils.getInstance().getSentTime(),
                                createdDate,
                                true,
                                false,
                                true,
                                false,
                                false,
                                message.getPacketID(),
                                false
                        );

                    }
                }
            }
        }

        // Returns null for a system packet that matches neither case above.
        return result;
    }

    /**
     * Works like getMessage except that, for groupchat packets, from is not replaced by the room
     * occupant. The sender and the system-room test both use the user ID taken from the full From
     * address.
     */
    public com.milenex.inphochat.modeldata.Message getMessageFlag(Message message) throws Exception {
        com.milenex.inphochat.modeldata.Message result = null;
        String groupJID = null;
        String name = null;
        String role = null;
        mediaPacketExtension = (MediaPacketExtension) message.getExtension("transfer", "http://rhmessenger.com/protocol/chat");
        packetExtensionReceivedTime = (DefaultPacketExtension) message.getExtension("headers", "http://chatapp.example/protocol/chat");
        delay = (DelayInformation) message.getExtension("x", "jabber:x:delay");
        packetExtensionExtras = (DefaultPacketExtension) message.getExtension("targetUrl", "");

        Date createdDate;

        if (packetExtensionReceivedTime != null) {
            createdDate = CalendarUtils.getInstance().getSendTime(packetExtensionReceivedTime.getValue("created"));
        } else {
            createdDate = new Date();
        }

        Date receivedTime = delay != null ? delay.getStamp() : createdDate;
        String body = message.getBody();
        boolean isSystemGroup = false;

        String fromJID = message.getFrom();
        String from = XMPPClientConnection.getInstance().getUserIDfromJID(fromJID);

        Group group = null;
        Channel channel = null;
        String messageXML = message.toXML();

        if (message.getType().equals(Message.Type.groupchat)) {
            groupJID = XMPPClientConnection.getInstance().getRoomJIDfrom(fromJID);

            if (groupJID.lastIndexOf(XMPPClientConnection.getGroupServicesFormatted()) == groupJID.indexOf(XMPPClientConnection.getGroupServicesFormatted()) &&
                    groupJID.contains(XMPPClientConnection.getGroupServicesFormatted())) {

            } else {
                channel = ChannelsRepository.getInstance().getChannelsByChannelKey(groupJID);
                final Bundle bundle = message.getBundle();
                name = bundle.getString("name");
                role = bundle.getString("role");

            }

            // Compares the room JID with the user ID taken from the full address, unlike
            // getMessage.
            if (groupJID.equalsIgnoreCase(from)) {
                isSystemGroup = true;
            }
        }

        if (!isSystemGroup) {
            boolean isBroadcast = message.getBroadcast();

            if (isBroadcast) {
                body = CustomMessageConverter.getInstance().getFormatCustomMessageBroadcast(messageXML, body, mediaPacketExtension != null);
            }

            String generatedIDFilename = null;

            if (mediaPacketExtension != null) {
                if (!isBroadcast) {
                    body = body == null ?
                            CustomMessageConverter.getInstance().toBody(mediaPacketExtension) :
                            CustomMessageConverter.getInstance().getFormatCustomMessageBroadcast(messageXML, body, mediaPacketExtension != null);
                }

                // As in getMessage, a media packet queues a download.
                generatedIDFilename = autoDownloadFile(body, from, groupJID, false);
            }

            result = MessageRepository.getInstance().getMessageByPacketID(message.getPacketID());

            if (result == null) {
                String userJID = XMPPClientConnection.getInstance().getJIDofUserID(from);

                CheckFriendUtils.getInstance().checkFriendAndAddedToDatabase(userJID, name);
                User user = UserRepository.getInstance().getUserByJID(userJID);
                boolean isYou = Cache.getActiveAccount().getJid().equalsIgnoreCase(XMPPClientConnection.getInstance().getJIDofUserID(from));

                if (user == null && isYou) {
                    user = new User(Cache.getActiveAccount(),
                            userJID,
                            Cache.getActiveAccount().getNickname(),
                            "",
                            "",
                            User.UserType.others
                    );
                }

                result = new com.milenex.inphochat.modeldata.Message(Cache.getActiveAccount(), group,
                        user,
                        channel,
                        OSInfo.getInstance().getDevicesResources(),
                        body,
                        CalendarUtils.getInstance().getSentTime(),
                        receivedTime,
                        !isYou,
                        false,
                        true,
                        false,
                        isBroadcast,
                        message.getPacketID(),
                        false);

                result = updateMessage(result, role, channel, user, message.getTargetURL(), generatedIDFilename);
            } else {
                result = updateMessage(result, role, channel, result.getUser(), message.getTargetURL(), generatedIDFilename);
                result.setText(body);
            }
        } else {
            // Same To check as in getMessage.
            if (message.getTargetURL() != null && channel != null
                    && Cache.getActiveAccount().getJid().equalsIgnoreCase(XMPPClientConnection.getInstance().getJIDofUserID(message.getTo()))) {
                Date msgTime = receivedTime == null ? CalendarUtils.getInstance().getSentTime() : receivedTime;

                if (mediaPacketExtension != null) {
                    body = body == null ?
                            CustomMessageConverter.getInstance().toBody(mediaPacketExtension) :
                            CustomMessageConverter.getInstance().getFormatCustomMessageBroadcast(messageXML, body, mediaPacketExtension != null);
                }

                result = new com.milenex.inphochat.modeldata.Message(Cache.getActiveAccount(), group,
                        null,
                        channel,
                        OSInfo.getInstance().getDevicesResources(),
                        body,
                        msgTime,
                        msgTime,
                        false,
                        false,
                        true,
                        false,
                        false,
                        message.getPacketID(),
                        false
                );

                MessageJsonBundle messageJsonBundle = new MessageJsonBundle();
                messageJsonBundle.setTargetURL(message.getTargetURL());
                StringWriter jsonString = new StringWriter();
                ObjectMapperUtils.getInstance().getObjectMapper().writeValue(jsonString, messageJsonBundle);
                result.setBundleExtra(String.valueOf(jsonString));
            } else {
                if (isSystemGroup && channel != null) {
                    if (MessageRepository.getInstance().getMessageByPacketID(message.getPacketID()) == null) {
                        result = new com.milenex.inphochat.modeldata.Message(Cache.getActiveAccount(), group,
                                null,
                                channel,
                                OSInfo.getInstance().getDevicesResources(),
                                body,
                                CalendarUtils.getInstance().getSentTime(),
                                createdDate,
                                true,
                                false,
                                true,
                                false,
                                false,
                                message.getPacketID(),
                                false
                        );

                    }
                }
            }
        }
        return result;
    }
}
