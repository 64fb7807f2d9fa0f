/*
 * Runs the group-chat lifecycle over XMPP: creating a room, inviting members, handling received
 * invitations, leaving, kicking, editing group details and pulling group info and occupants from
 * the server. Each request builds a presence, message or IQ, waits synchronously for the server's
 * reply, and only on a good reply mirrors the change into the local Group, GroupUser and Message
 * repositories. Results reach the UI through one shared GroupDetailsChangesListener via the
 * publish methods, which do nothing while no listener is set. Creation and detail changes that
 * carry an image are handed to UploadFile instead of being sent directly. Outgoing invites run on
 * threads named after the invitee list, while received invitations are processed one at a time on
 * a single-thread executor.
 */
package com.milenex.inphochat.client.group;

import android.os.Bundle;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.exception.InphoChatException;
import com.milenex.inphochat.R;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.ChatManager;
import com.milenex.inphochat.client.PacketInterceptorUtils;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.client.custompresence.KickedPresence;
import com.milenex.inphochat.client.custompresence.LeavePresence;
import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.data.GroupRepository;
import com.milenex.inphochat.data.GroupUserRepository;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.data.TempInviteUserRepository;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.listener.GroupDetailsChangesListener;
import com.milenex.inphochat.model.ImagesModel;
import com.milenex.inphochat.model.Occupant;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.modeldata.GroupUser;
import com.milenex.inphochat.modeldata.TempInviteUser;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.sharingfile.UploadFile;
import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.inphochat.utils.CheckFriendUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.inphochat.utils.ForegroundChecker;
import com.milenex.inphochat.utils.ImageDirectoryUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.PacketSenderUtils;
import com.milenex.inphochat.utils.ThreadDetection;
import com.milenex.notification.PushNotification;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.GroupChatExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.MUCUser;

public class NewGroupChatManager {
    private static final Logger logger = LoggerFactory.getLogger(NewGroupChatManager.class);
    /**
     * Eager singleton built at class load; its constructor captures the XMPPClientConnection
     * singleton once, so every later call uses that same connection object.
     */
    private static final NewGroupChatManager instance = new NewGroupChatManager();
    /**
     * Only one listener is held at a time; every publish method checks it for null, so callbacks
     * are silently dropped while it is unset.
     */
    private GroupDetailsChangesListener groupDetailsChangesListener;
    /**
     * A single worker thread means received invitations are handled strictly in arrival order and
     * never in parallel with each other.
     */
    private final ExecutorService executorServiceInvitationReceived = Executors.newSingleThreadExecutor();
    private final XMPPClientConnection clientConnection;


    /**
     * Replaces any previously registered listener; passing null turns off all callbacks.
     */
    public void setGroupDetailsChangesListener(GroupDetailsChangesListener groupDetailsChangesListener) {
        this.groupDetailsChangesListener = groupDetailsChangesListener;
    }

    public static NewGroupChatManager getInstance() {
        return instance;
    }

    private NewGroupChatManager() {
        clientConnection = XMPPClientConnection.getInstance();
    }

    /**
     * Builds a fresh room JID from 10 random characters, the user ID with its first character
     * dropped, and a date-based string, all passed through getJIDRoom. For example, a user ID of
     * "x42" contributes "42". With an image the request goes to UploadFile and createGroupChat is
     * not called here; without one the room is created immediately with a null bundle, so the
     * stored group URL stays null.
     */
    public void requestCreateGroupChat(String chatName, ImagesModel imagesModel){
        LoggerUtils.getInstance().writeLogInfo(logger,"requestCreateGroupChat");
        String groupJID = clientConnection.getJIDRoom(MessageFormat.format("{0}{1}{2}",
                StringUtils.randomString(10),
                clientConnection.getUserIDfromJID(Cache.getActiveAccount().getJid()).substring(1),
                CalendarUtils.getInstance().getGroupJIDFormat()));
        if (imagesModel != null){
            imagesModel.setName(chatName.trim());
            imagesModel.setJid(groupJID);
            UploadFile.getInstance().requestToUpload(UploadFile.Type.create_group,
                    null,
                    imagesModel,
                    null,
                    FilesUtils.FileType.image,
                    null);
        }else {
            ImagesModel newImagesModel =  new ImagesModel();
            newImagesModel.setJid(groupJID);
            newImagesModel.setName(chatName.trim());
            createGroupChat(newImagesModel, null);
        }
    }

