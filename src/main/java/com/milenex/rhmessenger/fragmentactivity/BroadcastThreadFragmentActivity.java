/*
 * Shows the list of broadcast threads and switches between a normal mode and a delete mode with
 * checkable items, using the right action button. On resume it first shows BroadcastThread's
 * current list, then starts a LoadBroadcastWorker to refresh it; deleting and updating also run as
 * BroadcastTask workers started from the UI thread, and the activity keeps only weak references to
 * them. The activity registers itself with ChatListenerManager and PacketMessageListenerManager,
 * so an incoming message triggers a reload, a broadcast callback triggers an update and a failed
 * packet triggers a notification. Long-pressing an item in error state offers a retry or delete
 * dialog. isDelete survives recreation through the saved instance state.
 */
package com.milenex.rhmessenger.fragmentactivity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.data.BroadcastRepository;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.listener.PacketMessageStatusListener;
import com.milenex.inphochat.modeldata.Broadcast;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.QueuingUtils;
import com.milenex.notification.PushNotification;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.adapter.BroadcastThreadAdapter;
import com.milenex.rhmessenger.data.BroadcastThread;
import com.milenex.rhmessenger.listener.DialogListener;
import com.milenex.rhmessenger.listener.FragmentListener;
import com.milenex.rhmessenger.listener.manager.ChatListenerManager;
import com.milenex.rhmessenger.listener.manager.PacketMessageListenerManager;
import com.milenex.rhmessenger.model.ChatThreadData;
import com.milenex.rhmessenger.task.BroadcastTask;
import com.milenex.rhmessenger.widget.RHMToast;
import com.milenex.rhmessenger.widget.TimerProgressDialog;

import java.lang.ref.WeakReference;
import java.util.List;

