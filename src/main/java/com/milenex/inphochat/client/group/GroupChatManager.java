/*
 * Manages the active account's XMPP multi-user chat rooms and mirrors what the server reports into
 * the local group, user and message repositories. Room operations are creating, configuring,
 * inviting, joining, leaving, kicking and granting roles. Most room operations fetch their room
 * object through getMultiUserChat1, which caches one MultiUserChat per room for the life of the
 * singleton until leaveGroup removes it. Creating a group runs in steps: requestCreateGroupChat
 * builds a room JID and, when no image is given, calls createGroupXMPP. That method creates the
 * room, sends its configuration, stores the group and a system message, and then reports through
 * the optional listener. Joins triggered by invitations or retries run on their own new threads,
 * while the other calls block the caller until the server answers.
 */
package com.milenex.inphochat.client.group;

import android.os.Bundle;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.exception.InphoChatException;
import com.milenex.inphochat.R;
import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.cache.BitmapLoader;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.ChatManager;
import com.milenex.inphochat.client.RHMAuthenticationService;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.data.GroupRepository;
import com.milenex.inphochat.data.GroupUserRepository;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.listener.GroupDetailsChangesListener;
import com.milenex.inphochat.model.ImagesModel;
import com.milenex.inphochat.model.Occupant;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.modeldata.GroupUser;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.sharingfile.UploadFile;
import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.inphochat.utils.CheckFriendUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.NetworkManager;
import com.milenex.inphochat.utils.PacketSenderUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.GroupChatExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.muc.Affiliate;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.RoomInfo;
import org.jivesoftware.smackx.packet.DiscoverInfo;
import org.jivesoftware.smackx.packet.DiscoverItems;

public class GroupChatManager {
    /**
     * Created eagerly at class load, so the constructor's XMPPClientConnection.getInstance() call
     * runs then, and every later method uses that same connection holder.
     */
    private static final GroupChatManager instance = new GroupChatManager();
    private static final Logger logger = LoggerFactory.getLogger(GroupChatManager.class);
    /**
     * Shared room cache, read and extended under this object's monitor in getMultiUserChat1 and
     * shrunk under the same monitor in leaveGroup. An entry stays until the room is left.
     */
    private final List<MultiUserChat> multiUserChats = new ArrayList<MultiUserChat>();
    private final XMPPClientConnection clientConnection;
    /**
     * Optional receiver for create results; each callback site checks it for null first, and a
     * later setter call replaces the earlier receiver.
     */
    private GroupDetailsChangesListener groupDetailsChangesListener;
    public static final String ROLE_MEMBER = "member";
    private static final String ROLE_MODERATOR = "moderator";
    public static final String ROLE_ADMIN = "admin";
    /**
     * Compared case-insensitively in isOwner against the role that getRole derives from an
     * affiliation.
     */
    private static final String ROLE_OWNER = "owner";
    public static final String ROLE_OUTCAST = "outcast";
    /**
     * Selector codes for getAffliationGroup's switch: 0 owners, 1 admins, 2 members, 3 outcasts;
     * any other value makes that method return null.
     */
    public static final int AFFLIATION_OWNER = 0;
    private static final int AFFLIATION_ADMIN = 1;
    private static final int AFFLIATION_MEMBER = 2;
    private static final int AFFLIATION_OUTCAST = 3;

    private GroupChatManager() {
        clientConnection = XMPPClientConnection.getInstance();
    }

    public static GroupChatManager getInstance() {
        return instance;
    }

    public void setGroupDetailsChangesListener(GroupDetailsChangesListener groupDetailsChangesListener) {
        this.groupDetailsChangesListener = groupDetailsChangesListener;
    }