    /**
     * Reuses the JID already stored in imagesModel, so a retry targets the same room as the failed
     * attempt. The upload branch is chosen by getIsProfileGroup rather than by whether a model
     * exists.
     */
    public void retryCreatingGroupChat(ImagesModel imagesModel){
        LoggerUtils.getInstance().writeLogInfo(logger,"retryCreatingGroupChat");
        if(imagesModel.getIsProfileGroup()){
            UploadFile.getInstance().requestToUpload
                    (UploadFile.Type.create_group,
                            null, imagesModel,
                            null, FilesUtils.FileType.image,
                            null);
        }else {
            createGroupChat(imagesModel, null);
        }

    }

    /**
     * Sends a create_group presence addressed to room/nickname and blocks until
     * PacketInterceptorUtils returns an answer. A non-null answer without an error counts as
     * success; unlike leave and kick, the message type is not checked. On success the group row is
     * created or updated, a local "group created" system message is stored, and the listener gets
     * isError false; otherwise it gets isError true and nothing is stored.
     */
    public void createGroupChat(ImagesModel imagesModel, Bundle bundle) {
        LoggerUtils.getInstance().writeLogInfo(logger,"createGroupChat");
        Message answer = getAnswerPresence(imagesModel.getJid(), Presence.Type.create_group);
        if (answer != null && answer.getError() == null) {
            Group group = GroupRepository.getInstance().getGroupByGroupJID(imagesModel.getJid());
            // A row may already exist, for example from an earlier attempt or a placeholder made
            // by requestGroupInfo. Only its thumbnail, name and requested flag are refreshed; the
            // bundle's "url" is applied only when a new row is created.
            if (group != null){
                group.setThumbnailImage(imagesModel.getThumbnail());
                group.setGroupName(imagesModel.getName());
                group.setIsRequested(true);
                GroupRepository.getInstance().update(group);
            }else {
                group = new Group(Cache.getActiveAccount(),
                        imagesModel.getJid(),
                        imagesModel.getName(),
                        imagesModel.getThumbnail(),
                        true, bundle != null ? bundle.getString("url") : null);
                GroupRepository.getInstance().create(group);
            }
            // The message text is the group_created_owner string followed directly by the group
            // name, with no separator added here.
            MessageRepository.getInstance().create(
                    new com.milenex.inphochat.modeldata.Message(Cache.getActiveAccount(),
                            group,
                            null,
                            null,"",
                            MessageFormat.format("{0}{1}", ContextUtils.getString(R.string.group_created_owner),
                                    imagesModel.getName()),
                            CalendarUtils.getInstance().getSentTime(),
                            CalendarUtils.getInstance().getSentTime(),
                            true,true, true,
                            false,
                            false,
                            CalendarUtils.getInstance().formatingDate(new Date()), false));
            publishCreatedGroupResult(imagesModel, false);
        }else{
            publishCreatedGroupResult(imagesModel, true);
        }
    }

    public void publishCreatedGroupResult(ImagesModel imagesModel, Boolean isError) {
        if (groupDetailsChangesListener != null) {
            groupDetailsChangesListener.onCreatedGroupCallBack(imagesModel, isError);
        }
    }

    public void publishJoinedGroupChat(Bundle bundle) {
        if (groupDetailsChangesListener != null) {
            groupDetailsChangesListener.onJoinGroupNotification(bundle);
        }
    }



