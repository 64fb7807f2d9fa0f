/*
 * Drives the leave-group flow for one group on behalf of a chat screen. leaveGroup() asks for
 * confirmation, rechecks connectivity, and starts a LeaveGroupFullWorker with this object as its
 * callback. The callbacks handle what comes back: showMemberOwnership lists participants so the
 * user can pick a new owner, which starts a LeaveGroupWithGrantWorker through
 * leaveGroup(targetJID); showRetryLeaveGroup offers to restart from the info request; and
 * onLeaveGroupSuccess is passed on to the chat handler. Work is posted through runOnUIThread,
 * which acts only when the context is an Activity, and detach() stops later success callbacks
 * reaching the chat screen.
 */
package com.milenex.rhmessenger.util.handler;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.NetworkManager;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.adapter.RHMContactAdapter;
import com.milenex.rhmessenger.data.management.listener.RHMAsyncTaskInterface;
import com.milenex.rhmessenger.listener.IRHMGroup;
import com.milenex.rhmessenger.listener.IRHMGroupChatting;
import com.milenex.rhmessenger.model.ContactData;
import com.milenex.rhmessenger.task.ChattingTask;
import com.milenex.rhmessenger.widget.ErrorMessage;
import com.milenex.rhmessenger.widget.RHMToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * @purpose Will process data from IRHMGroupChatting
 * Process UI update from Task and will decide processing method in each component from activity the instance from,
 */

public class GroupHandler implements RHMAsyncTaskInterface, IRHMGroup {