    /**
     * The room JID is the name with spaces removed, an underscore and a CalendarUtils time text,
     * passed through getJIDRoom; for "My Team" the local part starts "MyTeam_". The stored display
     * name is only trimmed, so inner spaces stay. With an image, creation is handed to UploadFile
     * and createGroupXMPP is not called from here.
     */
    public void requestCreateGroupChat(String roomName, ImagesModel imagesModel) {
        try {
            LoggerUtils.getInstance().writeLogDebug(logger, "requestCreateGroupChat");
            // Only plain spaces are removed by replaceAll; other whitespace stays in the JID.
            String roomJID = clientConnection.getJIDRoom(MessageFormat.format("{0}_{1}", roomName.replaceAll(" ", ""),
                    CalendarUtils.getInstance().getSentTime(CalendarUtils.getInstance().getSentTime())));
            if (imagesModel != null) {
                imagesModel.setName(roomName.trim());
                imagesModel.setJid(roomJID);
                UploadFile.getInstance().requestToUpload(UploadFile.Type.create_group, null, imagesModel, null, FilesUtils.FileType.image, null);
            } else {
                // No image was given, so a fresh model carries just the JID and name into
                // createGroupXMPP with no bundle, hence no url.
                imagesModel = new ImagesModel();
                imagesModel.setJid(roomJID);
                imagesModel.setName(roomName.trim());
                createGroupXMPP(imagesModel, null);
            }
        } catch (Exception e) {
            // Any exception reports failure. If the caller passed no model and the failure
            // happened before the fresh model was built, the callback receives null.
            if (groupDetailsChangesListener != null)
                groupDetailsChangesListener.onCreatedGroupCallBack(imagesModel, true);
        }
    }
    /**
     * Creates the room on the server, configures it, then saves or refreshes the local Group and
     * adds a "group created" system message. Only XMPPException is turned into an error callback;
     * other runtime exceptions reach the caller. The optional bundle only supplies the "url" for a
     * newly created Group row.
     */
    public void createGroupXMPP(ImagesModel images, Bundle bundle) {
        try {
            // Runs before any room traffic so the creation below goes out on a freshly logged-in
            // connection.
            RHMAuthenticationService.getInstance().reLogin();
            MultiUserChat multiUserChat = getMultiUserChat1(images.getJid());
            // The creator's nickname is the user ID part of the active account JID;
            // kickParticipant builds nicknames the same way.
            multiUserChat.create(XMPPClientConnection.getInstance().getUserIDfromJID(Cache.getActiveAccount().getJid()));
            // Configuration errors are swallowed inside sendingGroupConfiguration, so storage and
            // the success callback still follow even if the form was rejected.
            sendingGroupConfiguration(multiUserChat, images);

            // Save the group into the database.
            Group group = GroupRepository.getInstance().getGroupByGroupJID(images.getJid());
            // An existing row only has its thumbnail and name overwritten; its url is left as it
            // was.
            if (group != null) {
                group.setThumbnailImage(images.getThumbnail());
                group.setGroupName(images.getName());
                GroupRepository.getInstance().update(group);
            } else {
                group = new Group(Cache.getActiveAccount(), images.getJid(), images.getName(), images.getThumbnail(), bundle != null ? bundle.getString("url") : null);
                GroupRepository.getInstance().create(group);
            }

            // Stores the local "created" notice, built as the localized text followed by the group
            // name, with the same CalendarUtils time used for both time arguments.
            MessageRepository.getInstance().create(new Message(Cache.getActiveAccount(), group, null,
                    null, "", MessageFormat.format("{0}{1}",
                    ContextUtils.getContext().getString(R.string.group_created_owner),
                    images.getName()),
                    CalendarUtils.getInstance().getSentTime(),
                    CalendarUtils.getInstance().getSentTime(),
                    true, true, true, false, false, "", false));
            // The success callback fires only after both repository writes have returned.
            if (groupDetailsChangesListener != null)
                groupDetailsChangesListener.onCreatedGroupCallBack(images, false);
        } catch (XMPPException e) {
            if (groupDetailsChangesListener != null)
                groupDetailsChangesListener.onCreatedGroupCallBack(images, true);
        }
    }
    /**
     * error is unboxed by putBoolean, so passing a null Boolean throws NullPointerException. The
     * bundle carries the keys "isError" and "roomJID".
     */
    public Bundle getBundleCallbackGroup(ImagesModel images, Boolean error) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isError", error);
        bundle.putString("roomJID", images.getJid());
        return bundle;
    }

    /**
     * Answers the room form with each field's default, then forces a persistent room, the model's
     * name as room name and an empty room secret before submitting. Failures are only printed,
     * never thrown, so callers cannot tell whether configuration took effect.
     */
    public void sendingGroupConfiguration(MultiUserChat multiUserChat, ImagesModel images) {
        try {

            Form form = multiUserChat.getConfigurationForm();
            Form submitForm = form.createAnswerForm();
            Iterator<FormField> fields = form.getFields();
            while (fields.hasNext()) {
                FormField field = fields.next();
                // Hidden fields are left as the answer form built them and fields without a
                // variable have no name to answer, so only named, non-hidden fields get their
                // defaults copied.
                if ("hidden".equals(field.getType()) || field.getVariable() == null) {
                    continue;
                }
                submitForm.setDefaultAnswer(field.getVariable());
            }
            submitForm.setAnswer("muc#roomconfig_persistentroom", true);
            submitForm.setAnswer("muc#roomconfig_roomname", images.getName());
            submitForm.setAnswer("muc#roomconfig_roomsecret", "");
            multiUserChat.sendConfigurationForm(submitForm);
        } catch (XMPPException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resubmits the room form with all defaults plus a new description and name, then tells
     * ChatManager about the change for this room. Every failure, checked or not, is logged and
     * rethrown wrapped in InphoChatException. It logs in with login() rather than the reLogin()
     * used on creation.
     */
    public void changeGroupDetails(String room, String subject, String name) throws InphoChatException {
        try {
            LoggerUtils.getInstance().writeLogDebug(logger, "changeGroupDetails");
            RHMAuthenticationService.getInstance().login();
            MultiUserChat multiUserChat = getMultiUserChat1(room);
            Form form = multiUserChat.getConfigurationForm();
            Form submitForm = form.createAnswerForm();
            Iterator<FormField> fields = form.getFields();
            while (fields.hasNext()) {
                FormField field = fields.next();
                if ("hidden".equals(field.getType()) || field.getVariable() == null) {
                    continue;
                }
                submitForm.setDefaultAnswer(field.getVariable());
            }
            // The subject goes into the room description. getGroupInfo later reads any description
            // that differs from the room ID as a thumbnail address and loads a bitmap from it.
            submitForm.setAnswer("muc#roomconfig_roomdesc", subject);
            submitForm.setAnswer("muc#roomconfig_roomname", name);
            multiUserChat.sendConfigurationForm(submitForm);
            // Reached only after sendConfigurationForm returns, because an exception jumps
            // straight to the catch blocks.
            ChatManager.getInstance().sendImageChangeState(room);
        } catch (XMPPException e) {
            // If error occur while updating the group details, then throw the exception.
            LoggerUtils.getInstance().writeLogError(logger, "change group details error", e);
            throw new InphoChatException("Failed to Change Profile Picture", e);
        } catch (Exception e) {
            // If error occur while updating the group details, then throw the exception.
            LoggerUtils.getInstance().writeLogError(logger, "change group details Failed", e);
            throw new InphoChatException("Failed to Change Profile Picture", e);
        }

    }

    /**
     * Sends a room invitation whose reason packs the stored group name and thumbnail as
     * "name||thumbnail", for example "Team||t.png", which splitReasonGroup splits back. The group
     * must already exist locally; a null group makes getGroupName throw, and that error is wrapped
     * like any other.
     */
    public void inviteGroup(String room, String jid) throws InphoChatException {
        try {
            LoggerUtils.getInstance().writeLogDebug(logger, "inviteGroup");
            RHMAuthenticationService.getInstance().login();
            Group group = GroupRepository.getInstance().getGroupByGroupJID(room);
            MultiUserChat multiUserChat = getMultiUserChat1(room);
            // Expands the bare user ID into the full JID that MultiUserChat.invite expects.
            String jidOfUserID = clientConnection.getJIDofUserID(jid);
            multiUserChat.invite(jidOfUserID, MessageFormat.format("{0}||{1}", group.getGroupName(), group.getThumbnailImage()));
        } catch (Exception e) {
            // If error occur while inviting to a group. Then throw the exception.
            LoggerUtils.getInstance().writeLogError(logger, "Failed to Invite User", e);
            throw new InphoChatException("Failed to Change Profile Picture", e);
        }
    }


    /**
     * Mirrors requestCreateGroupChat for updates. The subject becomes the model's name, and either
     * the upload path runs with type group_profile_changes or changeGroupDetailXMPP is called
     * directly with no bundle, hence no url.
     */
    public void requestChangedRoomDetail(ImagesModel images, String room, String subject) {
        if (images != null) {
            images.setName(subject);
            images.setJid(room);
            UploadFile.getInstance().requestToUpload(UploadFile.Type.group_profile_changes, null, images, null, FilesUtils.FileType.image, null);
        } else {
            ImagesModel newImages = new ImagesModel();
            newImages.setJid(room);
            newImages.setName(subject);
            changeGroupDetailXMPP(newImages, null);
        }
    }

    /**
     * Does not touch the room form. It sends one message addressed to the room JID with a
     * GroupChatExtension whose first two arguments are both the model's name and whose third is
     * the bundle's "url" or null. The send does not wait for any reply.
     */
    public void changeGroupDetailXMPP(ImagesModel images, Bundle bundle) {
        org.jivesoftware.smack.packet.Message message;
        message = new org.jivesoftware.smack.packet.Message(images.getJid());
        message.addExtension(new GroupChatExtension(images.getName(), images.getName(), bundle != null ? bundle.getString("url") : null));
        PacketSenderUtils.getInstance().sendPacketXMPP(message);
    }

    /**
     * Asks the server for the room's occupants, or for the full group info when isAllInfoGroup is
     * true, using an IQ get with an empty child element plus a GroupChatExtension. It then waits
     * up to Smack's reply timeout and stores the answer through gettingMemberGroupXMPP. A timeout
     * or an error reply is thrown as XMPPException, and isAllInfoGroup must not be null because it
     * is unboxed.
     */
    public void requestMemberGroup(String room, Boolean isAllInfoGroup) throws XMPPException {
        IQ iq = new IQ() {
            @Override
            public String getChildElementXML() {
                return "";
            }
        };
        iq.setType(IQ.Type.GET);
        iq.addExtension(new GroupChatExtension(isAllInfoGroup ? GroupChatExtension.Type.group_info : GroupChatExtension.Type.list_occupants, room));
        PacketFilter responseFilter = new PacketIDFilter(iq.getPacketID());
        // The collector is registered before the IQ is sent so a reply that arrives immediately is
        // still captured.
        PacketCollector response = XMPPClientConnection.getInstance().getConnection().createPacketCollector(responseFilter);
        PacketSenderUtils.getInstance().sendPacketXMPP(iq);
        GroupIQ answer;
        try {
            // The reply is cast to GroupIQ; the finally block cancels the collector whether the
            // wait returns, times out or throws.
            answer = (GroupIQ) response.nextResult(SmackConfiguration.getPacketReplyTimeout());
        } finally {
            response.cancel();
        }
        if (answer == null) {
            throw new XMPPException("No response from server.");
        } else if (answer.getError() != null) {
            throw new XMPPException(answer.getError());
        } else {
            gettingMemberGroupXMPP(room, answer);
        }

    }

    /**
     * Reconciles stored roles with the server's occupant list. Non-friends other than the active
     * account are added as temporary friends, and each occupant's affiliation is compared with the
     * stored GroupUser role: a missing row is created, a different role is updated, and an
     * unchanged role drops the occupant from the answer's list. Example: A owner stored as owner
     * and B member not stored leave the answer's list as [B] and write only B's new row. The local
     * group and each user must exist, otherwise getGroupID or getUserID throws.
     */
    public void gettingMemberGroupXMPP(String room, GroupIQ answer) {
        Group group = GroupRepository.getInstance().getGroupByGroupJID(room);
        List<Occupant> occupantList = answer.getOccupantList();
        List<GroupUser> groupUserList = new ArrayList<GroupUser>();
        // Iterates over a copy because matching occupants are removed from occupantList inside the
        // loop, which would break an iterator over the list itself.
        for (Occupant occupant : new ArrayList<Occupant>(occupantList)) {
            if (!CheckFriendUtils.getInstance().docheckFriend(occupant.getJid()) &&
                    !Cache.getActiveAccount().getJid().equalsIgnoreCase(occupant.getJid())) {
                // Runs before the user lookup below, which reads the user by this same JID.
                CheckFriendUtils.getInstance().addTemporaryFriend(occupant.getJid(), Cache.getActiveAccount(), null);
            }
            User user = UserRepository.getInstance().getUserByJID(occupant.getJid());
            GroupUser groupuser = GroupUserRepository.getInstance().getGroupUser(user.getUserID(), group.getGroupID());
            if (groupuser == null) {
                groupUserList.add(new GroupUser(group, user, occupant.getAffiliation()));
            } else {
                if (!groupuser.getRole().equalsIgnoreCase(occupant.getAffiliation())) {
                    groupuser.setRole(occupant.getAffiliation());
                    groupUserList.add(groupuser);
                } else {
                    occupantList.remove(occupant);
                }
            }
        }
        // All new and changed rows are written in one batch after the loop; rows whose role
        // already matched are not rewritten.
        GroupUserRepository.getInstance().insertOrUpdateListGroupUser(groupUserList);
    }

    public void inviteGroup(String room, List<String> jid) throws InphoChatException {
        try {
            LoggerUtils.getInstance().writeLogDebug(logger, "inviteGroup");
            RHMAuthenticationService.getInstance().login();
            GroupRepository.getInstance().getGroupByGroupJID(room);
        } catch (Exception e) {
            // If error occur while inviting to a group. Then throw the exception.
            LoggerUtils.getInstance().writeLogError(logger, "Failed to Invite User", e);
            throw new InphoChatException("Failed to Change Profile Picture", e);
        }
    }

    /**
     * Synchronized so two threads asking for the same room get one shared object. The argument is
     * normalized with getJIDRoom and compared case-insensitively with each cached room. On a miss
     * a new object is created and cached, so this method never returns null.
     */
    public synchronized MultiUserChat getMultiUserChat1(String roomJID) {
        LoggerUtils.getInstance().writeLogDebug(logger, "getMultiUserChat");
        for (MultiUserChat multiUserChat : multiUserChats) {
            if (multiUserChat.getRoom().equalsIgnoreCase(clientConnection.getJIDRoom(roomJID)))
                return multiUserChat;
        }
        MultiUserChat multiUserChat = new MultiUserChat(clientConnection.getConnection(), clientConnection.getJIDRoom(roomJID));
        multiUserChats.add(multiUserChat);
        return multiUserChat;
    }


    /**
     * Has the side effect of creating and caching a room object when none exists yet.
     */
    public boolean joinChecked(String groupName) {
        LoggerUtils.getInstance().writeLogDebug(logger, "joinChecked");
        return getMultiUserChat1(groupName).isJoined();
    }

    /**
     * Runs on a new thread. It reads group name, thumbnail and url from the invitation's "group"
     * extension, stores a new Group row, and joins the room. A missing extension makes getValue
     * throw; that error, like any failure, is logged and not reported further.
     */
    public void requestJoinGroup(final String groupJID, final String reason, final String inviter, final org.jivesoftware.smack.packet.Message message) {
        LoggerUtils.getInstance().writeLogDebug(logger, "requestJoinGroup");
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Boolean isError = false;
                try {
                    DefaultPacketExtension groupPacketExtension = (DefaultPacketExtension) message.getExtension("group", "http://rhmessenger.com/protocol/chat");
                    String groupName = groupPacketExtension.getValue("group-name");
                    String thumbnail = groupPacketExtension.getValue("thumbnail");
                    String url = groupPacketExtension.getValue("url");

                    // The row is created, not updated, before joining, so it is written even if
                    // the join then fails.
                    Group group = new Group(Cache.getActiveAccount(), groupJID, groupName, thumbnail, url);
                    GroupRepository.getInstance().create(group);
                    joinGroupChatXMPP(group, inviter);
                } catch (XMPPException e) {
                    LoggerUtils.getInstance().writeLogError(logger, "Error at requestJoinGroup XMPPException", e);
                    isError = true;
                } catch (Exception e) {
                    LoggerUtils.getInstance().writeLogError(logger, "Error at requestJoinGroup XMPPException", e);
                    isError = true;
                }
            }
        };
        Thread thread = new Thread(runnable);
        
        thread.start();
    }

    /**
     * Runs on a new thread and joins again, using the already stored group row, only when the room
     * object reports not joined; joinGroupChatXMPP repeats both checks.
     */
    public void retryJoinGroupChat(final String groupJID, final String inviter) {
        LoggerUtils.getInstance().writeLogDebug(logger, "retryJoinGroupChat");
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Boolean isError = false;
                try {
                    Group group = GroupRepository.getInstance().getGroupByGroupJID(groupJID);
                    if (!joinChecked(groupJID)) {
                        joinGroupChatXMPP(group, inviter);
                    }
                } catch (XMPPException e) {
                    LoggerUtils.getInstance().writeLogError(logger, "Error at requestJoinGroup XMPPException", e);
                    isError = true;
                } catch (Exception e) {
                    LoggerUtils.getInstance().writeLogError(logger, "Error at requestJoinGroup XMPPException", e);
                    isError = true;
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Does nothing when the connection is not authenticated or the room is already joined.
     * Otherwise it joins with the full active account JID as nickname and no password, then
     * records the join notice. The join blocks until the server answers or throws.
     */
    public void joinGroupChatXMPP(Group group, String inviter) throws XMPPException {
        if (clientConnection.getConnection().isAuthenticated()) {
            if (!joinChecked(group.getGroupJID())) {
                getMultiUserChat1(group.getGroupJID()).join(Cache.getActiveAccount().getJid(), null);
                NotifyUiAfterJoin(group, inviter);
            }
        }
    }

    /**
     * Stores a "You" plus localized join text system message for the group, with one time value
     * used for both time arguments.
     */
    public void NotifyUiAfterJoin(Group group, String inviter) {
        Bundle bundle = new Bundle();
        bundle.putString("room", group.getGroupJID());
        bundle.putString("inviter", inviter);
        bundle.putString("status", MessageFormat.format("You{0}", ContextUtils.getString(R.string.group_join)));

        Date sentTime = CalendarUtils.getInstance().getSentTime();
        MessageRepository.getInstance().create(new Message(Cache.getActiveAccount(), group, null,
                null, "", MessageFormat.format("You{0}", ContextUtils.getString(R.string.group_join)),
                sentTime, sentTime, true, true, true, false, false, "", false));

        bundle.putString("notifMessage", MessageFormat.format("{0} has invited you to {1}", inviter, group.getGroupName()));

    }

    /**
     * Grants ownership to userJID and then revokes the active account's own ownership. If the
     * grant throws, the revoke never runs and the caller receives the exception.
     */
    public void grantOwnership(String roomJID, String userJID) throws XMPPException {
        LoggerUtils.getInstance().writeLogDebug(logger, "granting ownership");
        MultiUserChat multiUserChat = getMultiUserChat1(roomJID);
        multiUserChat.grantOwnership(userJID);
        revokeOwnerShip(roomJID);
    }

    /**
     * A failed revoke is not rethrown; it only sets and stores isRequested on the group read from
     * the repository, and nothing happens when that group is null.
     */
    public void revokeOwnerShip(String roomJID) {
        try {
            MultiUserChat multiUserChat = getMultiUserChat1(roomJID);
            // The active account's bare JID is used as the affiliation target.
            multiUserChat.revokeOwnership(Cache.getActiveAccount().getJid());
        } catch (XMPPException e) {
            Group group = GroupRepository.getInstance().getGroupByGroupJID(roomJID);
            if (group != null) {
                group.setIsRequested(true);
                GroupRepository.getInstance().update(group);
            }
        }
    }

    /**
     * Applies to every stored member of the room's local group; nothing runs when that group is
     * missing. A failure for one user is logged and the loop continues.
     */
    public void grantModerator(String roomJID) {
        Group group = GroupRepository.getInstance().getGroupByGroupJID(roomJID);
        if (group != null) {
            List<GroupUser> list = GroupUserRepository.getInstance().getGroupUserByGroupID(group.getGroupID());
            for (GroupUser aGroupUser : list) {
                // Re-reads each user by ID to get its JID; users no longer stored are skipped
                // without a server call.
                User user = UserRepository.getInstance().getUserByUserID(aGroupUser.getUser().getUserID());
                if (user != null) {
                    try {
                        getMultiUserChat1(roomJID).grantModerator(user.getUserJID());
                    } catch (XMPPException e) {
                        LoggerUtils.getInstance().writeLogError(logger, "Exception grant admin", e);
                    }
                }
            }
        }
    }

    /**
     * Same loop as grantModerator, but grants the member affiliation. It does nothing without a
     * stored group, and a failure for one user is logged while the loop moves on.
     */
    public void grantMember(String roomJID) {
        Group group = GroupRepository.getInstance().getGroupByGroupJID(roomJID);
        if (group != null) {
            List<GroupUser> list = GroupUserRepository.getInstance().getGroupUserByGroupID(group.getGroupID());
            for (GroupUser aGroupUser : list) {
                User user = UserRepository.getInstance().getUserByUserID(aGroupUser.getUser().getUserID());
                if (user != null) {
                    try {
                        getMultiUserChat1(roomJID).grantMembership(user.getUserJID());
                    } catch (XMPPException e) {
                        LoggerUtils.getInstance().writeLogError(logger, "Exception grant admin", e);
                    }
                }
            }
        }
    }

    /**
     * Same loop as grantModerator, but grants the admin affiliation to every stored member of the
     * room's group.
     */
    public void grantAdmin(String roomJID) {
        Group group = GroupRepository.getInstance().getGroupByGroupJID(roomJID);
        if (group != null) {
            List<GroupUser> list = GroupUserRepository.getInstance().getGroupUserByGroupID(group.getGroupID());
            for (GroupUser aGroupUser : list) {
                User user = UserRepository.getInstance().getUserByUserID(aGroupUser.getUser().getUserID());
                if (user != null) {
                    try {
                        getMultiUserChat1(roomJID).grantAdmin(user.getUserJID());
                    } catch (XMPPException e) {
                        LoggerUtils.getInstance().writeLogError(logger, "Exception grant admin", e);
                    }
                }
            }
        }
    }

    /**
     * Reverses the "name||thumbnail" reason built by inviteGroup: "Team||t.png" gives ["Team",
     * "t.png"], and null gives two empty strings. A reason without "||", or with an empty
     * thumbnail part such as "Team||", gives a one-element array because String.split drops
     * trailing empty strings, so callers reading index 1 need a length check.
     */
    public String[] splitReasonGroup(String reason) {
        return reason != null ? reason.split("\\|\\|") : new String[]{"", ""};
    }

    /**
     * Fetches, or creates, the room object, leaves the room, then drops it from the cache under
     * the same monitor getMultiUserChat1 uses. A later lookup therefore builds a fresh object.
     */
    public void leaveGroup(String roomJID) {
        LoggerUtils.getInstance().writeLogDebug(logger, "leaveGroup");
        MultiUserChat multiUserChat = getMultiUserChat1(roomJID);
        if (multiUserChat != null) {
            multiUserChat.leave();
            synchronized (this) {
                multiUserChats.remove(multiUserChat);
            }
        }
    }

    public void kickParticipant(String roomJID, String userJID) throws XMPPException {
        LoggerUtils.getInstance().writeLogDebug(logger, "kickParticipant");
        MultiUserChat multiUserChat = getMultiUserChat1(roomJID);
        // The nickname is taken as the user ID part of userJID, the same form createGroupXMPP uses
        // for the creator.
        multiUserChat.kickParticipant(clientConnection.getUserIDfromJID(userJID), null);
    }

    /**
     * Works only when authenticated and uses room exactly as given, without getJIDRoom. It takes
     * the group name from the first disco identity, or null when there is none. A description
     * differing from the room ID is treated as a thumbnail address and its bitmap reloaded. The
     * local Group is then updated or created; XMPP errors are logged and swallowed.
     */
    public void getGroupInfo(String room) {
        try {
            if (clientConnection.getConnection().isAuthenticated()) {
                LoggerUtils.getInstance().writeLogDebug(logger, "getGroupInfo");
                String groupName = null;
                String groupThumbnail = null;
                RoomInfo roomInfo = org.jivesoftware.smackx.muc.MultiUserChat.getRoomInfo(clientConnection.getConnection(), room);
                DiscoverInfo discovereInfo = ServiceDiscoveryManager.getInstanceFor(clientConnection.getConnection()).discoverInfo(room);
                Iterator<DiscoverInfo.Identity> identities = discovereInfo.getIdentities();
                if (identities.hasNext()) {
                    DiscoverInfo.Identity identity = identities.next();
                    groupName = identity.getName();
                }
                Group group = GroupRepository.getInstance().getGroupByGroupJID(room);
                // When the description equals the room ID part, no thumbnail is set and the stored
                // thumbnail and cached bitmap stay unchanged.
                if (!roomInfo.getDescription().equalsIgnoreCase(clientConnection.getRoomIDfromJID(room))) {
                    groupThumbnail = roomInfo.getDescription();

                    BitmapCache.getInstance().deleteBitmapFromMemoryCache(room);
                    // The old entry is deleted first so the freshly loaded bitmap takes its place
                    // under the room key.
                    BitmapCache.getInstance().addBitmapToMemoryCache(room, BitmapLoader.loadBitmap(roomInfo.getDescription(), false));
                }
                if (group != null) {
                    // The name is overwritten even when no identity was found, which stores null.
                    group.setGroupName(groupName);
                    if (groupThumbnail != null) {
                        group.setThumbnailImage(groupThumbnail);
                    }
                    GroupRepository.getInstance().update(group);
                } else {
                    GroupRepository.getInstance().create(new Group(Cache.getActiveAccount(), room, groupName, groupThumbnail));
                }
            }
        } catch (XMPPException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Error getting groupinfo ", e);
        }
    }

    public void declineGroup(String roomJID, String inviter, String reason) {
        LoggerUtils.getInstance().writeLogDebug(logger, "declineGroup");
        // Declines with a fixed reason text, sent to the normalized room JID.
        org.jivesoftware.smackx.muc.MultiUserChat.decline(clientConnection.getConnection(), clientConnection.getJIDRoom(roomJID), inviter, "I'm busy right now");
    }

    /**
     * Copies each server-reported participant into a Bundle with keys "Affiliation", "jid", "nick"
     * and "role"; an empty room gives an empty list.
     */
    public List<Bundle> getParticipants(String room) throws XMPPException {
        LoggerUtils.getInstance().writeLogDebug(logger, "getParticipants");
        List<Bundle> list = new ArrayList<Bundle>();
        MultiUserChat multiUserChat = getMultiUserChat1(room);
        Collection<org.jivesoftware.smackx.muc.Occupant> participant = multiUserChat.getParticipants();
        Iterator<org.jivesoftware.smackx.muc.Occupant> occ = participant.iterator();
        while (occ.hasNext()) {
            Bundle x = new Bundle();
            org.jivesoftware.smackx.muc.Occupant row = occ.next();
            x.putString("Affiliation", row.getAffiliation());
            x.putString("jid", row.getJid());
            x.putString("nick", row.getNick());
            x.putString("role", row.getRole());
            list.add(x);
        }
        return list;
    }


    /**
     * Online, it lists the room's moderators from the server and stores a GroupUser row for each
     * one other than the active account, adding temporary friends first. It still returns a bundle
     * for every moderator, the active account included. Offline, it returns every stored member of
     * the local group instead, with bundles that have no "role" key; there the group must exist or
     * getGroupID throws.
     */
    public List<Bundle> getModerator(String room) throws XMPPException {
        LoggerUtils.getInstance().writeLogDebug(logger, "getModerator");
        List<Bundle> list = new ArrayList<Bundle>();
        if (clientConnection.getConnection().isAuthenticated()) {
            MultiUserChat multiUserChat = getMultiUserChat1(room);
            Collection<org.jivesoftware.smackx.muc.Occupant> moderators = multiUserChat.getModerators();
            Iterator<org.jivesoftware.smackx.muc.Occupant> occ = moderators.iterator();

            Group group = GroupRepository.getInstance().getGroupByGroupJID(room);
            while (occ.hasNext()) {
                Bundle x = new Bundle();
                org.jivesoftware.smackx.muc.Occupant row = occ.next();
                // The resource is stripped so the comparison with the bare account JID works for
                // occupant JIDs like "user@host/res".
                String userJid = clientConnection.getUserJIDWithoutResource(row.getJid());
                if (!userJid.equalsIgnoreCase(Cache.getActiveAccount().getJid())) {
                    User user = UserRepository.getInstance().getUserByJID(userJid);
                    if (!CheckFriendUtils.getInstance().docheckFriend(userJid) &&
                            !Cache.getActiveAccount().getJid().equalsIgnoreCase(userJid)) {
                        CheckFriendUtils.getInstance().addTemporaryFriend(userJid, Cache.getActiveAccount(), null);
                        // The user is re-read after the temporary-friend insert, since the first
                        // lookup ran before that insert.
                        user = UserRepository.getInstance().getUserByJID(userJid);
                    }
                    // Uses create rather than insert-or-update, and stores the occupant's role
                    // rather than its affiliation.
                    GroupUserRepository.getInstance().create(new GroupUser(group, user, row.getRole()));
                }
                x.putString("Affiliation", row.getAffiliation());
                x.putString("jid", row.getJid());
                x.putString("nick", row.getNick());
                x.putString("role", row.getRole());
                list.add(x);
            }
        } else {
            Group group = GroupRepository.getInstance().getGroupByGroupJID(room);
            List<GroupUser> groupUser = GroupUserRepository.getInstance().getGroupUserByGroupID(group.getGroupID());
            for (GroupUser groupUserSub : groupUser) {
                Bundle bdl = new Bundle();
                User user = UserRepository.getInstance().getUserByUserID(groupUserSub.getUser().getUserID());
                bdl.putString("jid", clientConnection.getUserJIDWithoutResource(user.getUserJID()));
                bdl.putString("nick", user.getName());
                bdl.putString("Affiliation", groupUserSub.getRole());
                list.add(bdl);
            }
        }
        return list;
    }

    public String getSubject(String room) {
        LoggerUtils.getInstance().writeLogDebug(logger, "getSubject");
        MultiUserChat multiUserChat = getMultiUserChat1(room);
        // Answers from the cached room object without any request.
        return multiUserChat.getSubject();
    }

    /**
     * Lists the room's disco items converted to room IDs. It returns an empty list when there are
     * none and null when discovery fails, so callers must handle both.
     */
    public List<String> getmemberGroup(String room) {
        List<String> mutableListgroup = null;
        try {
            LoggerUtils.getInstance().writeLogDebug(logger, "getmemberGroup");
            mutableListgroup = new ArrayList<String>();
            DiscoverItems result = ServiceDiscoveryManager.getInstanceFor(clientConnection.getConnection()).discoverItems(clientConnection.getJIDRoom(room));
            Iterator<DiscoverItems.Item> items = result.getItems();
            String roomID;
            while (items.hasNext()) {
                DiscoverItems.Item item = items.next();
                roomID = XMPPClientConnection.getInstance().getRoomIDfromJID(item.getEntityID());
                mutableListgroup.add(roomID);
            }
        } catch (XMPPException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Error getting MemberGRoup", e);
            mutableListgroup = null;
        }
        return mutableListgroup;
    }

    public org.jivesoftware.smackx.muc.Occupant getmemberOccupant(String room, String user) {
        LoggerUtils.getInstance().writeLogDebug(logger, "getmemberOccupant");
        MultiUserChat multiUserChat = getMultiUserChat1(room);
        // Builds the occupant address as "room/user"; for room "team@conf" and user "bob" it looks
        // up "team@conf/bob". The room text is used exactly as given.
        return multiUserChat.getOccupant(MessageFormat.format("{0}/{1}", room, user));
    }


    /**
     * Fetches one affiliation list chosen by the AFFLIATION code. The result is returned as is
     * when it is already a List, otherwise it is copied into an ArrayList. Unknown codes and XMPP
     * failures both end in null.
     */
    public List<Affiliate> getAffliationGroup(String roomJID, int status) {
        Collection<Affiliate> affliate = null;
        MultiUserChat multiUserChat = getMultiUserChat1(roomJID);
        try {
            switch (status) {
                case AFFLIATION_OWNER:
                    affliate = multiUserChat.getOwners();
                    break;

                case AFFLIATION_ADMIN:
                    affliate = multiUserChat.getAdmins();
                    break;

                case AFFLIATION_MEMBER:
                    affliate = multiUserChat.getMembers();
                    break;

                case AFFLIATION_OUTCAST:
                    affliate = multiUserChat.getOutcasts();
                    break;
            }

            if (affliate != null) {
                return (affliate instanceof List) ? (List<Affiliate>) affliate : new ArrayList<Affiliate>(affliate);
            }
        } catch (XMPPException e) {
            e.printStackTrace();
        }

        return null;
    }

    public boolean isGroupOwner(String roomJid, String currentUserJid) {
        try {
            if (NetworkManager.getInstance().isConnectingToInternet()) {
                LoggerUtils.getInstance().writeLogDebug(logger, "isGroupOwner : check from server");
                // A null list from a failed fetch makes the loop throw, and the catch below turns
                // that into false.
                List<Affiliate> listOwner = getAffliationGroup(roomJid, AFFLIATION_OWNER);
                for (Affiliate affliate : listOwner) {
                    String tempRole = getRole(affliate.getAffiliation());
                    // The first owner whose JID contains currentUserJid as a substring decides the
                    // result; later owners are not checked.
                    if (affliate.getJid().contains(currentUserJid)) {
                        // The owner list always maps to role "owner" through getRole, so the
                        // outcome rests on checkIsYou for that JID.
                        return isOwner(tempRole, affliate.getJid());
                    }
                }
            } else {
                LoggerUtils.getInstance().writeLogDebug(logger, "isGroupOwner : check from db ");
                Group group = GroupRepository.getInstance().getGroupByGroupJID(roomJid);
                if (group != null) {
                    List<GroupUser> grus = GroupUserRepository.getInstance().getGroupUserByGroupID(group.getGroupID());
                    // The local lookup stops at the first owner but does not change the result.
                    for (GroupUser aGroupUser : grus) {
                        if(aGroupUser != null)
                        {
                            if (aGroupUser.getRole().equalsIgnoreCase("owner"))
                                break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Check Owner error", e);
        }

        return false;

    }

    public boolean isOwner(String role, String jid) {
        // True only when the JID contains the active account JID and the role text equals "owner"
        // ignoring case.
        return (checkIsYou(jid) && role.equalsIgnoreCase(ROLE_OWNER));
    }

    public String getRole(String affiliation) {
        // Only "owner", ignoring case, maps to "owner"; every other affiliation, admin included,
        // maps to "moderator". A null affiliation throws.
        return affiliation.equalsIgnoreCase("owner") ? "owner" : "moderator";
    }

    public boolean checkIsYou(String jid) {
        // A substring test, so a full JID with a resource such as "me@host/phone" still matches
        // the bare account JID "me@host".
        return jid.contains(Cache.getActiveAccount().getJid());
    }

}