    /**
     * Resolves the stored Group by JID and delegates to invite, which expects that group to be
     * present.
     */
    public void requestInviteMember(final String groupJID, final String listUser, final boolean isFirst) {
        LoggerUtils.getInstance().writeLogInfo(logger,"requestInviteMember");
         Group group = GroupRepository.getInstance().getGroupByGroupJID(groupJID);
        invite(group, listUser, isFirst);
    }


    /**
     * listUser is one semicolon-separated string of JIDs, for example "a@host;b@host". The worker
     * thread takes that exact string as its name, the same key checked by isThreadExist, so a
     * second call with an identical list string while that check reports a thread does nothing.
     */
    public void invite(final Group group, final String listUser, final boolean isFirst) {
        LoggerUtils.getInstance().writeLogInfo(logger,"invite");
        if (!ThreadDetection.getInstance().isThreadExist(listUser)) {
            final Runnable runnable = new Runnable() {
                public void run() {
                    // The pending invite is written to TempInviteUserRepository before sending, or
                    // an existing record for the same list string is reused. The record is deleted
                    // only after an ack, so it remains whenever no ack arrives.
                    TempInviteUser tempInviteUser = TempInviteUserRepository.getInstance().getTempInvitedByListUser(listUser);
                    if (tempInviteUser == null){
                        tempInviteUser = new TempInviteUser(group.getGroupJID(), listUser, isFirst);
                        TempInviteUserRepository.getInstance().create(tempInviteUser);
                    }

                    Message answer = PacketInterceptorUtils.getInstance().getAnswer(getMessageInvite(listUser, group));
                    // Only a reply of type ack counts as success; any other reply or a timeout
                    // leaves the local data untouched and publishes nothing.
                    if (answer != null && answer.getType().equals(Message.Type.ack)) {
                        List<GroupUser> groupUserList = new ArrayList<>();
                        TempInviteUserRepository.getInstance().delete(tempInviteUser);
                        // Only on the first invite for a group does each JID get a join system
                        // message and a membership row. For "a@host;b@host" two messages are
                        // written; a JID with no User row still gets its message but no GroupUser.
                        if (isFirst) {
                            String[] userJIDs = listUser.split(";");
                            for (String userJID : userJIDs) {
                                insertingCustomizedGroupMessage(MessageFormat.format("=||{0}||={1}{2}",
                                                    userJID,
                                                    ContextUtils.getString(R.string.group_join_1),
                                                    group.getGroupName() != null ? group.getGroupName() : group.getGroupJID()),
                                            group,
                                            userJID,
                                            true
                                    );

                                User user = UserRepository.getInstance().getUserByJID(userJID);

                                if (user != null ) {
                                    GroupUser groupUser = GroupUserRepository.getInstance().getGroupUser(user.getUserID(), group.getGroupID());
                                    // An existing membership row is reused unchanged; only missing
                                    // ones are created, with role "member".
                                    if (groupUser == null){
                                        groupUser = new GroupUser(group, user, "member");
                                    }
                                    groupUserList.add(groupUser);
                                }

                            }

                            // All memberships collected in the loop are written in one batch after
                            // every JID has been processed.
                            GroupUserRepository.getInstance().insertOrUpdateListGroupUser(groupUserList);

                        }
                        // The state update fires on every acked invite, whether or not isFirst
                        // added local rows.
                        publishInviteGroupState(group.getGroupJID());
                    }


                }
            };
            Thread thread = new Thread(runnable);
            thread.setName(listUser);
            thread.start();

        }
    }



    /**
     * Sends a single invite to the room whose "to" is the whole semicolon-separated list rather
     * than one invite per user. A GroupChatExtension carries the group name, thumbnail and URL so
     * receivers can build the group locally.
     */
    private Message getMessageInvite(String users, Group group) {
        Message message = new Message();
        message.setTo(group.getGroupJID());
        MUCUser mucUser = new MUCUser();
        MUCUser.Invite invite = new MUCUser.Invite();
        invite.setTo(users);
        mucUser.setInvite(invite);
        message.addExtension(mucUser);
        message.addExtension(new GroupChatExtension(group.getGroupName(),
                group.getThumbnailImage(), group.getUrl()));
        return message;

    }


