/*
 * Holds the chat screen's background work as static nested AsyncTask workers plus one Handler.
 * Each worker keeps its activity, view or listener in a WeakReference, reads or writes the
 * repositories in doInBackground, and keeps what it found in fields. Its onPostExecute then hands
 * those fields to the target on the main thread, but only when the Boolean result allows it and
 * the referent still exists. The paging constants tie two workers together: LoadChatDataDevWorker
 * fills the first screen, and GetDataDevTask later grows the requested message count from the size
 * already shown. ChatStateHandler delays a paused chat-state notification until typing has stopped
 * for DELAY_CHAT_STATE milliseconds.
 */
package com.milenex.rhmessenger.task;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Spannable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.cache.BitmapLoader;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.cache.chat.CurrentChatCache;
import com.milenex.inphochat.client.ChatManager;
import com.milenex.inphochat.client.ListFriendManager;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.client.group.NewGroupChatManager;
import com.milenex.inphochat.client.message.MessageDeletedManager;
import com.milenex.inphochat.data.ChannelsRepository;
import com.milenex.inphochat.data.GroupRepository;
import com.milenex.inphochat.data.GroupUserRepository;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.data.TempUploadRepository;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.emoticon.EmoticonUIData;
import com.milenex.inphochat.emoticon.EmoticonUtils;
import com.milenex.inphochat.listener.UserStatusListener;
import com.milenex.inphochat.model.ChatMessage;
import com.milenex.inphochat.model.FileSharingData;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.modeldata.GroupUser;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.modeldata.PersonalSetting;
import com.milenex.inphochat.modeldata.TempUpload;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.sharingfile.contact.FileTransferManager;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.CustomMessageConverter;
import com.milenex.inphochat.utils.GetServerResponse;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.StringHelper;
import com.milenex.inphochat.utils.Tag;
import com.milenex.inphochat.utils.ThreadDetection;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.AudioManager;
import com.milenex.rhmessenger.data.ChatCache;
import com.milenex.rhmessenger.data.ChatSetting;
import com.milenex.rhmessenger.data.GroupInfo;
import com.milenex.rhmessenger.fragmentactivity.ChattingFragmentActivity;
import com.milenex.rhmessenger.listener.IActionBar;
import com.milenex.rhmessenger.listener.IRHMChatSettings;
import com.milenex.rhmessenger.listener.IRHMChatTypeState;
import com.milenex.rhmessenger.listener.IRHMChatUnknown;
import com.milenex.rhmessenger.listener.IRHMChatUserUpdate;
import com.milenex.rhmessenger.listener.IRHMGroup;
import com.milenex.rhmessenger.listener.IRHMGroupChatting;
import com.milenex.rhmessenger.listener.ProgressAction;
import com.milenex.rhmessenger.model.ChatSettingData;
import com.milenex.rhmessenger.model.ChattingData;
import com.milenex.rhmessenger.model.ContactData;
import com.milenex.rhmessenger.model.GroupData;
import com.milenex.rhmessenger.util.ChatThreadUtils;
import com.milenex.rhmessenger.util.ChatUtils;
import com.milenex.rhmessenger.util.ResponseErrorUtils;
import com.milenex.rhmessenger.util.handler.GroupHandler;
import com.milenex.rhmessenger.widget.ErrorMessage;
import com.milenex.rhmessenger.widget.RHMChatForm;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smackx.ChatState;

/**
 * Background tasks used by the chatting screen.
 */
public class ChattingTask {
    /**
     * Time in milliseconds that ChatStateHandler waits after the last repost before it sends the
     * paused chat state. With 5000, a user who stops typing is reported as paused about five
     * seconds after the last keystroke that called repost.
     */
    private static final int DELAY_CHAT_STATE = 5000;
    private static final Logger logger = LoggerFactory.getLogger(ChattingTask.class);
    /**
     * Number of messages LoadChatDataDevWorker asks for on the first load. It is also the
     * threshold for the load-earlier state: a first load that returns fewer than 20 rows is
     * treated as the whole history.
     */
    public static final long firstPaging = 20;
    /**
     * Step by which GetDataDevTask grows the requested message count. The page queries receive the
     * cumulative count currentSize, not an offset. For example, 20 shown becomes a request for 60.
     */
    public static final long paging = 40;

    /**
     * Looks up a group by its JID off the main thread and passes it to onGroupUpdate. No callback
     * happens when the group is missing, when the lookup throws, or when the listener has been
     * collected.
     */
    public static class UpdateAllChatGroupWorker extends AsyncTask<Void, Void, Boolean> {
        private final WeakReference<IRHMChatUserUpdate> mGroupUpdateRef;
        private String jid;
        /**
         * Set in doInBackground and read in onPostExecute only when the result is true, so it is
         * non-null whenever it is delivered.
         */
        private Group group;

        public UpdateAllChatGroupWorker(IRHMChatUserUpdate mGroupUpdate, String jid) {
            mGroupUpdateRef = new WeakReference<IRHMChatUserUpdate>(mGroupUpdate);
            this.jid = jid;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                group = GroupRepository.getInstance().getGroupByGroupJID(jid);
                if (group != null) {
                    return true;
                }
            } catch (Exception e) {
                // Any exception from the repository is logged here and falls through to false, so
                // the listener is not called.
                LoggerUtils.getInstance().writeLogError(logger, "Exception in update group title", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result && mGroupUpdateRef != null) {
                IRHMChatUserUpdate updateGroup = mGroupUpdateRef.get();
                if (updateGroup != null) {
                    updateGroup.onGroupUpdate(group);
                }
            }

        }
    }
    /**
     * Loads the wallpaper image named by personalSetting as a bitmap and sets it as the ImageView
     * background, scaled with a centre-fit matrix. The view gets a white background when there is
     * no wallpaper, the load hits a NullPointerException, or no drawable was made.
     */
    public static class UpdateChatWallpaperWorker extends AsyncTask<Void, Void, Boolean> {
        private final WeakReference<ImageView> imageViewReference;
        /**
         * Orientation value supplied by the caller; onPreExecute maps it to a suffix string.
         */
        private final int screenOrientation;
        private Drawable drawable;
        private PersonalSetting personalSetting;
        private RectF drawableRect;
        private RectF viewRect;
        private Matrix m;
        private String imageKey;
        private String orientation;
        private int screenHeight;
        private int screenWidth;

        public UpdateChatWallpaperWorker(ImageView imageView,int screenOrientation,
                                          int screenHeight, int screenWidth, PersonalSetting personalSetting) {
            imageViewReference = new WeakReference<ImageView>(imageView);
            this.screenOrientation = screenOrientation;
            this.screenHeight = screenHeight;
            this.screenWidth = screenWidth;
            this.personalSetting = personalSetting;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only ORIENTATION_PORTRAIT gives "_Portrait". Every other value, including undefined
            // or square, gives "_Landscape".
            switch (screenOrientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    orientation = "_Portrait";
                    break;
                default:
                    orientation = "_Landscape";
                    break;
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (personalSetting.getWallpaper() != null) {
                    // Both sides are set to the larger one, so the requested box is square. For
                    // example, 720x1280 becomes 1280x1280, and the loader gets the same box
                    // whichever way the device is held.
                    if (screenWidth < screenHeight) {
                        screenWidth = screenHeight;
                    } else {
                        screenHeight = screenWidth;
                    }
                    // Only a NullPointerException is caught below and turned into false. Any other
                    // exception thrown by the loader is not handled in this method.
                    Bitmap bitmap = BitmapLoader.loadBitmapEfficient(personalSetting.getWallpaper(), screenWidth, screenHeight);
                    drawable = new BitmapDrawable(bitmap);
                    return true;
                }
            } catch (NullPointerException e) {
                LoggerUtils.getInstance().writeLogError(logger, "Null Pointer Wallpaper", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (imageViewReference != null) {
                ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    if (result) {
                        if (drawable != null) {
                            // setRectToRect with CENTER scales the drawable to fit inside the
                            // view, keeps its aspect ratio and centres it. For example, a
                            // 1280x1280 drawable in a 720x1184 view is scaled by 720/1280 = 0.5625
                            // and shifted down by (1184 - 720) / 2 = 232.
                            m = imageView.getImageMatrix();
                            drawableRect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                            viewRect = new RectF(0, 0, imageView.getWidth(), imageView.getHeight());
                            m.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.CENTER);
                            imageView.setImageMatrix(m);
                            imageView.setBackgroundDrawable(null);
                            imageView.setBackgroundDrawable(drawable);
                        } else {
                            // A true result without a drawable and a false result both fall back
                            // to a plain white background.
                            imageView.setBackgroundColor(ContextUtils.getContext().getResources().getColor(R.color.white));
                        }
                    } else {
                        imageView.setBackgroundColor(ContextUtils.getContext().getResources().getColor(R.color.white));
                    }
                }
            }
        }
    }

