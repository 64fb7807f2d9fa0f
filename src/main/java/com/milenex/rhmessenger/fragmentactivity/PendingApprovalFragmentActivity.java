/*
 * Shows the subscribers waiting for approval on one channel and lets the user tick rows and
 * approve or reject them in bulk. onCreate finds the views, reads the channel id and optional
 * redirect from the intent extras, sets up the pull-to-refresh list and starts a
 * RequestSubscriberWorker for page 1. Incoming subscriber lists go through setListViewItem, which
 * binds a new PendingChannelAdapter the first time and only swaps the data after that;
 * onRefreshComplete swaps data while trying to keep the scroll position. The approve and reject
 * buttons collect the checked rows and start a RequestApprovalWorker, with showProgressDialog and
 * dismissProgressDialog managing a single blocking dialog.
 */
package com.milenex.rhmessenger.fragmentactivity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.channel.jsonobject.Subscribers;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.adapter.PendingChannelAdapter;
import com.milenex.rhmessenger.data.ChannelThread;
import com.milenex.rhmessenger.model.SubscriberData;
import com.milenex.rhmessenger.task.ChannelTask1;
import com.milenex.rhmessenger.util.ChannelUtils;
import com.milenex.rhmessenger.util.ResponseErrorUtils;
import com.milenex.rhmessenger.util.ScreenUtils;
import com.milenex.rhmessenger.util.SettingsManager;
import com.milenex.rhmessenger.widget.BaseSwipeListViewListener;
import com.milenex.rhmessenger.widget.PullToRefreshSwipeListView;
import com.milenex.rhmessenger.widget.RHMButton;
import com.milenex.rhmessenger.widget.RHMTextView;
import com.milenex.rhmessenger.widget.SearchView;
import com.milenex.rhmessenger.widget.SwipeListView;
import com.milenex.rhmessenger.widget.library.PullToRefreshAdapterViewBase;
import com.milenex.rhmessenger.widget.library.PullToRefreshBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity for one channel's pending approvals; the adapter, channelID and currentPage fields are
 * shared by the loading, paging and approval paths.
 */
public class PendingApprovalFragmentActivity extends RHMFragmentActivity {


    private static final Logger logger = LoggerFactory.getLogger(PendingApprovalFragmentActivity.class);
    //Layout Views
    private PullToRefreshSwipeListView channelListview;
    // Current Page
    private int currentPage = 1;
    /**
     * Message shown in place of the list when there are no pending subscribers; see showListView.
     */
    private RHMTextView channelNoResult;
    /**
     * Holds the approve and reject buttons and is hidden with GONE when the list is empty, so the
     * buttons take no space.
     */
    private LinearLayout wrapperButton;
    private RHMButton mReject;
    private RHMButton mApprove;
    /**
     * Inner swipe list taken from channelListview in setPrecondition; it stays null until then, so
     * code using it must run after onCreate's setup.
     */
    private SwipeListView channelView;
    /**
     * Null until the first bindListView call; several methods check it and return or skip work
     * while it is null.
     */
    private PendingChannelAdapter adapter;
    /**
     * At most one progress dialog is kept here; showProgressDialog dismisses the old one before
     * creating a new one.
     */
    private ProgressDialog dialog;
    private SearchView headerSearch;
    /**
     * Latest subscriber-loading task, held weakly so this field alone does not keep a finished
     * task reachable; each new load replaces it.
     */
    private WeakReference<ChannelTask1.RequestSubscriberWorker> requestSubscriberRef;
    /**
     * Latest approval task, held weakly in the same way and replaced on each approve or reject.
     */
    private WeakReference<ChannelTask1.RequestApprovalWorker> requestApprovalRef;
    /**
     * Stays 0 unless the intent carries the ChannelID extra; it is passed to both workers.
     */
    private int channelID;