    /**
     * Only queues the work and returns at once, so the caller's thread never waits on the
     * repository writes or the group-info round trip.
     */
    public void onInvitationReceived(final Message message, final String inviter,
                                     final String groupJID) {
        executorServiceInvitationReceived.execute(new Runnable() {

            @Override
            public void run() {
               processInvitationReceive(message, inviter, groupJID);
            }

        });


    }

    /**
     * Runs on the single executor thread and is also synchronized, so invitations never
     * interleave. The group is built only if the JID is not yet known locally, and only when the
     * custom "group" extension is present. The ACK at the end is sent in every case, including
     * duplicate invitations.
     */
    synchronized private void processInvitationReceive(Message message, String inviter,
                                                       String groupJID) {
        LoggerUtils.getInstance().writeLogInfo(logger,"onInvitationReceived");
        if (GroupRepository.getInstance().getGroupByGroupJID(groupJID) == null) {
            MUCUser mucUser = (MUCUser) message.
                    getExtension("x", "http://jabber.org/protocol/muc#user");

            GroupChatExtension groupPacketExtension = (GroupChatExtension) message
                    .getExtension("group", "http://rhmessenger.com/protocol/chat");

            // The inviter is passed to checkFriendAndAddedToDatabase before the lookup, so the
            // User row can be read right after.
            CheckFriendUtils.getInstance().checkFriendAndAddedToDatabase(inviter, null);
            User user = UserRepository.getInstance().getUserByJID(inviter);
            if (groupPacketExtension != null) {
                String groupName = groupPacketExtension.getGroupName();
                // The group starts with the extension's name and empty thumbnail and URL; it is
                // then read back so the GroupUser rows reference the stored record.
                GroupRepository.getInstance().create(
                        new Group(Cache.getActiveAccount(),
                                groupJID,
                                groupName,
                                "",
                                true, ""));

                Group group = GroupRepository.getInstance().getGroupByGroupJID(groupJID);
                GroupUserRepository.getInstance().create(new GroupUser(group, user, "Member"));
                // Requests full group info synchronously, blocking this executor thread until the
                // reply or the timeout. This fills in thumbnail, URL and the server's occupant
                // list.
                requestGroupInfo(groupJID,true);
                String[] listUser = mucUser.getInvite().getTo().split(";");
                String text = MessageFormat.format("=||{0}||={1}",
                                inviter,
                                ContextUtils.getString(R.string.group_created_participant));
                insertingCustomizedGroupMessage(text,
                                    group, inviter,true);

                // The comparison with the active account's JID ignores case. The user's own JID
                // gets a "You..." join message and no membership row; every other JID is checked
                // as a friend, added as Member and announced with its JID wrapped in "=||"
                // markers.
                for (String userJID : listUser) {
                    if (!userJID.equalsIgnoreCase(Cache.getActiveAccount().getJid())) {
                        CheckFriendUtils.getInstance().checkFriendAndAddedToDatabase(userJID, null);
                        User invitedUser = UserRepository.getInstance().getUserByJID(userJID);
                        GroupUserRepository.getInstance().create(new GroupUser(group, invitedUser, "Member"));
                        text = MessageFormat.format("=||{0}||={1}{2}",
                                            userJID,
                                            ContextUtils.getString(R.string.group_join_1),
                                            group.getGroupName() != null ?
                                                    group.getGroupName() :
                                                    group.getGroupJID());
                    }else {
                        text = MessageFormat.format("You{0}{1}",
                                                ContextUtils.getString(R.string.group_join_1),
                                                group.getGroupName() != null ?
                                                        group.getGroupName() :
                                                        group.getGroupJID());
                    }

                    insertingCustomizedGroupMessage(text,
                                        group,
                                        userJID,
                                        true);
                }

            }

        }
        ChatManager.getInstance().sendACK(message.getPacketID(), groupJID, false, null, false);
    }