    private static final Logger logger = LoggerFactory.getLogger(GroupHandler.class);
    private final Context context;
    private final String groupJID;
    private IRHMGroupChatting groupChatHandler;
    /**
     * Each run builds a fresh worker and replaces the weak reference to the previous one, so a
     * finished worker can still be garbage-collected.
     */
    private final Runnable requestGroupInfo = new Runnable() {
        @Override
        public void run() {
            ChattingTask.LeaveGroupFullWorker task = new ChattingTask.LeaveGroupFullWorker((Activity) context, groupJID, GroupHandler.this);
            requestGroupInfoRef = new WeakReference<ChattingTask.LeaveGroupFullWorker>(task);
            AsynctaskUtils.executeAsyncTaskParallel(task);
        }
    };
    private final Runnable showFirstLeaveGroup = new Runnable() {
        @Override
        public void run() {
            // In the confirmation, only the second ("yes") button has a listener. It goes through
            // requestGroupInfo, so connectivity is checked when the user confirms, not when the
            // dialog opens.
            ErrorMessage errorMessage = new ErrorMessage(context,
                    context.getString(R.string.alert_dialog_left_group_title),
                    context.getString(R.string.alert_dialog_left_group_content),
                    true,
                    RHMToast.ToastButtonType.Double,
                    context.getString(R.string.alert_dialog_no),
                    context.getString(R.string.alert_dialog_yes),
                    null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestGroupInfo();
                        }
                    });
            errorMessage.show();
        }

    };
    private WeakReference<ChattingTask.LeaveGroupWithGrantWorker> requestLeaveGroupOwnerRef;
    private WeakReference<ChattingTask.LeaveGroupFullWorker> requestGroupInfoRef;

    public GroupHandler(Context context, String groupJID, IRHMGroupChatting groupChatHandler) {
        this.context = context;
        this.groupJID = groupJID;
        this.groupChatHandler = groupChatHandler;
    }

    /**
     * After detach, onLeaveGroupSuccess does nothing. The context and group jid are kept.
     */
    public void detach() {
        this.groupChatHandler = null;
    }

    public void leaveGroup() {
        // With a null group jid, nothing is shown or started.
        if (groupJID != null) {
            runOnUIThread(context, showFirstLeaveGroup);
        }
    }

    /**
     * This is the ownership path: targetJID is the participant picked in showMemberOwnership, and
     * the worker receives both the group and that jid.
     */
    public void leaveGroup(final String targetJID) {
        if (groupJID != null) {
            final Runnable leaveGroupOwner = new Runnable() {

                @Override
                public void run() {
                    ChattingTask.LeaveGroupWithGrantWorker task = new ChattingTask.LeaveGroupWithGrantWorker((Activity) context, groupJID, targetJID, GroupHandler.this);
                    requestLeaveGroupOwnerRef = new WeakReference<ChattingTask.LeaveGroupWithGrantWorker>(task);
                    AsynctaskUtils.executeAsyncTaskParallel(task);
                }
            };
            runOnUIThread(context, leaveGroupOwner);
        }
    }

    private void requestGroupInfo() {
        // When offline, no task starts and an error dialog is shown instead.
        if (NetworkManager.getInstance().isConnectingToInternet()) {
            runOnUIThread(this.context, requestGroupInfo);
        } else {
            ErrorMessage error = new ErrorMessage(context,
                    context.getString(R.string.alert_dialog_group_delete_online_title),
                    context.getString(R.string.alert_dialog_group_delete_online_title),
                    true);
            error.show();
        }
    }

    @Override
    public void runOnUIThread(Context context, Runnable runnable) {
        // A null or non-Activity context silently drops the runnable, so nothing posted through
        // here runs.
        if (context != null && context instanceof Activity) {
            ((Activity) context).runOnUiThread(runnable);
        }
    }

    private void dismissAlertDialog(Dialog alertDialog) {
        // Dismissal is guarded, so a dialog whose window is already gone only logs an error.
        try {
            if (alertDialog != null && alertDialog.isShowing())
                alertDialog.dismiss();
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Dialog is not in the context", e);
        }
    }

    @Override
    public void showRetryGroupInfo() {

    }

    @Override
    public void showMemberOwnership(Group group, final ArrayList<ContactData> listParticipants) {
        // Skipped when the Activity is finishing, so no dialog is attached to a closing window.
        // The cast assumes the context is an Activity.
        if (context != null && group != null && context != null && !((Activity) context).isFinishing()) {
            final Dialog rhmToastListView = new Dialog(context, R.style.alert_dialog_custom);
            rhmToastListView.requestWindowFeature(Window.FEATURE_NO_TITLE);
            rhmToastListView.setContentView(R.layout.ui_toast_listview);

            TextView title = (TextView) rhmToastListView.findViewById(R.id.toast_title);
            Button btn1 = (Button) rhmToastListView.findViewById(R.id.toast_btn1);

            final ListView listView = (ListView) rhmToastListView.findViewById(R.id.list_toast_content);
            title.setTextAppearance(context, android.R.style.TextAppearance_Small);
            // The title joins two strings around the group name on two lines, for example
            // "<title1> Team A" followed by "<title2>" on the next line.
            title.setText(String.format("%s %s\n%s", context.getString(R.string.alert_dialog_error_grant_ownership_title1), group.getGroupName(), context.getString(R.string.alert_dialog_error_grant_ownership_title2)));
            // The button is hidden, so choosing a row is the only action in this dialog.
            btn1.setVisibility(View.GONE);
            final RHMContactAdapter adapter = new RHMContactAdapter(context, R.layout.ui_rhm_contact_item_toast, false, listParticipants);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Picking a row starts the ownership-grant leave with that participant's jid,
                    // then closes the list.
                    leaveGroup(adapter.getItem(position).getJid());
                    dismissAlertDialog(rhmToastListView);
                }
            });
            dismissAlertDialog(rhmToastListView);
            rhmToastListView.show();
        }

    }

    @Override
    public void onLeaveGroupSuccess() {
        // A no-op after detach() or if no chat handler was given.
        if (groupChatHandler != null)
            groupChatHandler.onLeaveGroupSuccess();
    }

    @Override
    public void showRetryLeaveGroup() {
        ErrorMessage retry = new ErrorMessage(context,
                context.getString(R.string.alert_dialog_message_failed_grant_title),
                context.getString(R.string.alert_dialog_message_failed_grant_content),
                false,
                RHMToast.ToastButtonType.Double,
                context.getString(R.string.alert_dialog_message_failed_cancel),
                context.getString(R.string.alert_dialog_message_failed_retry),
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry restarts from the group-info request rather than the grant step,
                        // going through the same connectivity check.
                        requestGroupInfo();
                    }
                });
        retry.show();
    }

    public enum GroupStatus {
        RequestInfoFailed, ShowGrantOwnership, LeaveGroupSuccess, LeaveGroupFailed
    }
}