    /**
     * Resolves a contact by JID off the main thread and passes the User to onUserUpdate. A missing
     * user or a failed lookup gives false and no callback.
     */
    public static class UpdateUserNameWorker extends AsyncTask<Void, Void, Boolean> {
        private final WeakReference<IRHMChatUserUpdate> chatNameListener;
        private User user;
        private String jid;

        public UpdateUserNameWorker(IRHMChatUserUpdate chatName, String jid) {
            chatNameListener = new WeakReference<IRHMChatUserUpdate>(chatName);
            this.jid = jid;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                user = UserRepository.getInstance().getUserByJID(jid);
                if (user == null) {
                    return false;
                } else {
                    return true;
                }
            } catch (Exception e) {
                LoggerUtils.getInstance().writeLogError(logger, "Exception", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The callback runs only when the lookup succeeded and the listener is still
            // reachable. The referent is read again on the next line.
            if (result && chatNameListener != null && chatNameListener.get() != null) {
                IRHMChatUserUpdate chatName = chatNameListener.get();
                chatName.onUserUpdate(user);
            }
        }
    }

    /**
     * Builds a one-line channel status: the channel ID text, a space, then the channel name
     * derived from its key. The result goes to onStatusUpdate.
     */
    public static class UpdateChannelStateWorker extends AsyncTask<Void, Void, Boolean> {
        private final WeakReference<UserStatusListener> userStatusListener;
        private String state = null;
        private String jid;

        public UpdateChannelStateWorker(UserStatusListener userStatus, String jid) {
            userStatusListener = new WeakReference<UserStatusListener>(userStatus);
            this.jid = jid;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                // The incoming JID is first turned into a channel key with getJIDofChannelKey,
                // because the repository is searched by key. An unknown channel gives false.
                Channel channel = ChannelsRepository.getInstance().getChannelsByChannelKey(XMPPClientConnection.getInstance().getJIDofChannelKey(jid));
                if (channel == null) {
                    return false;
                }
                String textID = CustomMessageConverter.getChannelIDText(channel.getChannelId().toString());
                // Worked case: ID text "X" and channel "Y" give "X Y". A null key gives "X " with
                // a trailing space. A null channel ID raises a NullPointerException, which is
                // caught below and gives false.
                state = textID + " " + (channel.getChannelKey() != null ? XMPPClientConnection.getInstance().getChannelFromChannelKey(channel.getChannelKey()) : "");
                return true;
            } catch (NullPointerException e) {
                LoggerUtils.getInstance().writeLogError(logger, "Null pointer in getting group user", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result && userStatusListener != null && userStatusListener.get() != null) {
                UserStatusListener userStatus = userStatusListener.get();
                userStatus.onStatusUpdate(state);
            }
        }
    }

    /**
     * Builds a comma-separated list of a group's member names for the status line and passes it to
     * onStatusUpdate.
     */
    public static class UpdateGroupMemberWorker extends AsyncTask<Void, Void, Boolean> {
        private final WeakReference<UserStatusListener> userStatusListener;
        private String state = null;
        private String jid;

        public UpdateGroupMemberWorker(UserStatusListener userStatus, String jid) {
            userStatusListener = new WeakReference<UserStatusListener>(userStatus);
            this.jid = jid;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {

                // The JID is converted with getJIDRoom before the lookup. A missing group makes
                // getGroupID throw a NullPointerException, which is caught below and gives false.
                Group group = GroupRepository.getInstance().getGroupByGroupJID(XMPPClientConnection.getInstance().getJIDRoom(jid));
                List<GroupUser> groupUsers = GroupUserRepository.getInstance().getGroupUserByGroupID(group.getGroupID());
                state = "";
                // Later rows whose user ID was already seen are dropped and the first is kept. For
                // example, user IDs 5, 7, 5 become 5, 7, so a member appears once even if the
                // group-user table repeats them.
                Set<Integer> removeDuplicate = new HashSet<>();
                Iterator<GroupUser> it = groupUsers.iterator();
                while (it.hasNext()) {
                    GroupUser aGroupUser = it.next();
                    if (removeDuplicate.contains(aGroupUser.getUser().getUserID())) {
                        it.remove();
                    } else {
                        removeDuplicate.add(aGroupUser.getUser().getUserID());
                    }
                }
                // Names are joined with "," and no spaces or trailing separator, so A, B, C give
                // "A,B,C". A single member gives "A". An empty member list gives "" and still
                // returns true. A member whose user lookup returns null throws, and the whole
                // status is dropped.
                for (int i = 0; i < groupUsers.size(); i++) {
                    User user = UserRepository.getInstance().getUserByUserID(groupUsers.get(i).getUser().getUserID());
                    state += user.getName();
                    if (i < groupUsers.size() - 1) {
                        state += ",";
                    }
                }
                return true;
            } catch (NullPointerException e) {
                LoggerUtils.getInstance().writeLogError(logger, "Null pointer in getting group user", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result && userStatusListener != null && userStatusListener.get() != null) {
                UserStatusListener userStatus = userStatusListener.get();
                userStatus.onStatusUpdate(state);
            }
        }
    }

    /**
     * Reports to the listener whether the contact's stored type is User.UserType.others. Any other
     * type reports false, and a missing user produces no callback.
     */
    public static class CheckSingleNumberWorker extends AsyncTask<Void, Void, Boolean> {
        private String jid;
        private final WeakReference<IRHMChatUnknown> mUnknownRef;
        private boolean isUnknown;

        public CheckSingleNumberWorker(IRHMChatUnknown mUnknown, String jid) {
            this.mUnknownRef = new WeakReference<IRHMChatUnknown>(mUnknown);
            this.jid = jid;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // This lookup is not wrapped in a try block, unlike most workers here.
            User user = UserRepository.getInstance().getUserByJID(jid);
            if (user != null) {
                isUnknown = (user.getType().equals(User.UserType.others));
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result && mUnknownRef != null && mUnknownRef.get() != null) {
                mUnknownRef.get().updateUnknownNumber(isUnknown);
            }
        }
    }

    /**
     * Reuses the unblock work of ListFriendManager.UnBlockUserTask and adds a progress indicator
     * plus routing of the result to the chat screen.
     */
    public static class UnBlockUserDevTask extends ListFriendManager.UnBlockUserTask {
        private final WeakReference<Activity> mActivityRef;
        private final WeakReference<IRHMGroupChatting> mChattingRef;

        public UnBlockUserDevTask(Activity activity, IRHMGroupChatting chattingHandler) {
            mActivityRef = new WeakReference<Activity>(activity);
            mChattingRef = new WeakReference<IRHMGroupChatting>(chattingHandler);
        }