    /**
     * Stores a locally generated system message and then announces it. The packetID is the
     * formatted sentTime, so it is derived from the clock rather than from any server packet. When
     * the app is in the foreground the bundle goes to the listener; otherwise a push notification
     * is built from the group and message.
     */
    public void insertingCustomizedGroupMessage(String text, Group group, String inviter, boolean notification) {
        Date sentTime = CalendarUtils.getInstance().getSentTime();
        String packetID  =  CalendarUtils.getInstance().formatingDate(sentTime);
        com.milenex.inphochat.modeldata.Message msg = new com.milenex.inphochat.modeldata.Message(Cache.getActiveAccount(),
                        group,
                         null,
                        null,"",
                        text,
                        sentTime,
                        sentTime,
                        true,true, true, false,
                        false,
                        CalendarUtils.getInstance().formatingDate(sentTime),
                            false );
        MessageRepository.getInstance().create(msg);
        Bundle bundle = new Bundle();
        bundle.putString("room", group.getGroupJID());
        bundle.putString("inviter", inviter);
        bundle.putString("status", text);
        bundle.putString("notifMessage", text);
        bundle.putString("packetID", packetID);
        bundle.putBoolean("notification", notification);
        if (ForegroundChecker.getInstance().isAppOnForeground(ContextUtils.getContext())){
            publishJoinedGroupChat(bundle);
        }else{
            try {
                MessageGlobalModel messageGlobalModel = new MessageGlobalModel();
                messageGlobalModel.setGroup(group);
                messageGlobalModel.setMessage(msg);
                PushNotification.onMessageReceived(messageGlobalModel);
            }catch (Exception e){
                e.printStackTrace();
            }

        }

    }

    /**
     * Success requires a non-null answer with no error and type ack. It then removes every
     * GroupUser row of the group, not just userJID's, and keeps the Group row itself. Any other
     * outcome throws InphoChatException and changes nothing locally.
     */
    public void requestLeaveGroup(String groupJID, String userJID) throws InphoChatException {
        LoggerUtils.getInstance().writeLogInfo(logger,"requestLeaveGroup");
        Message answer = getAnswerLeavePresence(groupJID, userJID);
        if (answer != null && answer.getError() == null && answer.getType().equals(Message.Type.ack)) {
            Group group = GroupRepository.getInstance().getGroupByGroupJID(groupJID);
            if (group != null){
                GroupUserRepository.getInstance().deleteGroupUserByGroupID(group.getGroupID());
            }
        }else{
            throw new InphoChatException("Failed to Leave Group");
        }
    }

    /**
     * Builds a presence of the given type, gives it the room/nickname address and packet ID, and
     * blocks for the server's answer.
     */
    private Message getAnswerPresence(final String groupJID, final Presence.Type type) {
        Presence presence = new Presence(type);
        presence = (Presence) getAttributePresence(groupJID, presence);
        return PacketInterceptorUtils.getInstance().getAnswer(presence);
    }

    /**
     * Sets "to" to groupJID/userID and the packet ID to groupJID + send time + userID, for example
     * "room@conf" + time + "u1". The same packet object is mutated and returned, which is why
     * callers can cast the result back to their own presence subtype.
     */
    private Packet getAttributePresence(final String groupJID, Packet presence) {
        presence.setTo(MessageFormat.format("{0}/{1}", groupJID,
                clientConnection.getUserIDfromJID(Cache.getActiveAccount().getJid())));
        presence.setPacketID(MessageFormat.format("{0}{1}{2}", groupJID,
                CalendarUtils.getInstance().getSentTime(new Date()),
                clientConnection.getUserIDfromJID(Cache.getActiveAccount().getJid())));

        return presence;
    }

