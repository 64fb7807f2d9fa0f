/*
 * Routes group-related XMPP presences. isMatch accepts join, kick, create-group and leave types,
 * plus any presence carrying the group chat extension. processPresence then resolves the sender,
 * the group and the stored membership into a GroupHandlerModel and hands it to the first matching
 * sub-handler. Afterwards it either stores a system message and passes the Bundle to the listener,
 * or reports a kick of the active account. isMatch stores the muc#user extension in a field that
 * processPresence reads, so the two must be called in that order for the same presence.
 */
package com.milenex.inphochat.client.handler.presence.group;

import android.os.Bundle;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.client.group.services.GroupServices;
import com.milenex.inphochat.client.handler.presence.PresenceHandlerInterface;
import com.milenex.inphochat.data.GroupRepository;
import com.milenex.inphochat.data.GroupUserRepository;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.listener.PresenceListener;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.modeldata.GroupUser;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.inphochat.utils.CheckFriendUtils;
import com.milenex.inphochat.utils.LoggerUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.MUCUser;

public class PresenceGroupHandler implements PresenceHandlerInterface {

    //singleton
    public static final PresenceGroupHandler instance = new PresenceGroupHandler();
    /**
     * Order matters because the first sub-handler whose isMatch succeeds wins. A join, leave, kick
     * or create presence that also carries the group extension is therefore handled by its type
     * and never by the update handler, which is last.
     */
    private final List<PresenceGroupHandlerInterface> presenceGroupHandlerInterfaceList = new ArrayList<>();
    private final XMPPClientConnection clientConnection = XMPPClientConnection.getInstance();
    private static final Logger logger = LoggerFactory.getLogger(PresenceGroupHandler.class);
    /**
     * Overwritten on every isMatch call and read by the next processPresence; null when the
     * presence has no muc#user extension.
     */
    private MUCUser mucUser;


    private PresenceGroupHandler() {
        presenceGroupHandlerInterfaceList.add(PresenceGroupJoinHandler.getInstance());
        presenceGroupHandlerInterfaceList.add(PresenceGroupLeaveHandler.getInstance());
        presenceGroupHandlerInterfaceList.add(PresenceGroupKickHandler.getInstance());
        presenceGroupHandlerInterfaceList.add(PresenceGroupCreatedGroupHandler.getInstance());
        presenceGroupHandlerInterfaceList.add(PresenceGroupUpdateHandler.getInstance());
    }

    public static PresenceGroupHandler getInstance() {
        return instance;
    }

    /**
     * Inserts a membership row built from the model's group, user and role only when the model has
     * no existing row, and returns whether it did. Sub-handlers use the result as the
     * show-notification flag, so a repeated join for a member who already has a row stores and
     * shows nothing.
     */
    public Boolean createGroupUser(GroupHandlerModel groupHandlerModel) {
        Boolean toReturn = false;

        if (groupHandlerModel.getGroupuser() == null) {
            GroupUser groupUser = new GroupUser(groupHandlerModel.getGroup(), groupHandlerModel.getUser(), groupHandlerModel.getRole());
            GroupUserRepository.getInstance().create(groupUser);
            toReturn = true;
        }
        return toReturn;
    }

    /**
     * Deletes the given row if it is not null and reports whether it did; a leave or kick for a
     * user with no stored row returns false and so shows nothing.
     */
    public Boolean deleteGroupUser(GroupUser groupUser) {
        Boolean toReturn = false;
        if (groupUser != null) {
            GroupUserRepository.getInstance().delete(groupUser);
            toReturn = true;
        }

        return toReturn;
    }

    @Override
    public boolean isMatch(Presence presence) {
        boolean isMatch = false;
        // Computed before the type checks, so it is cached even for presences that turn out not to
        // match.
        mucUser = ((MUCUser) presence.getExtension("x", "http://jabber.org/protocol/muc#user"));

        if (presence.getType().equals(Presence.Type.join)
                || presence.getType().equals(Presence.Type.kick) || presence.getType().equals(Presence.Type.create_group)
                || presence.getType().equals(Presence.Type.leave) ||
                presence.getExtension("group", "http://rhmessenger.com/protocol/chat") != null) {
            isMatch = true;
        }

        return isMatch;
    }