    @Override
    public void onBackPressed() {
        // When gcmRedirect was set from the intent, back goes to the redirect target instead of
        // sliding back with RESULT_CANCELED.
        if (isGCMRedirect()) {
            redirectHome(gcmRedirect);
            return;
        }
        slideBack(RESULT_CANCELED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen closes any row left swiped open and clears the swipe selection,
        // so the list resumes at rest.
        channelView.closeOpenedItems();
        channelView.dismissSelected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the window starts with the keyboard hidden even though the
        // list has a focusable search header.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_pending_approval_list);
        // Order matters: setPrecondition needs the views found here, and createListener needs
        // channelView, which setPrecondition assigns.
        findViewUIId();
        setPrecondition();
        createListener();
    }

    @Override
    public void findViewUIId() {
        super.findViewUIId();
        channelListview = (PullToRefreshSwipeListView) findViewById(R.id.channel_listview);
        channelNoResult = (RHMTextView) findViewById(R.id.channel_no_result);
        wrapperButton = (LinearLayout) findViewById(R.id.wrapper_button);
        mApprove = (RHMButton) findViewById(R.id.approve);
        mReject = (RHMButton) findViewById(R.id.reject);
    }

    private void setPrecondition() {
        // getExtras() is used without a null check, so the activity must be started with an extras
        // bundle; the containsKey checks only cover missing keys.
        if (getIntent().getExtras().containsKey(BundleType.ChannelID.getType())) {
            channelID = getIntent().getExtras().getInt(BundleType.ChannelID.getType(), 0);
        }
        if (getIntent().getExtras().containsKey("sidebarDirection")) {
            // gcmRedirect is only set when this extra is present, which decides the path
            // onBackPressed takes.
            gcmRedirect = getIntent().getExtras().getString("sidebarDirection");
        }
        super.initiateActionBar(R.string.channel_pending_approval, 0, null, null);
        // Pull gestures are disabled in this mode, so the pull-up paging listener set in
        // createListener has no gesture to trigger it while the mode stays DISABLED.
        channelListview.setMode(PullToRefreshBase.Mode.DISABLED);
        /** Update the refresh text label. */
        updatePullToRefreshLabel(channelListview);
        // channelView is the list that actually holds rows and the adapter; channelListview is
        // only the pull-to-refresh wrapper.
        channelView = channelListview.getRefreshableView();
        channelView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        registerForContextMenu(channelView);
        // First load: page 1 with isFirstLoad set to true; currentPage is also passed as the
        // currentSize argument.
        loadOtherChannels(currentPage, true, currentPage);
    }

    /**
     * This helper method updates refresh text labels: Pull to Refresh, Release
     * To Refresh and so on
     *
     * @param listview
     */
    public void updatePullToRefreshLabel(PullToRefreshBase<SwipeListView> listview) {
        /** Update labels. */
        String pullLabel = getString(R.string.ptr_pull_to_refresh);
        // The same three labels are reapplied before each page load through onPullUpToRefresh.
        listview.getLoadingLayoutProxy().setPullLabel(pullLabel);
        listview.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.ptr_release_to_refresh));
        listview.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.ptr_refreshing));
    }

    /**
     * This method starts the task that loads the pending subscribers of the channel
     *
     * @param currentPage
     * @param isFirstLoad
     * @param currentSize
     */
    private void loadOtherChannels(final int currentPage, final boolean isFirstLoad, final int currentSize) {
        // Task creation and start are posted to the UI thread, so this method can be called from
        // any thread.
        runOnUiThread(new Runnable() {
            public void run() {

                ChannelTask1.RequestSubscriberWorker task = new ChannelTask1.RequestSubscriberWorker(PendingApprovalFragmentActivity.this, channelID, currentPage, isFirstLoad, currentSize);
                requestSubscriberRef = new WeakReference<ChannelTask1.RequestSubscriberWorker>(task);
                // Started on the parallel executor, so a new page request does not wait behind an
                // earlier one still running.
                AsynctaskUtils.executeAsyncTaskParallel(task, new Void[]{});
            }
        });
    }

    /**
     * This method will refresh PTR completed and refresh data in message listview
     *
     * @param listData
     * @param count
     * @param currentSize
     */
    public void onRefreshComplete(List<SubscriberData> listData, int count, int currentSize) {
        // Returns early before the first bind; while the adapter is null, data has to arrive
        // through setListViewItem instead.
        if (channelListview == null || adapter == null) {
            return;
        }
        channelListview.onRefreshComplete();
        onDataRefereshCompleted(listData, count, currentSize);
    }

    /**
     * This method is refresh data in listview
     *
     * @param listData
     * @param count
     * @param currentSize
     */
    public void onDataRefereshCompleted(List<SubscriberData> listData, int count, int currentSize) {
        /** Save last visible item at the top in listview. */
        int old_pos = channelView.getFirstVisiblePosition();
        // Keeps the first visible row and its pixel offset so the view can be restored after the
        // data swap; with no children the offset is 0.
        View firstChild = channelView.getChildAt(0);
        int top = 0;
        if (firstChild == null) {
            /** View is empty, it means list has not any children. */
            top = 0;
        } else {
            /** Get top of item view. */
            top = firstChild.getTop();
        }

        if (adapter != null) {
            channelView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            // Turning off automatic notification means setList does not redraw by itself; the
            // single notifyDataSetChanged below does the refresh.
            adapter.setNotifyOnChange(false);
            adapter.setList(listData);
            adapter.notifyDataSetChanged();
            // Restores position only when the list grew. Example: 20 rows were shown, 35 arrive,
            // and the user was at row 5 with top -20; setSelectionFromTop(5, -20) keeps that row
            // in place instead of jumping.
            if (count > currentSize) {
                channelView.setSelectionFromTop(old_pos, top);
            }
        }
    }

    @Override
    public void finishActivity() {
        // Sets the shared ChannelThread update flag before returning RESULT_OK and closing with
        // the back slide animation.
        ChannelThread.getInstance().setUpdate(true);
        setResult(RESULT_OK);
        finish();
        /** Override transition slide out RHM menu. */
        overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
    }

    private void approveOrReject(ChannelUtils.PendingApproval action) {
        // Does nothing when no adapter is bound or the list is empty.
        if (adapter != null && adapter.getCount() > 0) {
            try {
                final List<Subscribers> listSubscribers = new ArrayList<Subscribers>();
                // Approve gives true; any other action is sent as a rejection.
                final boolean isApproved = action.equals(ChannelUtils.PendingApproval.Approve) ? true : false;
                // Each checked row becomes one Subscribers entry with its jid, the decision and
                // its name. Example: 3 rows with 2 checked, pressed Approve, gives 2 entries that
                // both carry true.
                for (SubscriberData aSubscriberData : adapter.getList()) {
                    if (aSubscriberData.isCheck()) {
                        listSubscribers.add(new Subscribers(aSubscriberData.getJid(), isApproved, aSubscriberData.getName()));
                    }
                }
                // With nothing checked, no request is sent and an error dialog asks the user to
                // select subscribers.
                if (listSubscribers.size() > 0) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            ChannelTask1.RequestApprovalWorker task = new ChannelTask1.RequestApprovalWorker(PendingApprovalFragmentActivity.this, null, channelID, listSubscribers, isApproved);
                            requestApprovalRef = new WeakReference<ChannelTask1.RequestApprovalWorker>(task);
                            AsynctaskUtils.executeAsyncTaskParallel(task, new Void[]{});
                        }
                    });
                } else {
                    ResponseErrorUtils.showGlobalError(PendingApprovalFragmentActivity.this, getString(R.string.alert_dialog_error_channel_approve_title), getString(R.string.alert_dialog_approve_no_select_content));
                }
            } catch (Exception e) {
                logger.error("Exception ", e);
            }
        }
    }

    private void createListener() {
        mReject.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                approveOrReject(ChannelUtils.PendingApproval.Reject);
            }
        });
        mApprove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                approveOrReject(ChannelUtils.PendingApproval.Approve);

            }
        });
        // Any scroll closes rows that were swiped open, so an open row never moves off with the
        // list.
        channelListview.setOnListViewScroll(new PullToRefreshAdapterViewBase.OnListViewScroll() {

            @Override
            public void onListViewScroll(int currentFirstVisibleItem) {
                channelView.closeOpenedItems();
            }
        });
        channelListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<SwipeListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<SwipeListView> refreshView) {
                updatePullToRefreshLabel(refreshView);
                /** Load Other Channel. */
                loadOtherChannels(++currentPage, false, adapter.getCount());
            }
        });
        channelListview.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
            }
        });
        channelListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // DO NOTHING
            }
        });
        /*swipe*/
        channelView.setSwipeListViewListener(new BaseSwipeListViewListener() {

            @Override
            public void onClosed(int position, boolean fromRight) {
            }

            @Override
            public void onListChanged() {
            }

            @Override
            public void onMove(int position, float x) {
            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {
            }

            @Override
            public void onStartClose(int position, boolean right) {
            }

            @Override
            public void onClickFrontView(int position) {
            }

            @Override
            public void onClickBackView(int position) {
                // Tapping a row's back view animates that row closed; the other swipe callbacks
                // take no action.
                channelView.closeAnimate(position);
            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {
            }

            @Override
            public void onOpened(int position, boolean toRight) {
            }
        });
    }

    /**
     * This method will be prepared data for binding list view.
     *
     * @param list
     */
    public void setListViewItem(final List<SubscriberData> list) {
        // The try only covers posting the Runnable; exceptions thrown later inside run() are not
        // caught here.
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    // Once an adapter is attached, only the data is replaced; the first result
                    // instead creates the adapter, header and swipe setup.
                    if (isAdapterExistForListView()) { /*Send to update*/
                        showListView(list.size());
                        adapter.setList(list);
                        adapter.notifyDataSetChanged();
                    } else { /*Bind list view*/
                        bindListView(list);
                    }
                    // Ends the refresh indicator on both branches.
                    channelListview.onRefreshComplete();
                }
            });
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Exception", e);
        }
    }

    /**
     * This method will be bind data with list view
     */
    public void bindListView(List<SubscriberData> list) {
        try {
            LoggerUtils.getInstance().writeLogDebug(logger, "bindListView : Bind list view with adapter");
            showListView(list.size());
            // A new adapter is created on each bind, and populateSearchView then rebuilds the
            // search header against it.
            adapter = new PendingChannelAdapter(this, list);
            channelView.setAdapter(adapter);
            populateSearchView();
            reload();
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Exception when bind listview", e);
        }
    }

    /**
     * Applies the swipe settings to the list; the left and right offsets come from SettingsManager
     * in dp and are converted to pixels, and moving the list closes all open items.
     */
    public void reload() {
        channelView.setSwipeMode(0);
        channelView.setSwipeActionLeft(3);
        channelView.setSwipeActionRight(3);
        channelView.setOffsetLeft(ScreenUtils.getInstance().convertDpToPixel(SettingsManager.getInstance().getSwipeOffsetLeft()));
        channelView.setOffsetRight(ScreenUtils.getInstance().convertDpToPixel(SettingsManager.getInstance().getSwipeOffsetRight()));
        channelView.setAnimationTime(SettingsManager.getInstance().getSwipeAnimationTime());
        channelView.setSwipeOpenOnLongPress(SettingsManager.getInstance().isSwipeOpenOnLongPress());
        channelView.setSwipeCloseAllItemsWhenMoveList(true);
        channelView.setChoiceMode(ListView.CHOICE_MODE_NONE);
    }

    /**
     * This method will add headerview for search feature
     */
    private void populateSearchView() {
        try {
            // Removes the previous header first so repeated binds do not stack several search
            // headers on the list.
            if (headerSearch != null) {
                channelView.removeHeaderView(headerSearch);
            }
            headerSearch = new SearchView(this);
            // The header is tied to the current adapter, so it has to be rebuilt whenever the
            // adapter is replaced.
            headerSearch.initAdapter(adapter, true);
            headerSearch.setOnSearchListener(new SearchView.OnSearchListener() {

                @Override
                public void onSearchResetClick() {
                }

                @Override
                public void onSearchFilter(String query) {
                    headerSearch.setKeyboardShown(false);
                }

                @Override
                public void onResetFilter(boolean isTypingSearch) {
                    // resetFilter receives the inverse of isTypingSearch: true when the reset did
                    // not come from typing.
                    adapter.resetFilter(isTypingSearch ? false : true);
                }
            });
            /** Disable auto show keyboard after select list view item. */
            headerSearch.setFocusable(true);
            headerSearch.setFocusableInTouchMode(true);
            channelView.addHeaderView(headerSearch);
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Exception in add header view in listview", e);
        }
    }

    public void showListView(int size) {
        // Example: size 0 shows the no-pending message, hides the list, and removes the button
        // bar; any positive size does the reverse.
        channelNoResult.setVisibility(size > 0 ? View.INVISIBLE : View.VISIBLE);
        channelNoResult.setText(getString(R.string.channel_no_pending_approval));
        channelListview.setVisibility(size > 0 ? View.VISIBLE : View.INVISIBLE);
        wrapperButton.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
    }

    private boolean isAdapterExistForListView() {
        // True only when the field is set and the list has an adapter attached; otherwise
        // setListViewItem takes the first-bind path.
        return (adapter != null && channelView.getAdapter() != null) ? true : false;
    }

    /**
     * This method will be show progress dialog
     */
    public void showProgressDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                // Dismisses any earlier dialog first so two processing dialogs are never shown at
                // once.
                if (dialog != null) {
                    dismissProgressDialog();
                }
                // The dialog is only created while the activity is not finishing; showing one on a
                // closing window would fail.
                if (PendingApprovalFragmentActivity.this != null && !PendingApprovalFragmentActivity.this.isFinishing()) {
                    dialog = new ProgressDialog(PendingApprovalFragmentActivity.this);
                    dialog.setMessage(getString(R.string.alert_dialog_processing));
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        });
    }

    /**
     * This method will be dimiss progress dialog
     */
    public void dismissProgressDialog() {
        try {
            // Safe to call repeatedly; it does nothing when no dialog exists or it is already
            // hidden.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            // Catch the exception in the case that dialog is not in the getActivity()
            LoggerUtils.getInstance().writeLogError(logger, "Dialog is not in the getActivity()", e);
        }
    }

    /**
     * Keys for intent extras read by this screen; ChannelID maps to "channel-id", which
     * setPrecondition uses to look up the channel id.
     */
    public enum BundleType {
        ChannelID("channel-id");


        private String type;

        BundleType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
