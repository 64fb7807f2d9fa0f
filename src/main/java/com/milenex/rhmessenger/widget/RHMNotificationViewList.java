/*
 * Shows one section of the notification screen: a header with icon and title, and below it the
 * rows for a single kind of notification (Message, Subscription, FlagMessage or FlagChannel).
 * initiateContent stores the kind and the filter values, sets the header, then loadData posts a
 * Runnable that starts the matching NotificationTask through
 * AsynctaskUtils.executeAsyncTaskParallel. Each task is handed this view, so its results can come
 * back through the public updateList methods. Each of those methods marks ChannelThread and
 * NotificationCache as updated, replaces the rows and stores the list in the cache, or shows a
 * single no-result row when the list is null or empty. Approval rows get onDeleteThread, which
 * starts a RemoveApprovalTask.
 */
package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.ChannelThread;
import com.milenex.rhmessenger.data.NotificationCache;
import com.milenex.rhmessenger.model.NotificationApprovalData;
import com.milenex.rhmessenger.model.NotificationApprovalThread;
import com.milenex.rhmessenger.model.NotificationFlagChannelThread;
import com.milenex.rhmessenger.model.NotificationFlagMessageThread;
import com.milenex.rhmessenger.model.NotificationMessageThread;
import com.milenex.rhmessenger.task.NotificationTask;
import com.milenex.rhmessenger.util.ThemeUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class RHMNotificationViewList extends LinearLayout {

    /**
     * Header icon cache; it is fetched only while null, so after the first updateView the same
     * icon stays even if a later call passes a different kind.
     */
    private Drawable iconDrawable;
    /**
     * Each of these four references holds the most recently started load task of its kind without
     * keeping that task alive; the Runnables overwrite it on every load.
     */
    private WeakReference<NotificationTask.LoadMessageThreadNotification> loadMessageThreadRef;
    private WeakReference<NotificationTask.LoadSubcriptionThreadNotification> loadApprovalThreadRef;
    private WeakReference<NotificationTask.LoadFlagChannelThreadNotification> loadFlagChannelThreadRef;
    private WeakReference<NotificationTask.LoadFlagMessageThreadNotification> loadFlagMessageThreadRef;

    /**
     * Kind of notification this section shows; null until initiateContent, and loadData and
     * updateNoMessage do nothing while it is null.
     */
    private RHMNotificationView.NotificationView notificationView;

    /**
     * isAll, currentChannelID and canShow are passed unchanged to the load tasks; only the two
     * flag tasks receive canShow.
     */
    private boolean isAll;
    private String currentChannelID;
    private boolean canShow;
    /**
     * Row container; every update removes all of its children before adding new ones, so it never
     * mixes old and new rows.
     */
    private LinearLayout mContents;
    private ImageView mIcon;
    private RHMTextView mTitle;

    public RHMNotificationViewList(Context context) {
        super(context, null);
        init(context);
    }

    public RHMNotificationViewList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is true, so the returned root is this view and the lookups below find the
        // inflated children.
        View rootView = mInflater.inflate(R.layout.ui_notification_message_thread_list, this, true);
        mContents = (LinearLayout) rootView.findViewById(R.id.content_listing);
        mIcon = (ImageView) rootView.findViewById(R.id.notification_icon);
        mTitle = (RHMTextView) rootView.findViewById(R.id.notification_title_text);
    }

    /**
     * Fields are assigned before updateView and loadData because the posted Runnables read isAll,
     * currentChannelID and canShow only when they run.
     */
    public void initiateContent(RHMNotificationView.NotificationView notificationView, boolean isAll,
                                String currentChannelID, boolean canShow) {
        this.notificationView = notificationView;
        this.isAll = isAll;
        this.currentChannelID = currentChannelID;
        this.canShow = canShow;
        updateView(notificationView);
        loadData();
    }

    public RHMNotificationView.NotificationView getNotificationView() {
        return notificationView;
    }

    /**
     * post defers the task start to a later pass of the UI thread rather than starting it inside
     * this call; for example, kind Subscription posts loadApprovalNotification.
     */
    public void loadData() {
        if (notificationView != null) {
            switch (notificationView) {
                case Message:
                    post(loadMessageNotification);
                    break;
                case Subscription:
                    post(loadApprovalNotification);
                    break;
                case FlagMessage:
                    post(loadFlagMessagesNotification);
                    break;
                case FlagChannel:
                    post(loadFlagChannelNotification);
                    break;
            }
        }
    }

    /**
     * Requires a non-null kind, since a switch on a null enum throws NullPointerException;
     * initiateContent passes its argument through unchecked.
     */
    private void updateView(RHMNotificationView.NotificationView notificationView) {
        switch (notificationView) {
            case Message:
                if (iconDrawable == null)
                    iconDrawable = ThemeUtils.getInstance().getDrawable(new WeakReference<Context>(getContext()),
                            R.attr.notification_message);
                mTitle.setText(getContext().getString(R.string.notification_message));
                break;
            case Subscription:
                if (iconDrawable == null)
                    iconDrawable = ThemeUtils.getInstance().getDrawable(new WeakReference<Context>(getContext()),
                            R.attr.notification_subscriber);
                mTitle.setText(getContext().getString(R.string.notification_approval));
                break;
            case FlagMessage:
                if (iconDrawable == null)
                    iconDrawable = ThemeUtils.getInstance().getDrawable(new WeakReference<Context>(getContext()),
                            R.attr.notification_flag_message);
                mTitle.setText(getContext().getString(R.string.notification_flag_messages));
                break;
            case FlagChannel:
                if (iconDrawable == null)
                    iconDrawable = ThemeUtils.getInstance().getDrawable(new WeakReference<Context>(getContext()),
                            R.attr.notification_flag_channel);
                mTitle.setText(getContext().getString(R.string.notification_flag_channels));
                break;
        }
        mIcon.setImageDrawable(iconDrawable);
    }

    /**
     * Builds one RHMNotificationViewThreadMessage row per thread in list order, so three threads
     * give three rows; null or empty input shows the no-messages row instead.
     */
    public void updateListMessages(List<NotificationMessageThread> notificationThreads) {
        if (notificationThreads != null && notificationThreads.size() > 0) {
            // The update flags are raised only when there are results; the empty path leaves
            // ChannelThread and NotificationCache untouched.
            ChannelThread.getInstance().setUpdate(true);
            NotificationCache.getInstance().triggerUpdate();
            mContents.removeAllViews();
            for (NotificationMessageThread notificationMessageThread : notificationThreads) {
                RHMNotificationViewThreadMessage notifThread = new RHMNotificationViewThreadMessage(getContext());
                notifThread.initiateContentMessage(notificationMessageThread);
                mContents.addView(notifThread);
            }
            NotificationCache.getInstance().setMessageList(notificationThreads);
        } else {
            updateNoMessage();
        }
    }

    /**
     * Same flow as updateListMessages, but each approval row also receives onDeleteThread so that
     * deleting from a row can start a RemoveApprovalTask.
     */
    public void updateListApprovals(List<NotificationApprovalThread> notificationThreads) {
        if (notificationThreads != null && notificationThreads.size() > 0) {
            ChannelThread.getInstance().setUpdate(true);
            NotificationCache.getInstance().triggerUpdate();
            mContents.removeAllViews();
            for (NotificationApprovalThread notificationApprovalThread : notificationThreads) {
                RHMNotificationViewThreadApproval notifThread = new RHMNotificationViewThreadApproval(getContext());
                notifThread.initiateContentApproval(notificationApprovalThread, onDeleteThread);
                mContents.addView(notifThread);
            }
            NotificationCache.getInstance().setApprovalList(notificationThreads);
        } else {
            updateNoMessage();
        }
    }

    /**
     * Only the first thread gets a row: a list of four shows one
     * RHMNotificationViewThreadFlagMessages row, while all four are stored in the cache.
     */
    public void updateListFlagMessage(List<NotificationFlagMessageThread> notificationFlagMessageThreads) {
        if (notificationFlagMessageThreads != null && notificationFlagMessageThreads.size() > 0) {
            ChannelThread.getInstance().setUpdate(true);
            NotificationCache.getInstance().triggerUpdate();
            mContents.removeAllViews();
            RHMNotificationViewThreadFlagMessages notifThread = new RHMNotificationViewThreadFlagMessages(getContext());
            notifThread.initiateContentFlagMessage(notificationFlagMessageThreads.get(0));
            mContents.addView(notifThread);
            NotificationCache.getInstance().setFlagMessagesList(notificationFlagMessageThreads);
        } else {
            updateNoMessage();
        }
    }

    /**
     * Like updateListFlagMessage, only the first flagged channel is shown, but the whole list goes
     * to NotificationCache.
     */
    public void updateListFlagChannel(List<NotificationFlagChannelThread> notificationFlagChannelThreads) {
        if (notificationFlagChannelThreads != null && notificationFlagChannelThreads.size() > 0) {
            ChannelThread.getInstance().setUpdate(true);
            NotificationCache.getInstance().triggerUpdate();
            mContents.removeAllViews();
            RHMNotificationViewThreadFlagChannel notifThread = new RHMNotificationViewThreadFlagChannel(getContext());
            notifThread.initiateContentFlagChannel(notificationFlagChannelThreads.get(0));
            mContents.addView(notifThread);
            NotificationCache.getInstance().setFlagChannelList(notificationFlagChannelThreads);
        } else {
            updateNoMessage();
        }
    }

    /**
     * Synchronized on this view; picks the empty-state text that matches the current kind.
     */
    public synchronized void updateNoMessage() {
        if (notificationView != null) {
            switch (notificationView) {
                case Message:
                    addNoResult(R.string.channel_no_messages);
                    break;
                case Subscription:
                    addNoResult(R.string.channel_no_approval);
                    break;
                case FlagMessage:
                    addNoResult(R.string.channel_no_flag_messages);
                    break;
                case FlagChannel:
                    addNoResult(R.string.channel_no_flag);
                    break;
            }
        }
    }

    /**
     * Clearing first makes the no-result view the only child, replacing any rows from an earlier
     * update.
     */
    private void addNoResult(int resID) {
        mContents.removeAllViews();
        RHMNoResultView noResultView = new RHMNoResultView(getContext());
        noResultView.initiateContent(resID);
        mContents.addView(noResultView);
    }

    /**
     * Builds the task when the Runnable runs, not when it is posted, so field values changed in
     * between are the ones used.
     */
    private final Runnable loadMessageNotification = new Runnable() {
        public void run() {
            NotificationTask.LoadMessageThreadNotification task = new NotificationTask.LoadMessageThreadNotification(RHMNotificationViewList.this,
                            isAll, currentChannelID);
            loadMessageThreadRef = new WeakReference<>(task);
            AsynctaskUtils.executeAsyncTaskParallel(task);
        }
    };

    private final Runnable loadApprovalNotification = new Runnable() {
        public void run() {
            NotificationTask.LoadSubcriptionThreadNotification task = new NotificationTask.LoadSubcriptionThreadNotification(RHMNotificationViewList.this,
                            isAll, currentChannelID);
            loadApprovalThreadRef = new WeakReference<>(task);
            AsynctaskUtils.executeAsyncTaskParallel(task);
        }
    };

    /**
     * The flag tasks take canShow as an extra argument; the message and approval tasks do not.
     */
    private final Runnable loadFlagChannelNotification = new Runnable() {
        public void run() {
            NotificationTask.LoadFlagChannelThreadNotification task = new NotificationTask.LoadFlagChannelThreadNotification(RHMNotificationViewList.this,
                            isAll, currentChannelID, canShow);
            loadFlagChannelThreadRef = new WeakReference<>(task);
            AsynctaskUtils.executeAsyncTaskParallel(task);
        }
    };

    private final Runnable loadFlagMessagesNotification = new Runnable() {
        public void run() {
            NotificationTask.LoadFlagMessageThreadNotification task = new NotificationTask.LoadFlagMessageThreadNotification(RHMNotificationViewList.this,
                            isAll, currentChannelID, canShow);
            loadFlagMessageThreadRef = new WeakReference<>(task);
            AsynctaskUtils.executeAsyncTaskParallel(task);
        }
    };

    /**
     * Passed to every approval row; on delete it posts to the UI thread a RemoveApprovalTask built
     * from this view, the approval thread and notificationApprovalData.getUserJID().
     */
    private final RHMNotificationViewThread.OnDeleteThread onDeleteThread = new RHMNotificationViewThread.OnDeleteThread() {
        @Override
        public void onDeleteApproval(final NotificationApprovalThread notificationApprovalThread,
                                     final NotificationApprovalData notificationApprovalData) {
            post(new Runnable() {
                @Override
                public void run() {
                    NotificationTask.RemoveApprovalTask task = new NotificationTask.RemoveApprovalTask(RHMNotificationViewList.this,
                            notificationApprovalThread, notificationApprovalData.getUserJID());
                    AsynctaskUtils.executeAsyncTaskParallel(task);
                }
            });
        }
    };

    /**
     * Redraws approvals from the cached list. A non-null empty list shows the no-result row and
     * then also calls loadData to fetch again; a null list shows the no-result row with no reload.
     * loadData starts the task for this view's current kind, whatever that kind is.
     */
    public void updateListApprovalFromIncoming() {
        List<NotificationApprovalThread> list = NotificationCache.getInstance().getApprovalList();
        updateListApprovals(list);
        if (list != null && list.size() <= 0)
            loadData();
    }
}