    /**
     * After an acked kick the removal is announced, with both the active account and the kicked
     * JID wrapped in "=||" markers and notification false. The membership row is deleted only
     * after that message is stored, and only if it exists. A failed or missing ack throws
     * InphoChatException.
     */
    public void requestKickMember(String groupJID, String userJID) throws InphoChatException {
        LoggerUtils.getInstance().writeLogInfo(logger,"requestKickMember");
        Message answer = getAnswerKickedPresence(groupJID, userJID);
        if (answer != null && answer.getError() == null && answer.getType().equals(Message.Type.ack)) {
            Group group = GroupRepository.getInstance().getGroupByGroupJID(groupJID);
            if (group != null){
                User user = UserRepository.getInstance().getUserByJID(userJID);
                GroupUser groupUser = GroupUserRepository.getInstance().getGroupUser(user.getUserID(), group.getGroupID());
                if ( groupUser != null){
                    insertingCustomizedGroupMessage(MessageFormat.format("=||{0}||={1}=||{2}||={3}",
                            Cache.getActiveAccount().getJid(),
                            ContextUtils.getString(R.string.group_kick_part1),
                            user.getUserJID(),
                            ContextUtils.getString(R.string.group_kick_part2)),
                            group,
                            userJID,
                            false);
                    GroupUserRepository.getInstance().delete(groupUser);
                }
            }

        }else{
            throw new InphoChatException("Failed to KickGroup Group");
        }
    }

    /**
     * Address and packet ID are set first by the shared helper, then the target JID is attached
     * with setKicked.
     */
    private Message getAnswerKickedPresence(final String groupJID, final String userJID) {
        KickedPresence presence = new KickedPresence();
        presence = (KickedPresence) getAttributePresence(groupJID, presence);
        presence.setKicked(userJID);
        return PacketInterceptorUtils.getInstance().getAnswer(presence);
    }

    /**
     * The helper's room/nickname address is overwritten with the bare group JID, so only its
     * packet ID is kept; userJID is carried through setGrantTo.
     */
    private Message getAnswerLeavePresence(final String groupJID, final String userJID) {
        LeavePresence presence = new LeavePresence();
        presence = (LeavePresence) getAttributePresence(groupJID, presence);
        presence.setTo(groupJID);
        presence.setGrantTo(userJID);
        return PacketInterceptorUtils.getInstance().getAnswer(presence);
    }

    /**
     * With an image the change goes through UploadFile. Otherwise a model is built here: when
     * isDeleteImage is set, both the thumbnail and the bundle "url" become "", which makes
     * changeGroupDetailXMPP clear the stored image. Without deletion the bundle stays null, so
     * only the name changes.
     */
    public void requestChangedGroupDetail(ImagesModel imagesModel, String groupJID, String groupName, boolean isDeleteImage){
        LoggerUtils.getInstance().writeLogInfo(logger,"requestChangedGroupDetail");
        Bundle bundle = null;

        if (imagesModel != null) {
            imagesModel.setName(groupName);
            imagesModel.setJid(groupJID);
            UploadFile.getInstance().requestToUpload(UploadFile.Type.group_profile_changes,
                    null,
                    imagesModel,
                    null,
                    FilesUtils.FileType.image,
                    null);
        } else {
            ImagesModel newImagesModel =  new ImagesModel();
            newImagesModel.setJid(groupJID);
            newImagesModel.setName(groupName);
            if (isDeleteImage) {
                newImagesModel.setThumbnail("");
                bundle = new Bundle();
                bundle.putString("url", "");
            }
            changeGroupDetailXMPP(newImagesModel, bundle);
        }

    }

