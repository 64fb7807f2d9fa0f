/*
 * Background workers for the group info screen. Each AsyncTask does its repository or
 * group-chat-manager work off the main thread, then reports back to a GroupInfoFragmentActivity
 * held through a WeakReference, so a screen that has closed is simply skipped.
 * GroupInfo.getInstance() is the shared state: the load worker rebuilds its member list, the
 * invite worker reads that list to find picked contacts, and the kick worker removes from it. On a
 * first load, UpdateGroupInfoWorker fills the list from local repositories and then starts
 * RequestGroupInfoWorker to ask the server for fresh data. Submitting edits chains into
 * ChatThreadTask.UpdateGroupWorker when the request succeeds.
 */
package com.milenex.rhmessenger.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.exception.InphoChatException;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.client.group.NewGroupChatManager;
import com.milenex.inphochat.data.GroupRepository;
import com.milenex.inphochat.data.GroupUserRepository;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.model.ImagesModel;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.modeldata.GroupUser;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.GroupInfo;
import com.milenex.rhmessenger.fragmentactivity.GroupInfoFragmentActivity;
import com.milenex.rhmessenger.model.ContactData;
import com.milenex.rhmessenger.model.GroupData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupInfoTask {

    private static final Logger logger = LoggerFactory.getLogger(GroupInfoTask.class);

    /**
     * Orders members by contact name with String.compareTo, so ordering is case-sensitive: "Zed"
     * sorts before "amy" because uppercase letters have lower char values.
     */
    private static class GroupNameSorting implements Comparator<GroupData> {

        @Override
        public int compare(final GroupData o1, final GroupData o2) {
            return o1.getContact().getName().compareTo(o2.getContact().getName());
        }

    }

    /**
     * Kick member out of group.
     */

    public static class GroupKickUserWorker extends AsyncTask<String, Integer, Boolean> { // SUPPRESS CHECKSTYLE AnonInnerLengthCheck
        /**
         * Weak so a running task doesn't keep a finished screen alive; each callback checks get()
         * before touching it.
         */
        private final WeakReference<GroupInfoFragmentActivity> activityRef;
        private final String groupJID;
        private final String userJID;

        public GroupKickUserWorker(final GroupInfoFragmentActivity activity, final String groupJID, final String userJID) {

            this.activityRef = new WeakReference<GroupInfoFragmentActivity>(activity);
            this.groupJID = groupJID;
            this.userJID = userJID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if ((this.activityRef != null) && (this.activityRef.get() != null)) {
                final GroupInfoFragmentActivity activity = this.activityRef.get();
                activity.showDialog();
            }
        }

        @Override
        protected Boolean doInBackground(final String... params) { // SUPPRESS CHECKSTYLE R0911
            Boolean b;
            try {
                // The local removal from GroupInfo runs only after the kick request returns
                // without an InphoChatException, so a failed kick leaves the member in the shared
                // list.
                NewGroupChatManager.getInstance().requestKickMember(this.groupJID, this.userJID);
                GroupInfo.getInstance().removeItem(this.userJID);
                b = true;
            } catch (InphoChatException e) {
                LoggerUtils.getInstance().writeLogError(logger, "Exception Kick", e);
                b = false;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The progress dialog opened in onPreExecute is dismissed before either outcome is
            // shown.
            super.onPostExecute(result);
            if ((this.activityRef != null) && (this.activityRef.get() != null)) {
                final GroupInfoFragmentActivity activity = this.activityRef.get();
                activity.dismissDialog();
                if (result) {
                    activity.updateKickUser();
                } else {
                    activity.showErrorKickGroupInfo();
                }
            }
        }

    }

    /**
     * Invite member to group.
     */
    public static class RequestInviteNewMember extends AsyncTask<Void, Integer, Boolean> { // SUPPRESS CHECKSTYLE AnonInnerLengthCheck
        private final WeakReference<Activity> activityRef;
        private final String groupJID;

        public RequestInviteNewMember(final Activity activity, final String groupJID) {

            this.activityRef = new WeakReference<Activity>(activity);
            this.groupJID = groupJID;
        }

        @Override
        protected void onPreExecute() {
            final Activity activity = this.activityRef.get();
            if ((this.activityRef != null) && (activity != null) && (activity instanceof GroupInfoFragmentActivity)) {
                ((GroupInfoFragmentActivity) activity).showDialog();
            }
        }

        @Override
        protected Boolean doInBackground(final Void... params) { // SUPPRESS CHECKSTYLE R0911
            Boolean b;
            try {
                // Builds a ";"-terminated string of the JIDs of every contact in GroupInfo not yet
                // a participant, e.g. picked contacts a@h and b@h give "a@h;b@h;". With none
                // picked, the empty string is sent.
                String invite = "";
                for (GroupData aGroupData : GroupInfo.getInstance().getGroupContact()) {
                    if (!aGroupData.isParticipant()) {
                        invite += aGroupData.getContact().getJid() + ";";
                    }
                }
                // The false flag is passed as-is to the manager; all picked contacts go out in
                // this one request.
                NewGroupChatManager.getInstance().requestInviteMember(this.groupJID, invite, false);
                b = true;
            } catch (NullPointerException e) {
                LoggerUtils.getInstance().writeLogError(logger, "Failed in change profile picture", e);
                b = false;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Both branches dismiss the dialog; only the follow-up differs. On failure the update
            // error is shown and the screen stays open.
            if (!result) {
                if ((this.activityRef != null) && (this.activityRef.get() != null)) {
                    final Activity activity = this.activityRef.get();
                    if (activity instanceof GroupInfoFragmentActivity) {
                        ((GroupInfoFragmentActivity) activity).dismissDialog();
                        ((GroupInfoFragmentActivity) activity).showErrorUpdateGroupInfo();
                    }
                }
            } else {
                if ((this.activityRef != null) && (this.activityRef.get() != null)) {
                    final Activity activity = this.activityRef.get();
                    if (activity instanceof GroupInfoFragmentActivity) {
                        ((GroupInfoFragmentActivity) activity).dismissDialog();
                        ((GroupInfoFragmentActivity) activity).slideBack(Activity.RESULT_OK);
                    }
                }
            }
        }
    }

    /**
     * Sends edited group name and picture to the server, then refreshes the chat thread's copy of
     * the group on success.
     */
    public static class SubmitGroupInfoWorker extends AsyncTask<Void, Integer, Boolean> { // SUPPRESS CHECKSTYLE AnonInnerLengthCheck

        private final WeakReference<Activity> activityRef;
        private final ImagesModel image;
        private final String groupJID;
        private final String groupName;
        private final boolean isDelete;

        public SubmitGroupInfoWorker(final Activity activity, final ImagesModel image, final String groupJID, final String groupName,
                final boolean isDelete) {

            this.activityRef = new WeakReference<Activity>(activity);
            this.image = image;
            this.groupJID = groupJID;
            this.groupName = groupName;
            this.isDelete = isDelete;
        }

        @Override
        protected void onPreExecute() {
            final Activity activity = this.activityRef.get();
            if ((this.activityRef != null) && (activity != null) && (activity instanceof GroupInfoFragmentActivity)) {
                ((GroupInfoFragmentActivity) activity).showDialog();
            }
        }

        @Override
        protected Boolean doInBackground(final Void... params) { // SUPPRESS CHECKSTYLE R0911
            Boolean b;
            try {

                LoggerUtils.getInstance().writeLogDebug(logger, "SubmitGroup : Submit group name and info changes");
                // Deleting the picture is requested only when isDelete is set and no new image is
                // given; e.g. isDelete true with a non-null image sends false, so the new image is
                // used.
                NewGroupChatManager.getInstance().requestChangedGroupDetail(this.image, this.groupJID, this.groupName, this.isDelete && (this.image == null));
                b = true;
            } catch (NullPointerException e) {
                LoggerUtils.getInstance().writeLogError(logger, "Failed in change profile picture", e);
                b = false;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (!result) {
                if ((this.activityRef != null) && (this.activityRef.get() != null)) {
                    final Activity activity = this.activityRef.get();
                    if (activity instanceof GroupInfoFragmentActivity) {
                        ((GroupInfoFragmentActivity) activity).dismissDialog();
                        ((GroupInfoFragmentActivity) activity).showErrorUpdateGroupInfo();
                    }
                }
            } else {
                // On success only the group name and JID reach ChatThreadTask.UpdateGroupWorker,
                // the other constructor arguments being null; it runs through the same parallel
                // executor helper used for the server refresh below.
                AsynctaskUtils.executeAsyncTaskParallel(new ChatThreadTask.UpdateGroupWorker(null, null, this.groupName, null, groupJID), new Void[0]);
            }
        }
    }

    /**
     * Asks NewGroupChatManager for the group's info with the flag set to true. No onPostExecute is
     * overridden, so the null returned by doInBackground is never read.
     */
    public static class RequestGroupInfoWorker extends AsyncTask<Void, Void, Boolean> { // SUPPRESS CHECKSTYLE AnonInnerLengthCheck
        private final String groupJID;

        public RequestGroupInfoWorker(final String groupJID) {
            this.groupJID = groupJID;
        }

        @Override
        protected Boolean doInBackground(final Void... params) {
            NewGroupChatManager.getInstance().requestGroupInfo(this.groupJID, true);
            return null;
        }
    }

    /**
     * Rebuilds the member list for the screen from local repositories and decides whether the
     * current user is shown as owner.
     */
    public static class UpdateGroupInfoWorker extends AsyncTask<Void, Void, Boolean> { // SUPPRESS CHECKSTYLE AnonInnerLengthCheck

        private final boolean isFirstLoading;

        private final WeakReference<GroupInfoFragmentActivity> activityRef;
        private final String groupJID;
        private boolean isMeOwner;
        private final String you;
        /**
         * Built on the background thread and published to GroupInfo only in onPostExecute, so the
         * shared list is replaced in one step on the main thread.
         */
        private List<GroupData> tempGroupList;

        /**
         * Counts loaded group users whose role equals "Owner" ignoring case; read once after the
         * loop.
         */
        private int ownerCount = 0;

        public UpdateGroupInfoWorker(final GroupInfoFragmentActivity activity, final String groupJID, final boolean isFirstLoading) {
            this.groupJID = groupJID;
            this.isFirstLoading = isFirstLoading;
            this.activityRef = new WeakReference<GroupInfoFragmentActivity>(activity);
            // The "you" label is read here on the calling thread, so the activity must be non-null
            // when the worker is built.
            this.you = activity.getString(R.string.group_member_you);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(final Void... params) { // SUPPRESS CHECKSTYLE ReturnCountCheck
            Boolean b;
            try {
                tempGroupList = new ArrayList<GroupData>();
                // A missing group makes the next line throw; the catch below turns any such
                // exception into a false result.
                final Group group = GroupRepository.getInstance().getGroupByGroupJID(this.groupJID);

                final List<GroupUser> groupUsers = GroupUserRepository.getInstance().getGroupUserByGroupID(group.getGroupID());
                for (final GroupUser aGroupUser : groupUsers) {
                    final User user = UserRepository.getInstance().getUserByUserID(aGroupUser.getUser().getUserID());
                    // Users not found in UserRepository are skipped rather than shown.
                    if (user != null) {
                        final ContactData contact = new ContactData(user.getName(), user.getUserJID(), "0", true, user.getStatus(), user.getImage(), "", XMPPClientConnection.getInstance().getUserIDfromJID(user.getUserJID()), 0);
                        // Every role other than "Owner" (any case) is rewritten to "moderator" on
                        // the GroupUser before the GroupData is built. E.g. roles "owner",
                        // "member", "admin" give ownerCount 1 and two moderators.
                        if (aGroupUser.getRole().equalsIgnoreCase("Owner")) {
                            ownerCount++;
                        } else {
                            aGroupUser.setRole("moderator");
                        }
                        final GroupData groupData = new GroupData(contact, true, aGroupUser.getRole());
                        // addGroupData overwrites an entry with the same JID instead of adding a
                        // duplicate.
                        addGroupData(false, groupData);
                    }
                }

                // Sorting runs before the current user's entry is added, so that entry, when new,
                // sits at index 0 outside name order.
                Collections.sort(tempGroupList, new GroupNameSorting());

                // The current user is marked owner only when no loaded member has the Owner role;
                // with ownerCount 1 the user gets "moderator".
                this.isMeOwner = ownerCount == 0;
                addYouGroup(this.isMeOwner ? "Owner" : "moderator");
                b = true;

            } catch (Exception e) {
                LoggerUtils.getInstance().writeLogError(logger, "Exception ", e);
                b = false;
            }

            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Published even when result is false; the list then holds only the members added
            // before the failure.
            GroupInfo.getInstance().setGroupContact(tempGroupList);

            if ((this.activityRef != null) && (this.activityRef.get() != null)) {
                final GroupInfoFragmentActivity activity = this.activityRef.get();
                if (result) {
                    activity.updateGroupInfo(this.isMeOwner);
                }
                // On first load, after the local data is shown, a progress dialog opens and
                // RequestGroupInfoWorker asks the server for fresh info. This happens whatever the
                // result, but only while the activity is still alive.
                if (this.isFirstLoading) {
                    activity.showProgressDialog();
                    AsynctaskUtils.executeAsyncTaskParallel(new GroupInfoTask.RequestGroupInfoWorker(groupJID), new Void[0]);
                }
            }
        }

        /**
         * Case-insensitive linear scan by JID; returns the first matching index or -1.
         */
        private int getParticipant(final List<GroupData> list, final String jid) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getContact().getJid().equalsIgnoreCase(jid)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * isTop matters only for a new JID, which is then inserted at index 0 instead of appended.
         * An existing JID keeps its position and its entry is overwritten, so a current user
         * already in the list stays where sorting put them.
         */
        private void addGroupData(final boolean isTop, final GroupData groupData) {
            int cursor = getParticipant(tempGroupList, groupData.getContact().getJid());
            if (cursor < 0) {
                if (isTop) {
                    tempGroupList.add(0, groupData);

                } else {
                    tempGroupList.add(groupData);
                }

            } else {
                tempGroupList.set(cursor, groupData);
            }
        }

        private void addYouGroup(final String role) {
            try {
                // Reuses the current user's entry from the list already in GroupInfo and changes
                // only its role. A copy is made so that shared object is left untouched.
                GroupData tempGroupData = GroupInfo.getInstance().getGroupContactByJID(Cache.getActiveAccount().getJid());
                if (tempGroupData != null) {
                    tempGroupData = new GroupData(tempGroupData.getContact(), tempGroupData.isParticipant(), role);
                } else {
                    // Without an existing entry, a new contact is built from the active account,
                    // named with the "you" label.
                    final ContactData contact = new ContactData(you, Cache.getActiveAccount().getJid(), "me", true, Cache.getActiveAccount().getStatus(), Cache.getActiveAccount().getJid(), "", "", 0);
                    tempGroupData = new GroupData(contact, true, role);
                }

                addGroupData(true, tempGroupData);

            } catch (Exception e) {
                LoggerUtils.getInstance().writeLogError(logger, e.getMessage(), e);
            }

        }
    }

    /**
     * Reloads the group's name, JID and thumbnail from GroupRepository into GroupInfo, then
     * refreshes the name and image views.
     */
    public static class UpdateGroupNameWorker extends AsyncTask<Void, Void, Boolean> { // SUPPRESS CHECKSTYLE AnonInnerLengthCheck
        private final WeakReference<GroupInfoFragmentActivity> activityRef;
        private final boolean isFirstLoading;
        private final String groupJID;

        public UpdateGroupNameWorker(final GroupInfoFragmentActivity activity, final String groupJID, final boolean isFirstLoading) {
            this.activityRef = new WeakReference<GroupInfoFragmentActivity>(activity);
            this.groupJID = groupJID;
            this.isFirstLoading = isFirstLoading;
        }

        @Override
        protected Boolean doInBackground(final Void... params) { // SUPPRESS CHECKSTYLE ReturnCountCheck
            Boolean b;
            try {
                // Details are cleared first, so if the lookup below fails GroupInfo is left
                // without details.
                GroupInfo.getInstance().removeDetail();
                final Group group = GroupRepository.getInstance().getGroupByGroupJID(this.groupJID);
                GroupInfo.getInstance().setGroupInfo(group.getGroupName(), group.getGroupJID(), group.getThumbnailImage());
                b = true;
            } catch (Exception e) {
                LoggerUtils.getInstance().writeLogError(logger, "Exception ", e);
                b = false;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Only a successful reload refreshes the views; a failure has no callback.
            if (result) {
                if ((this.activityRef != null) && (this.activityRef.get() != null)) {
                    final GroupInfoFragmentActivity activity = this.activityRef.get();
                    activity.updateGroupNameImage();

                }
            }

        }

    }
}