    @Override
    public void processPresence(Presence presence, PresenceListener presenceListener) {
        LoggerUtils.getInstance().writeLogDebug(logger, MessageFormat.format("handleReceivedPresence : MUC User{0}", presence.toXML()));

        try {
            String from = presence.getFrom();
            String userID = clientConnection.getUserIDfromJID(from);

            Bundle bundle = new Bundle();
            bundle.putString("userID", userID);

            //Getting User
            String user = clientConnection.getUserJIDfromRoomJID(from);
            // The "=||...||=" wrapper marks the user part of the status text; each sub-handler
            // appends its localized phrase after it.
            String text = MessageFormat.format("=||{0}||=", user);
            String userJID = null;
            // from is reduced from the occupant JID to the room JID; that value is used for the
            // group lookup and becomes the acknowledgement target in the sub-handlers.
            from = clientConnection.getRoomJIDfrom(from);
            String role = null;
            // With a MUC item, the member is the item's JID without resource and its affiliation
            // becomes the role; otherwise the JID is derived from the user part and role stays
            // null.
            if (mucUser != null) {

                MUCUser.Item item = mucUser.getItem();
                userJID = clientConnection.getUserJIDWithoutResource(item.getJid());
                role = item.getAffiliation();
            } else {

                userJID = clientConnection.getJIDofUserID(user);
            }

            //Getting Group
            final Group group = GroupRepository.getInstance().getGroupByGroupJID(from);
            GroupHandlerModel groupHandlerModel = new GroupHandlerModel();
            // Presences whose member JID equals the active account's JID, ignoring case, are
            // skipped entirely: no sub-handler runs and no acknowledgement is sent.
            if (!userJID.equalsIgnoreCase(Cache.getActiveAccount().getJid())) {
                User member = UserRepository.getInstance().getUserByJID(userJID);
                // When GroupServices reports the stored group's name as not updated, the group is
                // fetched again by room JID; otherwise the stored group is used as is.
                boolean isInvalid = GroupServices.getInstance().isGroupNameNotUpdated(group);
                Group resolvedGroup = null;
                if (isInvalid) {
                    resolvedGroup = GroupServices.getInstance().getGroup(from);
                } else {
                    resolvedGroup = group;
                }


                bundle.putString("room", resolvedGroup.getGroupJID());

                // An unknown member gets a temporary contact and is then read back; for a known
                // member, the display name replaces the raw user part. The marker in text was
                // already built from the raw part, so the Bundle's "user" value can differ from
                // it.
                if (member == null) {
                    //if the user is not a known contact nor a known requestor, create a temporary contact

                    CheckFriendUtils.getInstance().addTemporaryFriend(userJID, Cache.getActiveAccount(), user);
                    member = UserRepository.getInstance().getUserByJID(userJID);
                } else {

                    //Sets User name
                    try{
                        user = member.getName();
                    }catch(NullPointerException e){
                        // Falls back to the user ID taken from the member's JID when reading the
                        // name throws NullPointerException.
                        user = XMPPClientConnection.getInstance().getUserIDfromJID(member.getUserJID());
                    }

                }

                GroupUser groupUser = null;
                // groupUser stays null when the member is still missing after the
                // temporary-contact step.
                if (member != null) {
                    groupUser = GroupUserRepository.getInstance().getGroupUser(member.getUserID(), resolvedGroup.getGroupID());
                }

                groupHandlerModel.setUser(member);
                groupHandlerModel.setGroup(resolvedGroup);
                groupHandlerModel.setGroupuser(groupUser);
                groupHandlerModel.setRole(role);
                groupHandlerModel.setFrom(from);

                bundle.putString("user", user);

                //Processing the group updates depending on the presence
                for (PresenceGroupHandlerInterface presenceGroupHandler : presenceGroupHandlerInterfaceList) {
                    if (presenceGroupHandler.isMatch(presence)) {
                        groupHandlerModel = presenceGroupHandler.processGroupPresence(bundle, text, groupHandlerModel, presence);
                        break;
                    }
                }

                if (groupHandlerModel.isShowNotification()) {
                    Date now = CalendarUtils.getInstance().getSentTime();
                    // The stored message ID is the presence packet ID followed by getSentTime for
                    // the current date. The same ID is added to the Bundle as "packetID" before
                    // the listener receives it.
                    String packetID = MessageFormat.format("{0}{1}", presence.getPacketID(), CalendarUtils.getInstance().getSentTime(new Date()));
                    // Stored in resolvedGroup's conversation with no sender user, using the text the
                    // sub-handler built.
                    Message message = new Message(Cache.getActiveAccount(), resolvedGroup, null, null, "", groupHandlerModel.getText(), now, now, true, true, true, false, false, packetID, false);
                    MessageRepository.getInstance().create(message);
                    if (groupHandlerModel.getBundle() != null) {
                        groupHandlerModel.getBundle().putString("packetID", packetID);
                    }

                    publishGroupMemberChangesNotification(presenceListener, groupHandlerModel);
                } else if (groupHandlerModel.isKicked()) {
                    publishGroupKickNotification(presenceListener, resolvedGroup);
                }
            }
        } catch (Exception e) {
            // Any exception during resolution or sub-handling, for example a null group or member
            // JID, is only logged, so the caller never sees it.
            logger.error("Error processing group presence", e);
        }
    }

    private void publishGroupMemberChangesNotification(PresenceListener presenceListener, GroupHandlerModel groupHandlerModel) {
        // With no listener, the stored message still exists but nobody is told.
        if (presenceListener != null) {
            presenceListener.onUserGroupChangeNotification(groupHandlerModel.getBundle());
        }
    }

    private void publishGroupKickNotification(PresenceListener presenceListener, Group group) {
        if (presenceListener != null) {
            presenceListener.onGroupKickNotification(group.getGroupJID(), group.getGroupName());
        }
    }


}
