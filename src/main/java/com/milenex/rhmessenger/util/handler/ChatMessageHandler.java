/*
 * A single shared instance runs background work for a chat screen along two paths. Read-marking
 * and shared-image loading are queued as runnables on a private pool of three threads. Invites,
 * wallpaper, deletion, loading and upload-failure work instead hop onto the activity's UI thread
 * and start ChattingTask workers there through AsynctaskUtils.executeAsyncTaskParallel. Each
 * public method returns at once, and drops the request without notice when its required arguments
 * are null. The pool is the only state that the queued tasks share; each task carries just a jid
 * and a chat view type.
 */
package com.milenex.rhmessenger.util.handler;

import android.app.Activity;
import android.widget.ImageView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.message.MessageReadManager;
import com.milenex.inphochat.data.ChannelsRepository;
import com.milenex.inphochat.data.GroupRepository;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.modeldata.PersonalSetting;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.BadgeUtils;
import com.milenex.inphochat.utils.ImageViewerUtils;
import com.milenex.rhmessenger.model.ChattingData;
import com.milenex.rhmessenger.task.ChattingTask;
import com.milenex.rhmessenger.util.ChatUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChatMessageHandler {

    /**
     * Created eagerly during class initialisation, so every caller of getInstance gets this same
     * object and the pool behind it.
     */
    private static final ChatMessageHandler instance = new ChatMessageHandler();

    private static final Logger logger = LoggerFactory.getLogger(ChatMessageHandler.class);


    /**
     * At most three queued tasks run at the same time; later submissions wait in the pool's queue
     * until a thread is free.
     */
    private final ExecutorService executorService = Executors.newFixedThreadPool(3);

    private ChatMessageHandler() {

    }

    public static ChatMessageHandler getInstance() {
        return instance;
    }

    /**
     * Returns as soon as the task is queued; the unread lookup, the database update and the badge
     * refresh all happen later on a pool thread.
     */
    public void updateMessageRead(final String jid, ChatUtils.ChatViewType chatViewType) {
        UpdateMessageReadTask updateMessageReadTask = new UpdateMessageReadTask(jid, chatViewType);
        executorService.submit(updateMessageReadTask);
    }

    private static final class UpdateMessageReadTask extends ChatTaskMandatory {

        public UpdateMessageReadTask(String jid, ChatUtils.ChatViewType chatViewType) {
            super(jid, chatViewType);
        }

        @Override
        public void run() {
            // A null jid or view type turns the task into a no-op, with no log entry.
            if (jid != null && chatViewType != null) {
                try {
                    List<Message> messageList = null;
                    // The view type decides how the jid is resolved. Group looks it up as a group
                    // JID, both channel types as a channel key, and every other type, such as
                    // Single, as a user JID.
                    switch (chatViewType) {
                        case Group:
                            Group group = GroupRepository.getInstance().getGroupByGroupJID(jid);
                            if (group != null) {
                                messageList = MessageRepository.getInstance().getUnreadMessageByGroup(group);
                                // The unread list goes to MessageReadManager before the local rows
                                // are flagged read below, so the manager receives the messages
                                // while they are still unread.
                                MessageReadManager.getInstance().add(group, messageList);
                            }
                            break;
                        case Channel_NonSubscriber:
                        case Channel_Subscriber:
                            Channel channel = ChannelsRepository.getInstance().getChannelsByChannelKey(jid);
                            if (channel != null) {
                                messageList = MessageRepository.getInstance().getUnreadMessageByChannel(channel);
                                MessageReadManager.getInstance().add(channel, messageList);
                            }
                            break;
                        default:
                            User user = UserRepository.getInstance().getUserByJID(jid);
                            if (user != null) {
                                messageList = MessageRepository.getInstance().getUnreadMessageByUser(user);
                                MessageReadManager.getInstance().add(user, messageList);
                            }
                            break;
                    }
                    // Rows are only updated when something was unread. The packet IDs come from
                    // MessageReadManager, and an empty or null ID list skips the database write.
                    if (messageList != null && !messageList.isEmpty()) {
                        List<String> list = MessageReadManager.getInstance().getPacketIDs(messageList);
                        if (list != null && !list.isEmpty()) {
                            MessageRepository.getInstance().updateMessageToRead(list);
                        }
                    }
                    // The badge is refreshed even when the entity was not found or nothing was
                    // unread.
                    BadgeUtils.getBadge();
                } catch (Exception e) {
                    logger.error("Exception in updating messages to read ", e);
                }
            }
        }
    }

    /**
     * The parameters come as (chatViewType, jid), the reverse of the task constructor's order.
     */
    public void updateShareImage(final ChatUtils.ChatViewType chatViewType, final String jid) {
        UpdateSharedImage updateSharedImage = new UpdateSharedImage(jid, chatViewType);
        executorService.submit(updateSharedImage);
    }

    private static final class UpdateSharedImage extends ChatTaskMandatory {

        public UpdateSharedImage(String jid, ChatUtils.ChatViewType chatViewType) {
            super(jid, chatViewType);
        }

        @Override
        public void run() {
            // System conversations never load a shared-image list.
            if (jid != null && chatViewType != null && !chatViewType.equals(ChatUtils.ChatViewType.System)) {
                try {
                    ImageViewerUtils.getInstance().setImagesLIst(jid);
                } catch (Exception e) {
                    logger.error("Exception in loading shared image list ", e);
                }
            }
        }
    }

    public void onGroupSentInvitation(final Activity activity, final String jid) {
        if (activity != null && jid != null) {
            // runOnUiThread runs the block immediately when called on the main thread and
            // otherwise queues it, so the worker is always created and started on the main thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChattingTask.InviteGroup task = new ChattingTask.InviteGroup(activity, jid);
                    AsynctaskUtils.executeAsyncTaskParallel(task);
                }
            });
        }
    }

    public void setChatWallpaper(final Activity activity, final ImageView imageView, final PersonalSetting personalSetting) {
        if (activity != null && imageView != null && personalSetting != null) {
            // The orientation and screen size are read once, at call time, and captured as finals;
            // a rotation after this call is not reflected in the task.
            final int mOrientation = activity.getResources().getConfiguration().orientation;
            final int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
            final int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The worker takes height before width, the reverse of the order in which they
                    // were read above.
                    ChattingTask.UpdateChatWallpaperWorker task = new ChattingTask.UpdateChatWallpaperWorker(imageView, mOrientation, screenHeight, screenWidth, personalSetting);
                    AsynctaskUtils.executeAsyncTaskParallel(task);
                }
            });
        }
    }

    public void deleteChat(final Activity activity, final List<ChattingData> list, final String jid, final boolean isMultiple) {
        // Only the activity and the list are required; jid may be null and is passed through
        // unchanged.
        if (activity != null && list != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChattingTask.DeleteChatDevWorker task = new ChattingTask.DeleteChatDevWorker(activity, list, isMultiple, jid);
                    AsynctaskUtils.executeAsyncTaskParallel(task);
                }
            });
        }
    }


    public void loadData(final Activity activity, final ChatUtils.ChatViewType chatViewType, final String jid) {
        // chatViewType is not checked here, so a null type reaches the worker.
        if (activity != null && jid != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChattingTask.LoadChatDataDevWorker task = new ChattingTask.LoadChatDataDevWorker(activity, chatViewType, jid);
                    AsynctaskUtils.executeAsyncTaskParallel(task);
                }
            });
        }
    }


    public void loadEarlier(final Activity activity, final ChatUtils.ChatViewType chatViewType, final int type, final String jid, final int count) {
        // Unlike loadData, this also requires a non-null view type. count and type are handed to
        // the worker in the order (count, type).
        if (activity != null && chatViewType != null && jid != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChattingTask.GetDataDevTask task = new ChattingTask.GetDataDevTask(activity, chatViewType, count, type, jid);
                    AsynctaskUtils.executeAsyncTaskParallel(task);
                }
            });
        }
    }

    public void addUploadFailed(final Activity activity, final String jid, final ChatUtils.ChatViewType chatViewType) {
        // chatViewType is not checked and may reach the worker as null.
        if (activity != null && jid != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChattingTask.AddUploadFailedDev task = new ChattingTask.AddUploadFailedDev(activity, jid, chatViewType);
                    AsynctaskUtils.executeAsyncTaskParallel(task);
                }
            });
        }
    }

    /**
     * Although it extends Thread, a subclass is only ever handed to the executor as a Runnable.
     * Its run method therefore executes on a pool thread, and the Thread object itself is never
     * started.
     */
    private static abstract class ChatTaskMandatory extends Thread {

        protected final ChatUtils.ChatViewType chatViewType;
        protected final String jid;

        public ChatTaskMandatory(String jid, ChatUtils.ChatViewType chatViewType) {
            this.jid = jid;
            this.chatViewType = chatViewType;
        }

    }

}