        @Override
        protected void onPreExecute() {
            // The progress indicator appears only when the activity implements ProgressAction. A
            // plain Activity runs the task without one.
            if (mActivityRef != null && mActivityRef.get() != null) {
                Activity activity = mActivityRef.get();
                if (activity instanceof ProgressAction) {
                    ((ProgressAction) mActivityRef.get()).showProgress(activity);
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The parent's onPostExecute runs first, before the progress indicator is dismissed
            // and the result is routed.
            super.onPostExecute(result);
            if (mActivityRef != null && mActivityRef.get() != null) {
                Activity activity = mActivityRef.get();
                if (activity instanceof ProgressAction) {
                    ((ProgressAction) mActivityRef.get()).dismissProgress();
                }
                // Success goes to onUnBlockSuccess if the chat listener is still alive. Failure
                // shows a dialog built from the block-error strings, which needs only the
                // activity.
                if (result) {
                    if (mChattingRef != null && mChattingRef.get() != null) {
                        mChattingRef.get().onUnBlockSuccess();
                    }
                } else {
                    ErrorMessage error = new ErrorMessage(activity,
                            activity.getResources().getString(R.string.alert_dialog_block_error_title),
                            activity.getResources().getString(R.string.alert_dialog_block_error_content), true);
                    error.show();
                }
            }

        }
    }

    /**
     * Mirror of UnBlockUserDevTask for blocking. It reuses ListFriendManager.BlockUserTask and
     * routes success to onBlockSucess.
     */
    public static class BlockUserDevTask extends ListFriendManager.BlockUserTask {

        private final WeakReference<Activity> mActivityRef;
        private final WeakReference<IRHMGroupChatting> mChattingRef;

        public BlockUserDevTask(Activity activity, IRHMGroupChatting chattingHandler) {
            this.mActivityRef = new WeakReference<Activity>(activity);
            this.mChattingRef = new WeakReference<IRHMGroupChatting>(chattingHandler);
        }

        @Override
        protected void onPreExecute() {
            if (mActivityRef != null && mActivityRef.get() != null) {
                Activity activity = mActivityRef.get();
                if (activity instanceof ProgressAction) {
                    ((ProgressAction) mActivityRef.get()).showProgress(activity);
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mActivityRef != null && mActivityRef.get() != null) {
                Activity activity = mActivityRef.get();
                if (activity instanceof ProgressAction) {
                    ((ProgressAction) mActivityRef.get()).dismissProgress();
                }
                // The error dialog uses the same title and text strings as the unblock failure. It
                // is shown whenever the activity is alive and the result is false.
                if (result) {
                    if (mChattingRef != null && mChattingRef.get() != null) {
                        mChattingRef.get().onBlockSucess();
                    }
                } else {
                    ErrorMessage error = new ErrorMessage(activity,
                            activity.getResources().getString(R.string.alert_dialog_block_error_title),
                            activity.getResources().getString(R.string.alert_dialog_block_error_content), true);
                    error.show();
                }
            }

        }
    }

    /**
     * Leaves a group while handing over to targetJID, with a progress indicator shown during the
     * call. The outcome goes through ChatUtils.onGroupHandlerResponse.
     */
    public static class LeaveGroupWithGrantWorker extends AsyncTask<Void, Void, Boolean> {
        private final WeakReference<Activity> activityRef;
        private final WeakReference<IRHMGroup> groupRef;
        private final String groupJID;
        private final String targetJID;
        /**
         * Set only in doInBackground. It stays null when an exception is thrown, and onPostExecute
         * then only dismisses progress.
         */
        private GroupHandler.GroupStatus groupStatus;

        public LeaveGroupWithGrantWorker(Activity activity, String groupJID, String targetJID, IRHMGroup groupHandler) {
            this.activityRef = new WeakReference<Activity>(activity);
            this.groupJID = groupJID;
            this.targetJID = targetJID;
            this.groupRef = new WeakReference<IRHMGroup>(groupHandler);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (activityRef != null && activityRef.get() != null && activityRef.get() instanceof ProgressAction) {
                ((ProgressAction) activityRef.get()).showProgress(activityRef.get());
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The group is read fresh by JID. The activity is taken from the weak reference,
                // so a screen that has already closed passes null to leaveGroup.
                Group group = GroupRepository.getInstance().getGroupByGroupJID(groupJID);
                // targetJID is handed to leaveGroup, while LeaveGroupFullWorker passes null for
                // the same argument. A failed leave returns true with LeaveGroupFailed, so the
                // handler can offer a retry.
                boolean isLeaveSuccess = ChatUtils.leaveGroup(activityRef.get(), group, targetJID);
                if (!isLeaveSuccess) {
                    groupStatus = GroupHandler.GroupStatus.LeaveGroupFailed;
                    return true;
                } else {
                    groupStatus = GroupHandler.GroupStatus.LeaveGroupSuccess;
                    return true;
                }
            } catch (Exception e) {
                // Reaching here returns false, so the handler is not called at all; the user sees
                // only the progress indicator disappear.
                LoggerUtils.getInstance().writeLogError(logger, "Exception ", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // All UI work, including the handler callback, sits inside this check. If the activity
            // has been collected, the IRHMGroup listener is not called even when it is still
            // alive.
            if (activityRef != null && activityRef.get() != null) {
                if (activityRef.get() instanceof ProgressAction) {
                    ((ProgressAction) activityRef.get()).dismissProgress();
                }
                if (result && groupStatus != null) {
                    if (groupRef != null && groupRef.get() != null) {
                        ChatUtils.onGroupHandlerResponse(groupRef.get(), groupStatus, null, null);
                    }
                }
            }
        }

    }

    /**
     * Refreshes the group's details from the server, lists the other members, and then either asks
     * the user to pick a new owner or leaves directly. Each path ends in one GroupStatus that
     * onPostExecute turns into a single IRHMGroup call.
     */
    public static class LeaveGroupFullWorker extends AsyncTask<Void, Void, Boolean> {
        private final WeakReference<Activity> activityRef;
        private final WeakReference<IRHMGroup> groupRef;
        private final String groupJID;
        /**
         * Starts true and turns false when any listed member other than the active account has the
         * role "Owner". True therefore means no other listed member holds that role.
         */
        private boolean isOwner = true;
        private Group group;
        /**
         * The invitation list handed to showMemberOwnership, sorted by name, with one entry per
         * distinct JID other than the active account.
         */
        private ArrayList<ContactData> listInvitation;
        private GroupHandler.GroupStatus groupStatus;

        public LeaveGroupFullWorker(Activity activity, String groupJID, IRHMGroup groupHandler) {
            this.activityRef = new WeakReference<Activity>(activity);
            this.groupJID = groupJID;
            this.groupRef = new WeakReference<IRHMGroup>(groupHandler);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (activityRef != null && activityRef.get() != null && activityRef.get() instanceof ProgressAction) {
                ((ProgressAction) activityRef.get()).showProgress(activityRef.get());
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // requestGroupInfo returning true means the request failed. The worker then stops
                // with RequestInfoFailed and does not read local data, and the user is offered a
                // retry of the info request.
                boolean isError = NewGroupChatManager.getInstance().requestGroupInfo(groupJID, true);
                if (isError) {
                    groupStatus = GroupHandler.GroupStatus.RequestInfoFailed;
                    return true;
                } else {
                    group = GroupRepository.getInstance().getGroupByGroupJID(groupJID);
                    // A group missing from the repository skips all branches and reaches the final
                    // return true with groupStatus still null. In that case onPostExecute only
                    // dismisses progress.
                    if (group != null) {
                        listInvitation = new ArrayList<ContactData>();
                        List<GroupUser> groupUsers = GroupUserRepository.getInstance().getGroupUserByGroupID(group.getGroupID());
                        // Keeps one entry per JID and skips the active account's own JID, compared
                        // without case. For example, member rows for A, self, A and B yield A and
                        // B.
                        Set<String> listedJIDs = new HashSet<>();
                        for (GroupUser aGroupUser : groupUsers) {
                            if (aGroupUser.getUser() != null) {
                                User aListUser = UserRepository.getInstance().getUserByUserID(aGroupUser.getUser().getUserID());
                                if (aListUser != null && !listedJIDs.contains(aListUser.getUserJID()) &&
                                        !aListUser.getUserJID().equalsIgnoreCase(Cache.getActiveAccount().getJid())) {
                                    // The role is compared with "Owner" without regard to case.
                                    // Rows that were skipped above, such as the user's own row,
                                    // never affect isOwner.
                                    if (aGroupUser.getRole().equalsIgnoreCase("Owner")) {
                                        isOwner = false;
                                    }
                                    listInvitation.add(new ContactData(aListUser.getName(), aListUser.getUserJID(), "0",
                                            true, aListUser.getStatus(), aListUser.getImage(), "",
                                            XMPPClientConnection.getInstance().getUserIDfromJID(aListUser.getUserJID()), aListUser.getUserID()));
                                    listedJIDs.add(aListUser.getUserJID());
                                }
                            }
                        }
                        // Sorted with ChatThreadUtils.ThreadNameSorting before any branch, so
                        // showMemberOwnership receives the list in that order.
                        Collections.sort(listInvitation, new ChatThreadUtils.ThreadNameSorting());
                        // Worked cases: alone in the group gives an empty list, so the user leaves
                        // directly. Another member holding Owner sets isOwner false, so the user
                        // also leaves directly. Otherwise ShowGrantOwnership is chosen and no
                        // leave request is made in this run.
                        if (isOwner && listInvitation.size() > 0) {
                            groupStatus = GroupHandler.GroupStatus.ShowGrantOwnership;
                            return true;
                        } else {
                            // The null third argument is the position where
                            // LeaveGroupWithGrantWorker passes its target JID.
                            boolean isLeaveSuccess = ChatUtils.leaveGroup(activityRef.get(), group, null);
                            if (!isLeaveSuccess) {
                                groupStatus = GroupHandler.GroupStatus.LeaveGroupFailed;
                                return true;
                            } else {
                                groupStatus = GroupHandler.GroupStatus.LeaveGroupSuccess;
                                return true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                logger.error("Exception ", e);
                // An exception gives false, so onPostExecute dismisses progress and makes no
                // listener call.
                return false;
            }
            // Reached only when the group was not found locally. groupStatus is null at that
            // point.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (activityRef != null && activityRef.get() != null) {
                if (activityRef.get() instanceof ProgressAction) {
                    ((ProgressAction) activityRef.get()).dismissProgress();
                }
                if (result && groupStatus != null) {
                    if (groupRef != null && groupRef.get() != null) {

                        // Each status maps to exactly one IRHMGroup method. This worker calls them
                        // directly rather than going through ChatUtils.onGroupHandlerResponse as
                        // LeaveGroupWithGrantWorker does.
                        switch (groupStatus) {
                            case RequestInfoFailed:
                                groupRef.get().showRetryGroupInfo();
                                break;
                            case LeaveGroupFailed:
                                groupRef.get().showRetryLeaveGroup();
                                break;
                            case LeaveGroupSuccess:
                                groupRef.get().onLeaveGroupSuccess();
                                break;
                            case ShowGrantOwnership:
                                groupRef.get().showMemberOwnership(group, listInvitation);
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletes the selected chat rows. For each row it stops the work tracked under the packet ID,
     * cancels pending transfers, removes temp-upload records and local media files, and then
     * records and deletes the message rows. On the main thread the activity drops the rows and
     * leaves edit mode after a multiple selection.
     */
    public static class DeleteChatDevWorker extends AsyncTask<Void, Void, Boolean> {

        private final WeakReference<Activity> mActivityRef;
        private final List<ChattingData> listSelected;
        /**
         * True when the deletion came from multi-select edit mode. It makes onPostExecute call
         * onEditClicked whatever the result.
         */
        private final boolean isMultiple;
        private final String jid;

        public DeleteChatDevWorker(Activity activity, List<ChattingData> listSelected,
                                   boolean isMultiple, String jid) {
            this.mActivityRef = new WeakReference<Activity>(activity);
            this.listSelected = listSelected;
            this.isMultiple = isMultiple;
            this.jid = jid;
        }

        @Override
        protected void onPreExecute() {
            if (mActivityRef != null) {
                Activity activity = mActivityRef.get();
                if (activity != null && activity instanceof ProgressAction) {
                    ((ProgressAction) activity).showProgress(activity);
                }
            }
        }

        /**
         * Incoming transfers are cancelled by file name as download tasks, and outgoing ones by
         * packet ID as upload tasks. Exceptions are logged and swallowed so the rest of the
         * deletion loop continues.
         */
        private void removeUploadFile(boolean isIncoming, String filename, String packetID) {
            try {
                if (isIncoming) {
                    FileTransferManager.getInstance().removeDownloadTask(filename);
                } else {
                    FileTransferManager.getInstance().removeUploadTask(packetID);
                }
            } catch (Exception e) {
                logger.error("Exception ", e);
            }
        }

        /**
         * Deletes the temp-upload record stored under the message's packet ID. A null ID or a
         * missing record does nothing.
         */
        private void removeTempUpload(String id) {
            if (id != null) {
                TempUpload upload = TempUploadRepository.getInstance().getUploadFailedbyID(id);
                if (upload != null) {
                    TempUploadRepository.getInstance().delete(upload);
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (listSelected != null && listSelected.size() > 0) {
                    // Only rows with a packet ID are collected. A row without one still gets its
                    // file cleaned up but no database deletion.
                    List<String> packetIDs = new ArrayList<>();
                    for (ChattingData chattingData : listSelected) {
                        if (chattingData.getPacketID() != null) {
                            packetIDs.add(chattingData.getPacketID());
                            // The work tracked under this packet ID is stopped before its file or
                            // transfer is touched.
                            ThreadDetection.getInstance().stopThreadByID(chattingData.getPacketID());
                        }
                        // Each media case needs a non-null data object and path. It removes the
                        // temp upload, and cancels the transfer only when the progress status is
                        // FAILED or UPLOADING. Text-only bubbles fall to default and leave
                        // currentFile null.
                        if (chattingData.getBubbleType() != null) {
                            File currentFile = null;
                            // transfers in progress status 3 or 1 are cancelled as well
                            switch (chattingData.getBubbleType()) {
                                case ONLY_PHOTO:
                                case COMB_MESSAGE_PHOTO:
                                    if (chattingData.getPhoto() != null) {
                                        if (chattingData.getPhoto().getImagePath() != null) {
                                            currentFile = new File(chattingData.getPhoto().getImagePath());
                                            removeTempUpload(chattingData.getPacketID());
                                            if (chattingData.getPhoto().getImageProgressStatus() == FileSharingData.FAILED ||
                                                    chattingData.getPhoto().getImageProgressStatus() == FileSharingData.UPLOADING) {
                                                removeUploadFile(chattingData.isIncoming(), chattingData.getPhoto().getImageFilename(), chattingData.getPacketID());
                                            }
                                        }
                                    }
                                    break;
                                case ONLY_AUDIO:
                                case COMB_MESSAGE_AUDIO:
                                    if (chattingData.getAudio() != null) {
                                        if (chattingData.getAudio().getAudioPath() != null) {
                                            currentFile = new File(chattingData.getAudio().getAudioPath());
                                            // If the shared audio player is playing this exact
                                            // file, it is destroyed before the file is deleted
                                            // below. Playback of a different file is left running.
                                            boolean isPlaying = AudioManager.getInstance().isCurrentPlaying(chattingData.getAudio().getAudioPath());
                                            if (isPlaying) {
                                                AudioManager.getInstance().destroy();
                                            }
                                            removeTempUpload(chattingData.getPacketID());
                                            if (chattingData.getAudio().getImageProgressStatus() == FileSharingData.FAILED ||
                                                    chattingData.getAudio().getImageProgressStatus() == FileSharingData.UPLOADING) {
                                                removeUploadFile(chattingData.isIncoming(), chattingData.getAudio().getAudioName(), chattingData.getPacketID());
                                            }
                                        }
                                    }
                                    break;
                                case ONLY_VIDEO:
                                case COMB_MESSAGE_VIDEO:
                                    if (chattingData.getVideo() != null) {
                                        if (chattingData.getVideo().getVideoPath() != null) {
                                            currentFile = new File(chattingData.getVideo().getVideoPath());
                                            removeTempUpload(chattingData.getPacketID());
                                            if (chattingData.getVideo().getImageProgressStatus() == FileSharingData.FAILED ||
                                                    chattingData.getVideo().getImageProgressStatus() == FileSharingData.UPLOADING) {
                                                removeUploadFile(chattingData.isIncoming(), chattingData.getVideo().getVideoName(), chattingData.getPacketID());
                                            }
                                        }
                                    }
                                    break;
                                case ONLY_FILE_TRANSFER:
                                case COMB_MESSAGE_FILE_TRANSFER:
                                    if (chattingData.getDocumentData() != null) {
                                        if (chattingData.getDocumentData().getDocumentPath() != null) {
                                            currentFile = new File(chattingData.getDocumentData().getDocumentPath());
                                            removeTempUpload(chattingData.getPacketID());
                                            if (chattingData.getDocumentData().getImageProgressStatus() == FileSharingData.FAILED ||
                                                    chattingData.getDocumentData().getImageProgressStatus() == FileSharingData.UPLOADING) {
                                                removeUploadFile(chattingData.isIncoming(), chattingData.getDocumentData().getDocumentName(), chattingData.getPacketID());
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // The file is removed only when it exists. The return value of delete
                            // is not checked, so a file that cannot be removed does not change the
                            // result.
                            if (currentFile != null) {
                                if (currentFile.exists()) {
                                    currentFile.delete();
                                }
                            }
                        }
                    }
                    if (packetIDs.size() > 0) {
                        // The messages must be read before deleteMessageByPacketIDs runs, because
                        // the rows are gone after it. MessageDeletedManager receives them as they
                        // were before deletion.
                        List<Message> deletedMessages = MessageRepository.getInstance().getMessageByPacketIDs(packetIDs);
                        MessageDeletedManager.getInstance().addDeletedMessages(deletedMessages);
                        MessageRepository.getInstance().deleteMessageByPacketIDs(packetIDs);
                    }
                    // True whenever the list was non-empty, even if no row had a packet ID. A null
                    // or empty list gives false, so deleteRows is skipped.
                    return true;
                }
            } catch (Exception e) {
                LoggerUtils.getInstance().writeLogError(logger, e.getMessage(), e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (mActivityRef != null) {
                Activity activity = mActivityRef.get();
                if (activity != null) {
                    if (activity instanceof ProgressAction) {
                        ((ProgressAction) activity).dismissProgress();
                    }

                    if (activity instanceof ChattingFragmentActivity) {

                        ChattingFragmentActivity chatActivity = ((ChattingFragmentActivity) activity);

                        //perform deleted rows
                        if (result) {
                            // The activity receives the same list it passed in, so its adapter can
                            // match rows by identity or content.
                            chatActivity.deleteRows(listSelected);
                        }

                        // Runs regardless of result, so edit mode is left even when deletion
                        // failed.
                        if (isMultiple) {
                            chatActivity.onEditClicked();
                        }
                    }
                }
            }
        }

    }

    /**
     * Builds one chat bubble from a message and refreshes it from the stored row with the same
     * packet ID. The bubble is then passed to addBubble together with the original message.
     */
    public static class GetBubbleWorker extends AsyncTask<Void, Void, Boolean> {

        private final WeakReference<ChattingFragmentActivity> activityRef;
        private final Message message;
        private final ChatUtils.ChatViewType chatViewType;
        private final String jid;
        private ChattingData chatData;

        public GetBubbleWorker(ChattingFragmentActivity activity, Message message, ChatUtils.ChatViewType chatViewType, String jid) {
            activityRef = new WeakReference<ChattingFragmentActivity>(activity);
            this.message = message;
            this.chatViewType = chatViewType;
            this.jid = jid;
        }


        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                chatData = ChatUtils.getChattingData(message, jid, chatViewType);
                Message reupdateMessage = MessageRepository.getInstance().getMessageByPacketID(message.getPacketID());
                // When no stored row exists yet, the bubble built from the passed message is used
                // as is.
                if (reupdateMessage != null) {
                    chatData.update(reupdateMessage);
                }
                return true;
            } catch (Exception e) {
                logger.error("Exception ", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result && chatData != null) {
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().addBubble(chatData, message);
                }
            }
        }
    }

    /**
     * Builds an upload bubble from the temp-upload record stored under a packet ID. The caller's
     * percentage and error and sent flags are applied, and the bubble is passed to
     * addUploadBubble.
     */
    public static class GetBubbleFromTempUploadWorker extends AsyncTask<Void, Void, Boolean> {
        private final WeakReference<ChattingFragmentActivity> activityRef;
        private final String id;
        private final String jid;
        private final int percentage;
        private final boolean isError;
        private final boolean isSent;
        private ChattingData chatData;

        public GetBubbleFromTempUploadWorker(ChattingFragmentActivity activity, String packetID, String jid, int percentage, boolean isError, boolean isSent) {
            activityRef = new WeakReference<ChattingFragmentActivity>(activity);
            this.id = packetID;
            this.jid = jid;
            this.percentage = percentage;
            this.isError = isError;
            this.isSent = isSent;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                TempUpload upload = TempUploadRepository.getInstance().getUploadFailedbyID(id);
                if (upload != null) {
                    chatData = ChatUtils.getChatFromTempUpload(jid, upload, isError, isSent, percentage);
                    return true;
                }
            } catch (Exception e) {
                logger.error("Exception ", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (activityRef != null) {
                if (activityRef.get() != null) {
                    if (result && chatData != null) {
                        activityRef.get().addUploadBubble(chatData);
                    }
                    // removeCurrentUpload is called whenever the activity is alive, even if no
                    // bubble was built, so the activity's current-upload entry is cleared in both
                    // cases.
                    activityRef.get().removeCurrentUpload(id);
                }
            }
        }
    }

    /**
     * Loads the settings entries for a single or group chat along with the silent and blocked
     * flags. It then reports them through onUpdateView and onLoadSettingSuccess.
     */
    public static class LoadChatSettingDevWorker extends AsyncTask<Void, Void, Boolean> {
        private final String jid;
        private final WeakReference<IRHMChatSettings<ChatSettingData>> mSettingsRef;
        private final ChatUtils.ChatViewType chatViewType;
        /**
         * Handed to ChatSetting still wrapped, so the settings builder receives the weak reference
         * rather than the Context itself.
         */
        private final WeakReference<Context> contextRef;

        private List<ChatSettingData> list;
        private boolean isSilent;
        private boolean isBlock;

        public LoadChatSettingDevWorker(String jid, ChatUtils.ChatViewType chatViewType,
                                        IRHMChatSettings<ChatSettingData> mSettings, Context context) {
            this.jid = jid;
            this.chatViewType = chatViewType;
            this.mSettingsRef = new WeakReference<IRHMChatSettings<ChatSettingData>>(mSettings);
            this.contextRef = new WeakReference<Context>(context);

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                switch (chatViewType) {

                    case Single:
                        User user = UserRepository.getInstance().getUserByJID(jid);
                        if (user != null) {
                            // Only the blocked_Friend type marks the chat as blocked. Any other
                            // user type leaves isBlock false.
                            if (user.getType().equals(User.UserType.blocked_Friend)) {
                                isBlock = true;
                            }
                            isSilent = user.isSilent();
                            list = ChatSetting.getInstance().
                                    getChatFeatureList(contextRef, isSilent, isBlock);
                            return true;
                        }
                        break;

                    // Groups have no block state, so isBlock stays false and the group feature
                    // list receives only the silent flag.
                    case Group:
                        Group group = GroupRepository.getInstance().getGroupByGroupJID(jid);
                        if (group != null) {
                            isSilent = group.isSilent();
                            list = ChatSetting.getInstance().getChatGroupFeatureList(contextRef, isSilent);
                            return true;
                        }
                        break;
                    // Other view types, such as channels, give false and no callback.
                    default:
                        break;
                }

            } catch (Exception e) {
                logger.error("Exception", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result && mSettingsRef != null && mSettingsRef.get() != null) {
                // onUpdateView receives the list before onLoadSettingSuccess receives the block
                // flag.
                mSettingsRef.get().onUpdateView(list);
                mSettingsRef.get().onLoadSettingSuccess(isBlock);
            }
        }
    }

    /**
     * Toggles the silent flag of the user or group behind the JID and saves it. The new value is
     * reported through updateNotification.
     */
    public static class UpdateChatSettingNotificationWorker extends AsyncTask<Void, Void, Boolean> {
        private final String jid;
        private final WeakReference<IRHMChatSettings<ChatSettingData>> mSettingsRef;
        private final ChatUtils.ChatViewType chatViewType;
        private boolean isSilent;

        public UpdateChatSettingNotificationWorker(String jid, ChatUtils.ChatViewType chatViewType,
                                                   IRHMChatSettings<ChatSettingData> mSettings) {
            this.jid = jid;
            this.chatViewType = chatViewType;
            this.mSettingsRef = new WeakReference<IRHMChatSettings<ChatSettingData>>(mSettings);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                switch (chatViewType) {
                    case Single:
                        User user = UserRepository.getInstance().getUserByJID(jid);
                        if (user != null) {
                            // Worked case: a user stored as not silent becomes silent, the change
                            // is saved, and true is reported. Calling again flips it back to
                            // false.
                            isSilent = !user.isSilent();
                            user.setSilent(isSilent);
                            UserRepository.getInstance().update(user);
                            return true;
                        }
                        break;
                    case Group:
                        Group group = GroupRepository.getInstance().getGroupByGroupJID(jid);
                        if (group != null) {
                            isSilent = !group.isSilent();
                            group.setSilent(isSilent);
                            GroupRepository.getInstance().update(group);
                            return true;
                        }
                        break;
                    default:
                        break;
                }

            } catch (Exception e) {
                logger.error("Exception", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result && mSettingsRef != null && mSettingsRef.get() != null) {
                mSettingsRef.get().updateNotification(isSilent);
            }
        }
    }

    /**
     * Loads earlier messages. It reads the total count for the chat, grows the requested count by
     * paging, fetches that cumulative page and converts it to bubbles. Everything goes to
     * reloadGetDataTask.
     */
    public static class GetDataDevTask extends AsyncTask<Void, Void, Boolean> {

        private final WeakReference<Activity> mActivity;
        private ChatUtils.ChatViewType chatType;
        private int id;
        private String senderJID, tempJID;
        /**
         * currentSize starts as the number of messages already shown, widened from the
         * constructor's int. allSize is the stored total, and previousSize keeps the starting
         * count for the activity.
         */
        private long currentSize = 0, allSize = 0;
        private long previousSize = 0;
        private int count = 0;
        private List<Message> message;
        private List<ChattingData> chat;
        /**
         * Opaque to this task. It is passed through unchanged to reloadGetDataTask.
         */
        private int type = 0;
        private String jid;

        public GetDataDevTask(Activity activity, ChatUtils.ChatViewType chatType,
                              int currentSize, int type, String jid) {
            this.mActivity = new WeakReference<Activity>(activity);
            this.chatType = chatType;
            this.currentSize = currentSize;
            this.type = type;
            this.jid = jid;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                message = new ArrayList<Message>();
                chat = new ArrayList<ChattingData>();
                previousSize = currentSize;

                User msgUser;
                Group group;
                Channel channel;
                // Each lookup assumes the user, group or channel exists; a missing one throws
                // inside the try and gives false. Broadcast leaves allSize at 0, so nothing is
                // loaded.
                switch (chatType) {
                    case System:
                    case Single:
                        msgUser = UserRepository.getInstance().getUserByJID(jid);
                        allSize = MessageRepository.getInstance().getMessageSingleChatSize(msgUser.getUserID());
                        id = msgUser.getUserID();
                        tempJID = msgUser.getUserJID();

                        break;
                    case Group:
                        group = GroupRepository.getInstance().getGroupByGroupJID(jid);
                        allSize = MessageRepository.getInstance().getMessageGroupChatSize(group.getGroupID());
                        id = group.getGroupID();
                        tempJID = group.getGroupJID();
                        break;
                    case Channel_NonSubscriber:
                    case Channel_Subscriber:
                        channel = ChannelsRepository.getInstance().getChannelsByChannelKey(XMPPClientConnection.getInstance().getJIDofChannelKey(jid));
                        allSize = MessageRepository.getInstance().getMessageChannelChatSize(channel.getChannelId());
                        id = channel.getChannelId();
                        tempJID = channel.getChannelKey();
                        break;
                    case Broadcast:
                        break;
                }

                // Worked cases with allSize 100: currentSize 20 becomes 60. currentSize 60 or 80
                // becomes 100, because 100 and 120 are not below 100. currentSize 100 returns
                // false and the activity is not called.
                if (currentSize < allSize) {
                    if (currentSize + paging < allSize) {
                        currentSize += paging;
                    } else {
                        currentSize = allSize;
                    }

                    switch (chatType) {
                        case System:
                        case Single:
                            message = MessageRepository.getInstance().getMessageSingleChatByPage(id, currentSize);
                            break;
                        case Group:
                            message = MessageRepository.getInstance().getMessageGroupChatByPage(id, currentSize);
                            break;
                        case Channel_NonSubscriber:
                            message = MessageRepository.getInstance().getMessageChannelByPage(id, currentSize);
                            break;
                        case Channel_Subscriber:
                            message = MessageRepository.getInstance().getMessageChannelByPage(id, currentSize);
                            break;
                        case Broadcast:
                            break;
                    }
                    // All messages up to currentSize are converted again. count is the converted
                    // list's size and can differ from currentSize if conversion drops or merges
                    // messages.
                    chat = ChatUtils.getChatListingFromMessage(message, jid, chatType);
                    if (chat != null) {
                        count = chat.size();
                    }
                    return true;
                }
            } catch (Exception e) {
                LoggerUtils.getInstance().writeLogError(logger, "Null Pointer", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (mActivity != null) {
                Activity activity = mActivity.get();
                if (result && activity != null && activity instanceof ChattingFragmentActivity) {
                    ((ChattingFragmentActivity) activity).reloadGetDataTask(currentSize, allSize, count, previousSize, chat, type);
                }
            }
        }
    }

    /**
     * Restores bubbles for uploads that failed to reach this receiver. Each bubble goes out
     * through publishProgress, so the activity adds them one at a time on the main thread while
     * the loop continues.
     */
    public static class AddUploadFailedDev extends AsyncTask<Void, ChattingData, Boolean> {
        private final WeakReference<Activity> mActivity;
        private String jid;
        private final ChatUtils.ChatViewType chatViewType;

        public AddUploadFailedDev(Activity activity, String jid, ChatUtils.ChatViewType chatViewType) {
            this.mActivity = new WeakReference<Activity>(activity);
            this.jid = jid;
            this.chatViewType = chatViewType;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (chatViewType != null && chatViewType.equals(ChatUtils.ChatViewType.Single)) {
                    // For single chats the temp uploads are stored under the user ID derived from
                    // the JID, so jid is replaced before the query. The converted value is also
                    // what getChatFromTempUpload receives. Other chat types use the JID unchanged.
                    jid = XMPPClientConnection.getInstance().getUserIDfromJID(jid);
                }
                List<TempUpload> listUpload = TempUploadRepository.getInstance().getUploadFailedbyreceiver(jid);
                if (listUpload != null && listUpload.size() > 0) {
                    for (TempUpload anUpload : listUpload) {
                        // Bubbles are built as not errored, not sent and at 0 percent. A null from
                        // the builder is skipped.
                        ChattingData bubbleTemp = ChatUtils.getChatFromTempUpload(jid, anUpload, false, false, 0);
                        if (bubbleTemp != null) {
                            publishProgress(bubbleTemp);
                        }
                    }
                }
            } catch (Exception e) {
                LoggerUtils.getInstance().writeLogError(logger, "Null Pointer when adding upload temp", e);
            }
            // The result is always false and no onPostExecute reads it. All output reaches the
            // activity through onProgressUpdate.
            return false;
        }


        @Override
        protected void onProgressUpdate(ChattingData... values) {
            super.onProgressUpdate(values);
            if (values != null && values.length > 0) {
                for (ChattingData aBubble : values) {
                    if (mActivity != null) {
                        Activity activity = mActivity.get();
                        if (activity != null && activity instanceof ChattingFragmentActivity) {
                            ((ChattingFragmentActivity) activity).addChatItem(aBubble);
                        }
                    }
                }
            }

        }
    }
    /**
     * First load of a chat. It publishes the title, reads the first firstPaging messages, converts
     * them to bubbles, and sets currentSize and allSize, which decide whether load-earlier is
     * shown.
     */
    public static class LoadChatDataDevWorker extends AsyncTask<Void, String, Boolean> {

        private final WeakReference<Activity> mActivity;
        private ChatUtils.ChatViewType chatType;
        private String senderJID, tempJID;
        private List<Message> message;
        private List<ChattingData> msg;
        private long currentSize, allSize;
        private String jid;
        private Group group;
        private Channel channel;

        public LoadChatDataDevWorker(Activity activity, ChatUtils.ChatViewType chatType, String jid) {
            this.mActivity = new WeakReference<Activity>(activity);
            this.jid = jid;
            this.chatType = chatType;
        }

        /**
         * Runs on the main thread for each publishProgress call. The title is updated only when
         * the activity implements IActionBar, and null or empty names are ignored.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            if (mActivity != null && mActivity.get() != null) {
                if (mActivity.get() instanceof IActionBar) {
                    IActionBar activity = (IActionBar) mActivity.get();
                    if (values != null) {
                        for (String aValue : values) {
                            if (aValue != null && aValue.length() > 0) {
                                activity.updateTitle(aValue);
                            }
                        }
                    }
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                message = new ArrayList<Message>();
                User msgUser;
                switch (chatType) {
                    case System:
                    case Single:
                        msgUser = UserRepository.getInstance().getUserByJID(jid);
                        // The name is published before the messages are read, so the title can
                        // change while the page is still loading.
                        publishProgress(msgUser.getName());
                        message = MessageRepository.getInstance().getMessageSingleChatByPage(msgUser.getUserID(), firstPaging);
                        tempJID = msgUser.getUserJID();
                        break;
                    case Group:
                        group = GroupRepository.getInstance().getGroupByGroupJID(jid);
                        publishProgress(group.getGroupName());
                        message = MessageRepository.getInstance().getMessageGroupChatByPage(group.getGroupID(), firstPaging);
                        tempJID = group.getGroupJID();
                        break;
                    case Channel_NonSubscriber:
                    case Channel_Subscriber:
                        channel = ChannelsRepository.getInstance().getChannelsByChannelKey(jid);
                        publishProgress(channel.getName());
                        message = MessageRepository.getInstance().getMessageChannelByPage(channel.getChannelId(), firstPaging);
                        tempJID = channel.getChannelKey();
                        break;
                    case Broadcast:
                        break;
                }

                // For Broadcast the message list stays empty, so the conversion runs on an empty
                // list.
                msg = ChatUtils.getChatListingFromMessage(message, jid, chatType);

                if (msg != null) {
                    currentSize = msg.size();
                }
                // Worked cases: 12 rows give allSize 12, nothing earlier. 20 rows give allSize 21,
                // one above what is shown. The real total is read later by GetDataDevTask.
                if (currentSize < firstPaging) {
                    allSize = currentSize;
                } else {
                    allSize = currentSize + 1;
                }
                // Any exception, for example a missing user, group or channel, skips this and
                // returns false.
                return true;
            } catch (Exception e) {
                LoggerUtils.getInstance().writeLogError(logger, "Exception in loading messages", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mActivity != null) {
                Activity activity = mActivity.get();
                if (activity != null && activity instanceof ChattingFragmentActivity) {
                    ChattingFragmentActivity devActivity = ((ChattingFragmentActivity) activity);
                    if (result) {

                        devActivity.loadView(msg);

                        // Group chats call neither populateLoadEarlier nor loadBlock.
                        // Non-subscriber channels also receive loadBlock with the channel found in
                        // doInBackground.
                        switch (chatType) {
                            case Single:
                            case System:
                            case Broadcast:
                            default:
                                devActivity.populateLoadEarlier(currentSize, allSize);
                                break;
                            case Group:
                                break;
                            case Channel_NonSubscriber:
                                devActivity.populateLoadEarlier(currentSize, allSize);
                                devActivity.loadBlock(channel);
                                break;
                            case Channel_Subscriber:
                                devActivity.populateLoadEarlier(currentSize, allSize);
                                break;
                        }
                    } else {
                        // On failure loadView is not called and the load-earlier control is
                        // hidden.
                        devActivity.hideLoadEarlier();
                    }
                }
            }
        }
    }

    /**
     * Writes the given last messages to ChatCache under the JID off the main thread. There is no
     * main-thread step.
     */
    public static class SaveChatToCache extends AsyncTask<Void, Void, Boolean> {
        private final WeakReference<ChattingFragmentActivity> activityRef;
        private final String jid;
        private final List<ChatMessage> lastMessages;

        public SaveChatToCache(ChattingFragmentActivity activity, String jid, List<ChatMessage> lastMessages) {
            activityRef = new WeakReference<ChattingFragmentActivity>(activity);
            this.jid = jid;
            this.lastMessages = lastMessages;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                ChatCache.getInstance().saveChat(jid, lastMessages);
            } catch (Exception e) {
                logger.error("Exception ", e);
            }
            return null;
        }
    }

    /**
     * Invites the contacts held in GroupInfo who are not yet participants to the group. It sends
     * one request and then empties GroupInfo.
     */
    public static class InviteGroup extends AsyncTask<Void, Void, Boolean> {
        private final WeakReference<Activity> mActivity;
        private String jid;

        public InviteGroup(Activity activity, String jid) {
            this.mActivity = new WeakReference<Activity>(activity);
            this.jid = jid;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                List<GroupData> listGroup = GroupInfo.getInstance().getGroupContact();
                if (listGroup != null && listGroup.size() > 0) {
                    String invite = "";
                    // Builds a semicolon-terminated list. For example, non-participants a@x and
                    // b@x give "a@x;b@x;". Participants are skipped, and if every contact is a
                    // participant an empty string is still sent.
                    for(GroupData aGroupData : GroupInfo.getInstance().getGroupContact()) {
                        if (!aGroupData.isParticipant()) {
                            invite += aGroupData.getContact().getJid() + ";";
                        }
                    }
                    NewGroupChatManager.getInstance().requestInviteMember(jid, invite, false);
                    // Cleared only after the request call returns without throwing. An exception
                    // leaves GroupInfo intact and gives false.
                    GroupInfo.getInstance().removeAll();
                    return true;
                }
            } catch (Exception e) {
                LoggerUtils.getInstance().writeLogError(logger, "Exception invite group in chat", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result && mActivity != null) {
                Activity activity = mActivity.get();
                // The tips dialog appears only on success, and not on an activity that is already
                // finishing.
                if (activity != null && !activity.isFinishing()) {
                    ErrorMessage errorMessage = new ErrorMessage(activity, activity.
                            getString(R.string.information_title), activity.
                            getString(R.string.tips_group_create), true);
                    errorMessage.show();
                }
            }

        }
    }

    /**
     * Sets the chat wallpaper like UpdateChatWallpaperWorker, but scales the image to the screen
     * size passed in and reuses it from BitmapCache under a key of path plus orientation. The key
     * is also given to the activity.
     */
    public static class SetWallpaper extends AsyncTask<Void, Void, Boolean> {
        private final WeakReference<ImageView> imageViewReference;
        private final WeakReference<ChattingFragmentActivity> mActivity;
        private Drawable drawable;
        private PersonalSetting personalSetting;
        private RectF drawableRect;
        private RectF viewRect;
        private Matrix m;
        private String imageKey;
        private String orientation;
        private int screenHeight;
        private int screenWidth;

        public SetWallpaper(ChattingFragmentActivity activity, ImageView imageView, int screenHeight, int screenWidth,
                            PersonalSetting personalSetting) {
            this.mActivity = new WeakReference<ChattingFragmentActivity>(activity);
            imageViewReference = new WeakReference<ImageView>(imageView);
            this.screenHeight = screenHeight;
            this.screenWidth = screenWidth;
            this.personalSetting = personalSetting;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mActivity != null && mActivity.get() != null) {
                // The orientation is read from the activity's current configuration. If the
                // activity has been collected, "_Portrait" is used.
                switch (mActivity.get().getResources().getConfiguration().orientation) {
                    case Configuration.ORIENTATION_PORTRAIT:
                        orientation = "_Portrait";
                        break;
                    default:
                        orientation = "_Landscape";
                        break;
                }
            } else {
                orientation = "_Portrait";
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                LoggerUtils.getInstance().writeLogDebug(logger, "SetWallpaper : setup wallpaper");
                if (personalSetting.getWallpaper() != null) {
                    // For example, a wallpaper at "/w.jpg" in portrait gives the key
                    // "/w.jpg_Portrait". Each orientation is cached separately, scaled to the
                    // dimensions given for it.
                    imageKey = personalSetting.getWallpaper() + orientation;
                    if (mActivity != null && mActivity.get() != null) {
                        // The activity receives the key before any bitmap is loaded, and even if
                        // loading then fails.
                        mActivity.get().setBackgroundKey(imageKey);
                    }

                    // On a cache miss the bitmap is loaded to fill the screen size, stored, and
                    // read back through the cache. A hit skips loading.
                    if (BitmapCache.getInstance().getBitmapFromMemCache(imageKey) == null) {
                        BitmapCache.getInstance().addBitmapToMemoryCache(imageKey,
                                BitmapLoader.loadBitmapPathScaledFillEfficient(personalSetting.getWallpaper(), screenWidth, screenHeight));
                        drawable = new BitmapDrawable(BitmapCache.getInstance().getBitmapFromMemCache(imageKey));
                    } else {
                        drawable = new BitmapDrawable(BitmapCache.getInstance().getBitmapFromMemCache(imageKey));
                    }
                    return true;
                }
            } catch (NullPointerException e) {
                LoggerUtils.getInstance().writeLogError(logger, "Null Pointer Wallpaper", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Both the activity and the view must be alive. The white fallback colour comes from
            // the activity's resources.
            if (imageViewReference != null && mActivity != null) {
                ImageView imageView = imageViewReference.get();
                ChattingFragmentActivity activity = mActivity.get();
                if (activity != null && imageView != null) {
                    if (result) {
                        if (drawable != null) {
                            m = imageView.getImageMatrix();
                            drawableRect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                            viewRect = new RectF(0, 0, imageView.getWidth(), imageView.getHeight());
                            m.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.CENTER);
                            imageView.setImageMatrix(m);
                            imageView.setBackgroundDrawable(null);
                            imageView.setBackgroundDrawable(drawable);
                        } else {
                            imageView.setBackgroundColor(activity.getResources().getColor(R.color.white));
                        }
                    } else {
                        imageView.setBackgroundColor(activity.getResources().getColor(R.color.white));
                    }
                }
            }
        }
    }

    /**
     * Delays the paused chat state. Each repost pushes the runnable back, so ChatState.paused is
     * sent for the JID only after DELAY_CHAT_STATE ms without a repost. Created with the
     * no-argument Handler constructor, it posts to the Looper of the thread that constructs it.
     */
    public static class ChatStateHandler extends Handler {
        private final WeakReference<IRHMChatTypeState> mTypeRef;
        private final String jid;
        /**
         * Sends the paused state even if the UI listener has been collected. Only the typing
         * indicator update depends on the listener.
         */
        private Runnable mRunnable = new Runnable() {
            @Override
            public void run() {

                ChatManager.getInstance().sendMessageChatState(jid, ChatState.paused);
                if (mTypeRef != null) {
                    IRHMChatTypeState mChat = mTypeRef.get();
                    if (mChat != null) {
                        mChat.updateTypingState(false);
                    }
                }

            }
        };

        public ChatStateHandler(IRHMChatTypeState mType, String jid) {
            mTypeRef = new WeakReference<IRHMChatTypeState>(mType);
            this.jid = jid;
        }

        public void repost() {
            if (mTypeRef != null) {
                // Each call drops any run queued earlier and queues one run DELAY_CHAT_STATE ms
                // later.
                removeCallbacks(mRunnable);
                postDelayed(mRunnable, DELAY_CHAT_STATE);
            }
        }

        /**
         * Removes the pending runnable so no paused state is sent after detaching.
         */
        public void detach() {
            removeCallbacks(mRunnable);
            removeCallbacksAndMessages(mRunnable);
        }
    }

    /**
     * Builds the comma-separated, de-duplicated member names of the group whose JID is given. The
     * text is written into a TextView, which is made visible.
     */
    public static class UpdateMemberWorker extends AsyncTask<Void, Void, Boolean> {

        private final WeakReference<TextView> customStateReference;
        private String state = "";
        private String jid;

        public UpdateMemberWorker(TextView customState,String jid) {
            customStateReference = new WeakReference<TextView>(customState);
            this.jid = jid;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                LoggerUtils.getInstance().writeLogDebug(logger, "GetMember : Get member group");
                // The JID is used directly as the group JID here, without the getJIDRoom
                // conversion used by UpdateGroupMemberWorker.
                Group group = GroupRepository.getInstance().getGroupByGroupJID(jid);
                List<GroupUser> groupUsers = GroupUserRepository.getInstance().getGroupUserByGroupID(group.getGroupID());
                state = "";
                Set<Integer> removeDuplicate = new HashSet<>();
                Iterator<GroupUser> it = groupUsers.iterator();
                while (it.hasNext()) {
                    GroupUser aGroupUser = it.next();
                    if (removeDuplicate.contains(aGroupUser.getUser().getUserID())) {
                        it.remove();
                    } else {
                        removeDuplicate.add(aGroupUser.getUser().getUserID());
                    }
                }
                // Joined as in UpdateGroupMemberWorker: "A,B,C" with no spaces. A null user
                // anywhere aborts the whole list and gives false.
                for (int i = 0; i < groupUsers.size(); i++) {
                    User user = UserRepository.getInstance().getUserByUserID(groupUsers.get(i).getUser().getUserID());
                    state += user.getName();
                    if (i < groupUsers.size() - 1) {
                        state += ",";
                    }
                }
                return true;
            } catch (NullPointerException e) {
                LoggerUtils.getInstance().writeLogError(logger, "Null pointer in getting group user", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On failure the TextView keeps its previous text and visibility.
            if (result && customStateReference != null) {
                TextView text = customStateReference.get();
                if (text != null) {
                    text.setText(state);
                    text.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Shows text in a TextView, with emoticon codes turned into spans when conversion finds any,
     * or as plain text otherwise.
     */
    public static class UpdateTitleWorker extends AsyncTask<Void, Void, Boolean> {
        private final WeakReference<TextView> titleRef;
        private final String text;
        private EmoticonUIData emoticon;

        public UpdateTitleWorker(TextView title, String text) {
            this.titleRef = new WeakReference<TextView>(title);
            this.text = text;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                emoticon = EmoticonUtils.convertEmoticon(text);
                // Success requires a non-null spannable and a positive emoticon length. Anything
                // else, including an exception, leaves the raw text to be shown.
                if (emoticon != null && emoticon.getEmoticon() != null && emoticon.getEmoLength() > 0) {
                    return true;
                }
            } catch (Exception e) {
                LoggerUtils.getInstance().writeLogError(logger, "Exception ", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            updateText(result);
        }

        private void updateText(boolean result) {
            if (titleRef != null && titleRef.get() != null) {
                TextView title = titleRef.get();
                if (result) {
                    title.setText(emoticon.getEmoticon(), TextView.BufferType.SPANNABLE);
                } else {
                    title.setText(text);
                }

                // For an EditText the cursor is moved to the end of the new text, for example to 5
                // after a five-character title.
                if (title instanceof EditText) {
                    ((EditText) title).setSelection(title.getText().length());
                }
            }
        }
    }

    /**
     * Resolves a display title for the chat from its user, group or channel record. Emoticons are
     * converted only when the name contains ':'.
     */
    public static class UpdateTitleFromJIDWorker extends AsyncTask<Void, Void, Boolean> {
        private final WeakReference<TextView> titleRef;
        private final String jid;
        private final ChatUtils.ChatViewType chatViewType;
        private EmoticonUIData emoticon;
        private String resultTitle;

        public UpdateTitleFromJIDWorker(TextView title, String jid, ChatUtils.ChatViewType chatViewType) {
            this.titleRef = new WeakReference<TextView>(title);
            this.jid = jid;
            this.chatViewType = chatViewType;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (chatViewType != null && jid != null) {
                    User user;
                    Group group;
                    Channel channel;
                    // System, Single, Single_Block and Broadcast chats are all looked up as users
                    // by JID. Channels go through getJIDofChannelKey first.
                    switch (chatViewType) {
                        case System:
                        case Single:
                        case Single_Block:
                        case Broadcast:

                            user = UserRepository.getInstance().getUserByJID(jid);
                            if (user != null) {
                                resultTitle = user.getName();
                            }

                            break;
                        case Group:
                            group = GroupRepository.getInstance().getGroupByGroupJID(jid);
                            if (group != null) {
                                resultTitle = group.getGroupName();
                            }
                            break;
                        case Channel_NonSubscriber:
                        case Channel_Subscriber:
                            channel = ChannelsRepository.getInstance().getChannelsByChannelKey(XMPPClientConnection.getInstance().getJIDofChannelKey(jid));
                            if (channel != null) {
                                resultTitle = channel.getName();
                            }
                            break;
                        default:
                            break;
                    }
                    // A missing or empty name gives false, so the title is left unchanged.
                    if (resultTitle != null && resultTitle.length() > 0) {
                        if (resultTitle.contains(":")) {
                            emoticon = EmoticonUtils.convertEmoticon(resultTitle);
                        }
                        return true;
                    }
                }
            } catch (Exception e) {
                logger.error("Exception ", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result && titleRef != null && titleRef.get() != null) {
                final TextView title = titleRef.get();
                // The text is set through title.post, so it is applied on a later pass of the main
                // message loop rather than inside onPostExecute.
                title.post(new Runnable() {
                    @Override
                    public void run() {
                        // If the name contained ':' but conversion produced no spannable, the
                        // plain name is used.
                        if (emoticon != null && emoticon.getEmoticon() != null) {
                            title.setText(emoticon.getEmoticon(), TextView.BufferType.SPANNABLE);
                        } else {
                            title.setText(resultTitle);
                        }

                    }
                });
            }
        }
    }


    /**
     * Uploads the debug log and shows the outcome in a dialog. A status of "0" shows a local
     * success message. Any other status shows the server's title and body tags, and anything
     * missing falls back to a generic failure message.
     */
    public static class SendDebugWorker extends AsyncTask<Void, Void, Boolean> {

        private final WeakReference<Activity> activityRef;
        private String errorTitle;
        private String errorMessage;

        public SendDebugWorker(Activity activity) {
            this.activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        protected void onPreExecute() {
            if (activityRef != null && activityRef.get() != null && activityRef.get() instanceof ProgressAction) {
                ((ProgressAction) activityRef.get()).showProgress(activityRef.get());
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                //send all the log to the server
                String feed = GetServerResponse.sendDebugLog(activityRef.get());
                if (feed != null && !feed.equalsIgnoreCase("")) {
                    String status = Tag.getValueTag(feed, "status");
                    if (status != null) {
                        // Worked cases: status "0" sets the information title and success text.
                        // Status "1" with title and body tags shows those tags. Status "1" without
                        // them leaves the fields null, so the generic failure text appears.
                        if (status.equalsIgnoreCase("0")) {
                            //success
                            errorTitle = activityRef.get().getString(R.string.alert_dialog_information);
                            errorMessage = activityRef.get().getString(R.string.alert_dialog_debug_success_content);
                            return true;
                        } else {
                            //fail
                            errorTitle = Tag.getValueTag(feed, "title");
                            errorMessage = Tag.getValueTag(feed, "body");
                        }
                    }
                }
            } catch (Exception e) {
                logger.error("Exception in sending debug log", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (activityRef != null && activityRef.get() != null) {
                if (activityRef.get() instanceof ProgressAction) {
                    ((ProgressAction) activityRef.get()).dismissProgress();
                }
                // The result is not consulted. Success is shown through the same dialog because
                // errorTitle and errorMessage are filled in that case too.
                if (errorTitle != null && errorMessage != null) {
                    ResponseErrorUtils.showGlobalError(activityRef.get(), errorTitle, errorMessage);
                } else {
                    ResponseErrorUtils.showGlobalError(activityRef.get(),
                            activityRef.get().getString(R.string.alert_dialog_information), activityRef.get().getString(R.string.alert_dialog_debug_failed_content));
                }
            }
        }
    }


    /**
     * Reads the stored message for a packet ID and passes it to updateMessageReceivedBeta on the
     * chat activity.
     */
    public static class MessageUpdateTask extends AsyncTask<Void, Void, Boolean> {
        private final WeakReference<Activity> activityref;
        private final String packetID;
        private Message message;

        public MessageUpdateTask(Activity activity, String packetID) {
            this.activityref = new WeakReference<Activity>(activity);
            this.packetID = packetID;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // A null packet ID or a missing row gives false, so the activity is not called.
                if (packetID != null) {
                    message = MessageRepository.getInstance().getMessageByPacketID(packetID);
                    if (message != null) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } catch (Exception e) {
                logger.error("Exception ", e);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                if (activityref != null && activityref.get() != null) {
                    Activity activity = activityref.get();
                    if (activity instanceof ChattingFragmentActivity) {
                        ((ChattingFragmentActivity) activity).updateMessageReceivedBeta(message);
                    }
                }
            }
        }
    }

    /**
     * Restores the draft text cached for the JID into the chat form. When the draft contains ':',
     * it is restored as a spannable with emoji.
     */
    public static class UpdateCurrentChat extends AsyncTask<Void, Void, Boolean> {

        private final String jid;
        private final WeakReference<RHMChatForm> chatFormReference;
        private String currentChat;
        private Spannable currentChatEmo;

        public UpdateCurrentChat(String jid, RHMChatForm chatForm) {
            this.jid = jid;
            this.chatFormReference = new WeakReference<RHMChatForm>(chatForm);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                currentChat = CurrentChatCache.getInstance().readCache(jid);
                // When StringHelper.isNull accepts the cached value, nothing is restored and the
                // form keeps its current content.
                if (StringHelper.isNull(currentChat)) {
                    return false;
                }
                if (currentChat.contains(":")) {
                    currentChatEmo = EmoticonUtils.addEmoji(currentChat);
                }
                return true;
            } catch (Exception e) {
                logger.error("Exception ", e);
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                if (chatFormReference != null && chatFormReference.get() != null) {
                    // The spannable is preferred. The plain string is used when no emoji
                    // conversion ran, and the form receives the JID alongside the text.
                    if (currentChatEmo != null) {
                        chatFormReference.get().updateCurrentChat(jid, currentChatEmo);
                    } else if (currentChat != null) {
                        chatFormReference.get().updateCurrentChat(jid, currentChat);
                    }
                }
            }
        }
    }
}