@SuppressLint("HandlerLeak")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BroadcastThreadFragmentActivity extends RHMFragmentActivity
        implements FragmentListener, PacketMessageStatusListener {

    private static final Logger logger = LoggerFactory.getLogger(BroadcastThreadFragmentActivity.class);

    /**
     * Delete mode flag. It decides the right button's label and action, what the back key does,
     * and whether long-press opens the retry dialog.
     */
    private boolean isDelete = false;
    private TextView chatNoResult;
    private ListView chatListview;
    private ProgressDialog dialog;
    private BroadcastThreadAdapter adapter;
    private WeakReference<BroadcastTask.UpdateBroadcastWorker> taskUpdateRef;
    private WeakReference<BroadcastTask.DeleteBroadcastWorker> taskDeleteRef;
    /**
     * Only the load reference is read back, to avoid starting overlapping loads; being weak, it
     * does not keep a finished task alive.
     */
    private WeakReference<BroadcastTask.LoadBroadcastWorker> taskLoadDataRef;

    private final View.OnClickListener onRightClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In delete mode the button deletes the checked threads. Otherwise, if at least one
            // thread exists, it clears old checks and enters delete mode; with no threads the tap
            // does nothing.
            if (isDelete) {
                deleteSelectedThread();
            } else {
                if (BroadcastThread.getInstance().getCount() > 0) {
                    BroadcastThread.getInstance().clearCheckItem();
                    setFlag(true);
                }
            }
        }
    };

    @Override
    public void registerListener() {
        // Makes this activity the current target of chat and packet callbacks, which route to
        // onMessageReceived, getMessageBroadcast and getPacketIDMessage.
        ChatListenerManager.getInstance().setCurrentImplementation(this);
        PacketMessageListenerManager.getInstance().setCurrentImplementation(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LoggerUtils.getInstance().writeLogDebug(logger,
                "onCreate : BroadcastThreadFragmentActivity is created");
        super.onCreate(savedInstanceState);
        // Restored before findViewUIId, because setPreCondition picks the initial button label
        // from isDelete and bindListView passes it to the adapter.
        if(savedInstanceState != null)
            restoreData(savedInstanceState);
        setContentView(R.layout.ui_broadcast_thread);
        findViewUIId();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putBoolean("isDelete", isDelete);
        super.onSaveInstanceState(savedInstanceState);
    }

    private void restoreData(Bundle savedInstanceState) {
        isDelete = savedInstanceState.getBoolean("isDelete");
    }

    @Override
    public void findViewUIId() {
        super.findViewUIId();

        chatListview = (ListView) findViewById(R.id.chat_thread_listview);
        chatNoResult = (TextView) findViewById(R.id.chat_thread_no_result);
        setPreCondition();
    }

    public void setPreCondition() {
        PreferenceManager.getInstance().setState(BroadcastThreadFragmentActivity.class.getName());
        super.initiateActionBar(R.string.action_title_broadcast_thread,
                isDelete ? R.string.action_chat_button_delete
                        : R.string.action_chat_button_edit, null, onRightClick);
        createListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen shows the current list right away, then refreshes it in the
        // background.
        loadData();
    }

    public void loadData() {
        setListViewItem(BroadcastThread.getInstance().getThread());
        loadDataThread();
    }

    public void loadDataThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Starts a new load only when no earlier one is pending or running, so frequent
                // message callbacks do not stack loads.
                if (!isAsyncTaskPendingOrRunning()) {
                    BroadcastTask.LoadBroadcastWorker task = new BroadcastTask.LoadBroadcastWorker(BroadcastThreadFragmentActivity.this);
                    taskLoadDataRef = new WeakReference<>(task);
                    AsynctaskUtils.executeAsyncTaskParallel((AsyncTask) task, new Void[0]);
                }
            }
        });
    }

    private boolean isAsyncTaskPendingOrRunning() {
        // Returns false when no task was ever stored or the weak reference was cleared, and true
        // only while the task's status is PENDING or RUNNING.
        return taskLoadDataRef != null
                && taskLoadDataRef.get() != null
                && !taskLoadDataRef.get().getStatus().equals(AsyncTask.Status.FINISHED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void doRightACText(View v) {

    }

    public void deleteSelectedThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The delete worker runs on every call without a running-task check.
                // onLeftButtonClick marks the target item checked before calling this.
                BroadcastTask.DeleteBroadcastWorker task = new BroadcastTask.DeleteBroadcastWorker(BroadcastThreadFragmentActivity.this);
                taskDeleteRef = new WeakReference<>(task);
                AsynctaskUtils.executeAsyncTaskParallel((AsyncTask) task, new Void[0]);
            }
        });
    }

    public void createListener() {
        chatListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                //open retry dialog jika item yang dipencet itu message dengan status error
                if (!isDelete && adapter != null) {
                    ChatThreadData temp = adapter.getItem(position);
                    if (temp != null && temp.isError()) {
                        showRetryDialog(temp.getPacketID(), position);
                    }
                }
                return false;
            }
        });

        chatListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LoggerUtils.getInstance().writeLogDebug(logger,
                        "createListener : Broadcast thread item is clicked");
                // The JID is read from the tapped row's view and passed to customSlide to open
                // BroadcastDetailFragmentActivity.
                String jid = ((TextView) view.findViewById(R.id.chat_thread_user_jid)).getText()
                        .toString();
                customSlide(BroadcastDetailFragmentActivity.class, jid, true);
            }
        });
    }

    public void showRetryDialog(final String packetID, final int position) {
        if (this != null && !isFinishing()) {
            final RHMToast mRetryToast = new RHMToast(this,
                    RHMToast.ToastButtonType.Double);
            mRetryToast.setContent(
                    getString(R.string.alert_dialog_message_failed_title),
                    getString(R.string.alert_dialog_message_failed_content),
                    getString(R.string.alert_dialog_message_failed_delete),
                    getString(R.string.alert_dialog_message_failed_retry));

            mRetryToast.setDialogButtonClickListener(new DialogListener() {
                @Override
                public void onRightButtonClick() {
                    LoggerUtils.getInstance().writeLogDebug(BroadcastThreadFragmentActivity.logger, "showRetryDialog : retry broadcast");
                    // Retry: the broadcast is found by the item's packet ID. Its error and sent
                    // flags are cleared and stored through updateBroadcast before QueuingUtils
                    // re-queues it. If no broadcast matches, the dialog simply closes.
                    Broadcast broadcast = BroadcastRepository.getInstance().getBroadcastByID(packetID);
                    if (broadcast != null) {
                        broadcast.setError(false);
                        broadcast.setSent(false);
                        updateBroadcast(broadcast);
                        QueuingUtils.getInstance().retryMessage(broadcast, null);
                    }
                    dismissAlertDialog(mRetryToast);
                }

                @Override
                public void onLeftButtonClick() {
                    LoggerUtils.getInstance().writeLogDebug(BroadcastThreadFragmentActivity.logger, "showRetryDialog : delete broadcast");
                    // The position was captured when the dialog opened, so it is checked against
                    // the current count. If the list has shrunk meanwhile, nothing is deleted.
                    if (position < BroadcastThread.getInstance().getCount()) {
                        BroadcastThread.getInstance().getItem(position).setCheck(true);
                        deleteSelectedThread();
                    }
                    dismissAlertDialog(mRetryToast);
                }
            });
            dismissAlertDialog(mRetryToast);

            mRetryToast.show();
        }
    }

    public void showProgressDialog() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Dismisses any dialog still showing before the field is replaced, so the old one
                // is not left on screen without a reference.
                if (dialog != null) {
                    dismissProgressDialog();
                }
                if (BroadcastThreadFragmentActivity.this != null && !BroadcastThreadFragmentActivity.this.isFinishing()) {
                    dialog = new TimerProgressDialog(
                            BroadcastThreadFragmentActivity.this);

                    dialog.setMessage(getString(R.string.alert_dialog_processing));

                    // The dialog cannot be cancelled by the user; it goes away only through
                    // dismissProgressDialog.
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        });
    }

    public void dismissProgressDialog() {
        // Checks both null and isShowing, and logs any exception thrown by dismiss instead of
        // propagating it.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger,
                    "Dialog is not in the getActivity()", e);
        }
    }

    public void setFlag(boolean delete) {
        // The mode is stored first so that changeRight picks the matching label. showDelete then
        // pushes the mode into BroadcastThread and redraws the list.
        isDelete = delete;
        changeRight();
        showDelete(delete);
    }

    public void showDelete(final boolean isDelete) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Before the adapter exists, the mode is not pushed to BroadcastThread here;
                // bindListView later passes isDelete to the new adapter.
                if (adapter != null) {
                    BroadcastThread.getInstance().setDelete(isDelete);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void changeRight() {
        super.updateActionBar(isDelete ? R.string.action_chat_button_delete
                : R.string.action_chat_button_edit, onRightClick);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves delete mode and only navigates to HomeFragmentActivity from normal
        // mode.
        if (isDelete) {
            setFlag(false);
        } else {
            customSlide(HomeFragmentActivity.class, "", false);
        }
    }

    public void setListViewItem(final List<ChatThreadData> list) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The existing adapter gets the new list only while it is still the one
                    // attached to the ListView; otherwise a new adapter is built and attached.
                    if (isAdapterExistForListView()) {
                        showListView(list.size());
                        adapter.setList(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        bindListView(list);
                    }
                }
            });

        } catch (NullPointerException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Null Pointer in",
                    e);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger,
                    "Failed in querying database", e);
        } catch (IllegalArgumentException e){
            LoggerUtils.getInstance().writeLogError(logger,
                    "Adapter isn't registered to the observer");
        }
    }

    public void bindListView(List<ChatThreadData> list) {
        try {
            LoggerUtils.getInstance().writeLogDebug(logger,
                    "bindListView : Bind list view with adapter");

            showListView(list.size());
            // The adapter is created with the current isDelete, so a list first bound while in
            // delete mode shows the delete state.
            adapter = new BroadcastThreadAdapter(BroadcastThreadFragmentActivity.this,
                    R.layout.ui_chat_thread_item, isDelete, list);
            chatListview.setAdapter(adapter);

        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger,
                    "Exception when bind listview", e);
        }
    }

    public void showListView(int size) {
        // With size 0 the "no result" text is shown and the list hidden; with any positive size,
        // the reverse.
        chatNoResult.setVisibility(size > 0 ? View.INVISIBLE : View.VISIBLE);
        chatListview.setVisibility(size > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    public boolean isAdapterExistForListView() {
        // True only when the adapter field is set and the ListView reports that same object as its
        // adapter.
        return adapter != null && chatListview.getAdapter() != null
                && chatListview.getAdapter().equals(adapter);
    }

    @Override
    public void onFragmentCallBack(Bundle params) {

    }

    @Override
    public void onDeleteThread(Bundle params) {
        LoggerUtils.getInstance().writeLogInfo(logger, "onDelete Thread in broadcast thread : " + params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Registers this activity again as the current listener after returning from another
        // activity.
        registerListener();
    }

    @Override
    public void getPacketIDMessage(Message message) {
        // Reports a failed packet through a push notification.
        PushNotification.onMessageFailed(message);
    }

    public void updateBroadcast(final Broadcast broadcast) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each update starts its own worker; the reference is replaced on every call.
                BroadcastTask.UpdateBroadcastWorker task = new BroadcastTask.UpdateBroadcastWorker(BroadcastThreadFragmentActivity.this, broadcast);
                taskUpdateRef = new WeakReference<>(task);
                AsynctaskUtils.executeAsyncTaskParallel((AsyncTask) task, new Void[0]);
            }
        });
    }

    @Override
    public void getMessageBroadcast(Broadcast broadcast) {
        // Null broadcasts from the callback are ignored.
        if (broadcast != null) {
            updateBroadcast(broadcast);
        }
    }

    @Override
    public void onMessageReceived(MessageGlobalModel messageGlobalModel) {
        super.onMessageReceived(messageGlobalModel);
        // Every incoming message requests a reload, but the pending-task check skips it while a
        // load is already running.
        loadDataThread();
    }

}