    /**
     * Success requires a non-null answer with no error and type ack. The name is always updated,
     * but the thumbnail and URL only when the bundle carries a "url". The previous URL is passed
     * to deleteImageGroupCache so the cached image for the old URL can be removed. The listener
     * gets isError false on success and true otherwise.
     */
    public void changeGroupDetailXMPP(final ImagesModel imagesModel, final Bundle bundle) {
        LoggerUtils.getInstance().writeLogInfo(logger,"changeGroupDetailXMPP");
        Message answer = PacketInterceptorUtils.getInstance().getAnswer(getAnswerGroupDetails(imagesModel, bundle));
        if (answer != null && answer.getError() == null && answer.getType().equals(Message.Type.ack)) {
            Group group = GroupRepository.getInstance().getGroupByGroupJID(imagesModel.getJid());
            if (group != null){
                group.setGroupName(imagesModel.getName());
                if (bundle != null && bundle.getString("url") != null){
                    group.setThumbnailImage(imagesModel.getThumbnail());
                    String lastURL = group.getUrl();
                    group.setUrl(bundle.getString("url"));
                    ImageDirectoryUtils.deleteImageGroupCache(group, lastURL);
                }
                GroupRepository.getInstance().update(group);
            }
            publishUpdateGroupResult(imagesModel,false);
        } else{
            publishUpdateGroupResult(imagesModel,true);
        }
    }

    /**
     * An available presence is sent to the bare group JID using the same packet-ID scheme as
     * getAttributePresence. A non-null thumbnail, including the "" set for deletion, sends the
     * thumbnail together with the bundle's "url"; a null thumbnail sends the name only.
     */
    private Presence getAnswerGroupDetails(final ImagesModel imagesModel, final Bundle bundle) {
        Presence presence = new Presence(Presence.Type.available);
        presence.setTo(imagesModel.getJid());
        presence.setPacketID(MessageFormat.format("{0}{1}{2}", imagesModel.getJid(),
                CalendarUtils.getInstance().getSentTime(new Date()),
                clientConnection.getUserIDfromJID(Cache.getActiveAccount().getJid())));

        if (imagesModel.getThumbnail() != null){
            presence.addExtension(new GroupChatExtension(imagesModel.getName(),
                    imagesModel.getThumbnail(), bundle.getString("url")));
        }else{
            presence.addExtension(new GroupChatExtension(imagesModel.getName(),
                    null, null));
        }


        return presence;
    }

    /**
     * Builds an IQ GET with an empty child element plus a GroupChatExtension: group_info for full
     * details, list_occupants for members only. The collector is created before sending so a fast
     * reply is not lost, and it is cancelled after nextResult returns or times out. A placeholder
     * group, named from the room part of the JID and marked requested, is created if none exists,
     * whatever the reply. The returned value is true when the request failed.
     */
    public boolean requestGroupInfo(String groupJID, Boolean isAllInfo) {
        LoggerUtils.getInstance().writeLogInfo(logger,"requestGroupInfo");
        IQ iq = new IQ() {
            @Override
            public String getChildElementXML() {
                return "";
            }
        };
        boolean hasError = false;
        iq.setType(IQ.Type.GET);
        iq.addExtension(
                new GroupChatExtension((isAllInfo) ? GroupChatExtension.Type.group_info : GroupChatExtension.Type.list_occupants, groupJID));
        PacketFilter responseFilter = new PacketIDFilter(iq.getPacketID());
        PacketCollector response = XMPPClientConnection.getInstance().getConnection().createPacketCollector(responseFilter);
        PacketSenderUtils.getInstance().sendPacketXMPP(iq);


        // Waits at most the Smack packet-reply timeout; a timeout yields null, which is handled as
        // an error below.
        GroupIQ answer = (GroupIQ) response.nextResult(SmackConfiguration.getPacketReplyTimeout());
        response.cancel();

        if (GroupRepository.getInstance().getGroupByGroupJID(groupJID) == null) {
            Group group = new Group(Cache.getActiveAccount(),
                                        groupJID,
                                        clientConnection.getRoomIDfromJID(groupJID),
                                        null,
                                        null);
            group.setIsRequested(true);
            GroupRepository.getInstance().create(group);
        }
        if (answer != null && answer.getError() == null) {
           processingGroupInfo(groupJID, answer, isAllInfo);
        }else{
            publishUpdatedFromServerGroupDetails(groupJID,true);
            hasError = true;
        }
        return hasError;
    }

    /**
     * Occupants are always reconciled with the server's list; name, thumbnail and URL are updated
     * only when isAllInfo is true.
     */
    public void processingGroupInfo(String groupJID, GroupIQ answer, Boolean isAllInfo) {
        LoggerUtils.getInstance().writeLogInfo(logger,"processingGroupInfo");
        Group group = GroupRepository.getInstance().getGroupByGroupJID(groupJID);
        processingOccupantListReplyFromServer(answer, group);

        if (isAllInfo) {
            processingGroupInfoReplyFromServer(answer, group);
        }
        publishUpdatedFromServerGroupDetails(groupJID,false);
    }

    /**
     * The name is replaced only when the server sends one, but the thumbnail and URL are always
     * overwritten, even with null. The old URL is passed to deleteImageGroupCache before the
     * update is saved.
     */
    private void processingGroupInfoReplyFromServer(GroupIQ answer, Group group) {
        if (answer.getGroupname() != null){
            group.setGroupName(answer.getGroupname());
        }
        group.setThumbnailImage(answer.getThumbnail());
        String lastUrl = group.getUrl();
        group.setUrl(answer.getUrl());
        ImageDirectoryUtils.deleteImageGroupCache(group, lastUrl);
        group.setIsRequested(true);
        GroupRepository.getInstance().update(group);

    }

    /**
     * Diffs the server's occupant list against the local one using Occupant equality via contains.
     * For local {a, b} and server {b, c, self}: a's membership is deleted, c is checked as a
     * friend and inserted with its server affiliation, and self is skipped. Occupants present on
     * both sides are left as they are, so their affiliation is not refreshed here.
     */
    private void processingOccupantListReplyFromServer(GroupIQ answer, Group group) {
        List<Occupant> answerOccupantList = answer.getOccupantList();
        List<Occupant> occupantListFromDB  = GroupUserRepository.getInstance().getOccupantComparatorList(group.getGroupID());

        List<GroupUser> deleteGroupUserList = new ArrayList<>();
        for(Occupant occupant : occupantListFromDB) {
            if(!answerOccupantList.contains(occupant)) {
                GroupUser groupUser = GroupUserRepository.getInstance().getGroupUser(UserRepository.getInstance().getUserByJID(occupant.getJid()).getUserID(), group.getGroupID());
                if (groupUser != null){
                    deleteGroupUserList.add(groupUser);
                }

            }
        }
        GroupUserRepository.getInstance().deleteListGroupUser(deleteGroupUserList);

        List<GroupUser> insertGroupUserList = new ArrayList<>();
        for(Occupant occupant : answerOccupantList) {
            if (!occupantListFromDB.contains(occupant) &&
                    !Cache.getActiveAccount().getJid().equalsIgnoreCase(occupant.getJid())) {
                CheckFriendUtils.getInstance().checkFriendAndAddedToDatabase(occupant.getJid(), null);
                insertGroupUserList.add(
                        new GroupUser(group,
                                UserRepository.getInstance().getUserByJID(occupant.getJid()),
                                occupant.getAffiliation()));
            }
        }
        GroupUserRepository.getInstance().insertOrUpdateListGroupUser(insertGroupUserList);


    }


    /**
     * Signals that an invite for groupJID was acknowledged.
     */
    public void publishInviteGroupState(String groupJID) {
        if (groupDetailsChangesListener != null) {
            groupDetailsChangesListener.onGroupStateUpdate(groupJID);
        }
    }

    /**
     * Reports the outcome of a group detail change.
     */
    public void publishUpdateGroupResult(ImagesModel imagesModel, Boolean isError) {
        if (groupDetailsChangesListener != null) {
            groupDetailsChangesListener.onUpdateGroupCallback(imagesModel, isError);
        }
    }

    /**
     * Reports whether fetching group info from the server succeeded.
     */
    public void publishUpdatedFromServerGroupDetails(String groupJID, Boolean isError) {
        if (groupDetailsChangesListener != null) {
            groupDetailsChangesListener.onGroupUpdateDetails(groupJID, isError);
        }
    }


}
