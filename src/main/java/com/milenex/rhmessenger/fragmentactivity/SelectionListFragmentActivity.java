/*
 * Shows a pickable list of channel categories, users to recommend, channel subscribers or channel
 * admins, and returns or acts on what the user picks. onCreate reads the list kind, selection
 * type, channel id and preselected values from the intent extras through restoreState.
 * setPrecondition then either reuses in-memory data (SelectionData, RHMContact) or starts an
 * AsyncTask worker that is handed this activity. setListViewItem builds a fresh adapter and shows
 * exactly one of three list views. The Done button collects the checked rows and stores them,
 * returns them in the result intent or starts a recommend request, depending on the list kind.
 */
package com.milenex.rhmessenger.fragmentactivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.channel.ChannelManager;
import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.adapter.GenericSelectionAdapter;
import com.milenex.rhmessenger.data.ChannelThread;
import com.milenex.rhmessenger.data.PendingIncomingMessages;
import com.milenex.rhmessenger.data.RHMContact;
import com.milenex.rhmessenger.data.SelectionData;
import com.milenex.rhmessenger.data.SubscriptionThread;
import com.milenex.rhmessenger.listener.ActivityState;
import com.milenex.rhmessenger.listener.DialogListener;
import com.milenex.rhmessenger.listener.manager.ChannelMessageListenerManager;
import com.milenex.rhmessenger.model.ContactData;
import com.milenex.rhmessenger.model.PopUpData;
import com.milenex.rhmessenger.model.SubscriberData;
import com.milenex.rhmessenger.task.ChannelTask1;
import com.milenex.rhmessenger.task.SelectionTask;
import com.milenex.rhmessenger.util.Constant;
import com.milenex.rhmessenger.util.ResponseErrorUtils;
import com.milenex.rhmessenger.widget.IndexableListView;
import com.milenex.rhmessenger.widget.PullToRefreshListView;
import com.milenex.rhmessenger.widget.RHMButton;
import com.milenex.rhmessenger.widget.RHMToast;
import com.milenex.rhmessenger.widget.SearchView;
import com.milenex.rhmessenger.widget.library.PullToRefreshBase;
import com.milenex.rhmessenger.widget.library.PullToRefreshBase.Mode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity that hosts the selection screen and, as an ActivityState, saves and restores its
 * configuration and registers itself for channel message callbacks.
 */
public class SelectionListFragmentActivity extends RHMFragmentActivity implements ActivityState {

    /**
     * Extra key under which onSubscriberListSelectFinish puts the checked SubscriberData list in
     * the result intent.
     */
    public static final String TAG_RESULT = "result";
    /**
     * Replaced with a new adapter on every setListViewItem call and null until the first list
     * arrives, which is why most handlers test it before use.
     */
    private GenericSelectionAdapter mAdapter;
    /**
     * A new dialog is created on each showProgressDialog call, so dismissProgressDialog reaches
     * only the most recently shown one.
     */
    private ProgressDialog dialog;
    /**
     * Plain list used for categories, admins and single-pick subscribers; setListViewItem keeps
     * only one of the three list views visible.
     */
    private ListView mListView;
    /**
     * Indexable list with fast scroll, used only for the user list.
     */
    private IndexableListView mListViewIndex;
    /**
     * Pull-to-refresh wrapper used for multi-pick subscriber lists, where pulling from the end
     * loads the next page.
     */
    private PullToRefreshListView mListViewPull;
    /**
     * Inner ListView of mListViewPull, assigned only in the SubscriberList branch of
     * setPrecondition; onDataRefereshCompleted reads its scroll position.
     */
    private ListView mPullList;
    /**
     * Which list to show; restored from extras, and a null value leaves the screen unconfigured.
     */
    private SelectionList mSelList;
    /**
     * Single or multiple picking; Single makes a tap on the plain list start an ownership
     * transfer.
     */
    private SelectionType mSelType;
    /**
     * Only saved and restored in this file.
     */
    private ReturnType mSelReturn;
    /**
     * Done and Cancel sit inside mWrapperAction, which setPrecondition hides and setListViewItem
     * shows only for the multi-pick lists.
     */
    private RHMButton mDone, mCancel;
    private LinearLayout mWrapperAction;
    private SearchView mSearchView;


    /**
     * Preselected values from the extras, passed unchanged into every subscriber page request.
     */
    private ArrayList<String> preValue;
    /**
     * Channel the lists and requests refer to; it stays 0 when the extras carry no channel id.
     */
    private int channelID;
    /**
     * One-based subscriber page number, reset to 1 on each new search and advanced by one on each
     * pull-up.
     */
    private int currentPage = 1;

    private static final Logger logger = LoggerFactory.getLogger(SelectionListFragmentActivity.class);

    /**
     * References to the running AsyncTasks
     */
    private WeakReference<SelectionTask.LoadDataUserWorker> loadUserRef;
    /**
     * Each reference is overwritten whenever a task of that kind starts, so only the latest task
     * is reachable, and it is held weakly so it does not keep a finished task alive.
     */
    private WeakReference<SelectionTask.RequestCategoryWorker> requestCategoryRef;
    private WeakReference<ChannelTask1.RequestRecommendWorker> recommendRef;
    private WeakReference<ChannelTask1.TransferOwnerShipWorker> transferOwnershipRef;
    private WeakReference<SelectionTask.LoadSubscriberWorker> loadSubscriberRef;
    private WeakReference<SelectionTask.LoadAdminWorker> loadAdminRef;
    private WeakReference<ChannelTask1.RequestSubscribeChannel> requestSubscriberRef;

    /**
     * Registers again on every resume, so the manager points back at this instance whenever it
     * returns to the foreground.
     */
    protected void onResume() {
        super.onResume();
        registerListener();
    }

    @Override
    public void registerListener() {
        // Hands this activity to the shared ChannelMessageListenerManager as its current
        // implementation.
        ChannelMessageListenerManager.getInstance().setCurrentImplementation(this);
    }

    /**
     * Also reached from the Cancel button and from the success toast; it sets RESULT_CANCELED,
     * finishes and plays the back slide animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
        overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The fields are written into the bundle first, so the framework stores them with the rest
        // of the instance state.
        super.onSaveInstanceState(saveState(outState));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreState(savedInstanceState);
    }

    /**
     * Each key is applied only when present, so a missing extra leaves the field as it was. Enums
     * travel as ordinals and map back through values(): a stored 1 for the selection type gives
     * Multiple. Reordering any enum's constants would therefore change the meaning of saved
     * values.
     */
    @Override
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(BundleType.SelectionType.getType()))
                mSelType = SelectionType.values()[savedInstanceState.getInt(BundleType.SelectionType.getType(), 0)];
            if (savedInstanceState.containsKey(BundleType.SeletionList.getType()))
                mSelList = SelectionList.values()[savedInstanceState.getInt(BundleType.SeletionList.getType(), 0)];
            if (savedInstanceState.containsKey(BundleType.ChannelID.getType()))
                channelID = savedInstanceState.getInt(BundleType.ChannelID.getType());
            if (savedInstanceState.containsKey(BundleType.PREVALUE.getType()))
                preValue = savedInstanceState.getStringArrayList(BundleType.PREVALUE.getType());
            if (savedInstanceState.containsKey(BundleType.RETURNTYPE.getType()))
                mSelReturn = ReturnType.values()[savedInstanceState.getInt(BundleType.RETURNTYPE.getType(), 0)];
        }
    }

    @Override
    public Bundle saveState(Bundle outState) {
        // Null enums are skipped, while channelID is always written.
        if (mSelType != null)
            outState.putInt(BundleType.SelectionType.getType(), mSelType.ordinal());
        if (mSelList != null)
            outState.putInt(BundleType.SeletionList.getType(), mSelList.ordinal());
        if (preValue != null)
            outState.putStringArrayList(BundleType.PREVALUE.getType(), preValue);
        if (mSelReturn != null)
            outState.putInt(BundleType.RETURNTYPE.getType(), mSelReturn.ordinal());
        outState.putInt(BundleType.ChannelID.getType(), channelID);
        return outState;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the screen opens, even though the layout contains a
        // search field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        // Order matters: setPrecondition needs the views found by findViewUIId, and createListener
        // attaches handlers to those same views.
        setContentView(R.layout.ui_select_item_list);
        findViewUIId();
        setPrecondition();
        createListener();
    }

    @Override
    public void findViewUIId() {
        // Lets the base activity find its own views before this screen's views are looked up.
        super.findViewUIId();
        mSearchView = (SearchView) findViewById(R.id.wrapper_search);
        mWrapperAction = (LinearLayout) findViewById(R.id.wrapper_button);
        mCancel = (RHMButton) findViewById(R.id.cancel);
        mDone = (RHMButton) findViewById(R.id.done);
        mListViewIndex = (IndexableListView) findViewById(R.id.list_index);
        mListView = (ListView) findViewById(R.id.list_normal);
        mListViewPull = (PullToRefreshListView) findViewById(R.id.list_pull);
    }

    /**
     * Reads the configuration from the intent extras through restoreState, hides the action
     * buttons and sets a default pull mode. The screen stays empty when the list kind or selection
     * type is missing. Any exception in the branches is logged rather than thrown, so bad cached
     * data does not crash creation.
     */
    private void setPrecondition() {
        restoreState(getIntent().getExtras());
        mWrapperAction.setVisibility(View.GONE);
        mListViewPull.setMode(Mode.PULL_FROM_END);
        if (mSelList != null && mSelType != null) {
            // The action bar title comes from the list kind's resID.
            super.initiateActionBar(mSelList.getResID(), 0, null, null);
            try {
                switch (mSelList) {
                    case ChannelCategory:
                        mListViewPull.setMode(Mode.DISABLED);
                        mSearchView.setVisibility(View.GONE);
                        // Cached category content is reused. Each item is first unchecked and then
                        // checked if its id equals a selected string parsed as an int; for
                        // example, selected ["3","7"] checks the items with ids 3 and 7. A
                        // non-numeric entry throws, and the outer catch then logs it.
                        List<?> tempList = SelectionData.getInstance().getListContent();
                        if (tempList != null && tempList.size() > 0) {
                            List<PopUpData> tempContent = (List<PopUpData>) tempList;
                            List<String> tempSelected = (List<String>) SelectionData.getInstance().getListSelected();
                            for (int i = 0; i < tempContent.size(); i++) {
                                tempContent.get(i).setChecked(false);
                                for (String aSelected : tempSelected) {
                                    if (tempContent.get(i).getId() == Integer.parseInt(aSelected)) {
                                        tempContent.get(i).setChecked(true);
                                        break;
                                    }
                                }
                            }
                            setListViewItem(tempContent);
                        }else{
                            // With no cached categories, they are fetched by a background worker
                            // started in parallel.
                            SelectionTask.RequestCategoryWorker task = new SelectionTask.RequestCategoryWorker(SelectionListFragmentActivity.this);
                            requestCategoryRef = new WeakReference<>(task);
                            AsynctaskUtils.executeAsyncTaskParallel(task);
                        }
                        break;
                    // Group members only get a visible search field here; this branch starts no
                    // load.
                    case GroupMember:
                        mListViewPull.setMode(Mode.DISABLED);
                        mSearchView.setVisibility(View.VISIBLE);
                        break;
                    case UserList:
                        mListViewPull.setMode(Mode.DISABLED);
                        mSearchView.setVisibility(View.VISIBLE);
                        // Contacts already held in memory are wrapped right away; an empty or null
                        // list instead triggers a background load.
                        List<ContactData> listCurrentUser = RHMContact.getInstance().getAllUserList();
                        if (listCurrentUser != null && listCurrentUser.size() > 0) {
                            repopulateContactData(listCurrentUser);
                        } else {
                            // Task creation is posted to the UI thread, which runs it at once when
                            // the caller is already on that thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SelectionTask.LoadDataUserWorker task = new SelectionTask.LoadDataUserWorker(SelectionListFragmentActivity.this);
                                    loadUserRef = new WeakReference<SelectionTask.LoadDataUserWorker>(task);
                                    AsynctaskUtils.executeAsyncTaskParallel(task, getString(SelectionList.UserList.getLayoutID()));
                                }
                            });
                        }
                        break;
                    case SubscriberList:
                        // Pulling from the end drives paging. The context menu is registered on
                        // the inner list, and the first page is requested with no keyword and a
                        // previous size of 0.
                        mListViewPull.setMode(Mode.PULL_FROM_END);
                        updatePullToRefreshLabel(mListViewPull);
                        mPullList = mListViewPull.getRefreshableView();
                        mPullList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                        registerForContextMenu(mPullList);
                        mSearchView.setVisibility(View.VISIBLE);
                        loadSubscriber(channelID, currentPage, null, 0, preValue);
                        break;
                    case AdminList:
                        // Admins are loaded in one request, with paging disabled.
                        mListViewPull.setMode(Mode.DISABLED);
                        mSearchView.setVisibility(View.VISIBLE);
                        loadAdmin(channelID);
                        break;
                    default:
                        mListViewPull.setMode(Mode.DISABLED);
                        break;
                }
            } catch (Exception e) {
                logger.error("Exception ", e);
            }
        }
    }

    /**
     * Load admin with channelID
     *
     * @param channelID
     */
    private void loadAdmin(final int channelID) {
        // Posting to the UI thread lets this be called from any thread while the AsyncTask is
        // still created and started on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SelectionTask.LoadAdminWorker task = new SelectionTask.LoadAdminWorker(SelectionListFragmentActivity.this,
                        channelID, ListingFragmentActivity.ListingActivityType.ChannelAdmin);
                loadAdminRef = new WeakReference<SelectionTask.LoadAdminWorker>(task);
                AsynctaskUtils.executeAsyncTaskParallel(task);
            }
        });
    }

    /**
     * show finish dialog after change owner of group
     *
     * @param channel
     */
    public void showOwnerShipFinish(final Channel channel) {
        // Shows a non-cancelable two-button toast after ownership has changed. The right button
        // keeps the user as a subscriber, marks the channel and subscription data for update and
        // closes with RESULT_GRANT_OWNERSHIP. The left button starts a RequestSubscribeChannel
        // task with the flag false.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final RHMToast mOwnerShip = new RHMToast(SelectionListFragmentActivity.this, RHMToast.ToastButtonType.Double);
                mOwnerShip.setContent(getString(R.string.alert_dialog_channel_owner_change_title),
                        getString(R.string.alert_dialog_channel_owner_change_content),
                        getString(R.string.alert_dialog_channel_owner_change_leave),
                        getString(R.string.alert_dialog_channel_owner_change_subscriber));
                mOwnerShip.setCancelable(false);
                mOwnerShip.setDialogButtonClickListener(new DialogListener() {
                    @Override
                    public void onRightButtonClick() {
                        dismissAlertDialog(mOwnerShip);
                        ChannelManager.getInstance().requestStayAsSubcriber(channel);
                        ChannelThread.getInstance().setUpdate(true);
                        SubscriptionThread.getInstance().setUpdate(true);
                        finishOwnerActivity();
                    }

                    @Override
                    public void onLeftButtonClick() {
                        dismissAlertDialog(mOwnerShip);
                        ChannelTask1.RequestSubscribeChannel task = new ChannelTask1.RequestSubscribeChannel(SelectionListFragmentActivity.this, channel, false);
                        requestSubscriberRef = new WeakReference<ChannelTask1.RequestSubscribeChannel>(task);
                        AsynctaskUtils.executeAsyncTaskParallel(task);
                    }
                });
                dismissAlertDialog(mOwnerShip);
                mOwnerShip.show();
            }
        });
    }

    /**
     * Closes the screen through slideBack with RESULT_GRANT_OWNERSHIP as the result code.
     */
    public void finishOwnerActivity() {
        slideBack(Constant.RESULT_GRANT_OWNERSHIP);
    }


    /**
     * Transfer ownership
     *
     * @param responseData
     */
    private void transferOwnerShip(final PopUpData responseData, final String channelID) {
        // Reached from a tap on the plain list in Single mode; the channel id arrives already
        // converted to a string.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChannelTask1.TransferOwnerShipWorker task = new ChannelTask1.TransferOwnerShipWorker(SelectionListFragmentActivity.this, responseData, channelID);
                transferOwnershipRef = new WeakReference<ChannelTask1.TransferOwnerShipWorker>(task);
                AsynctaskUtils.executeAsyncTaskParallel(task);
            }
        });
    }

    /**
     * Show success message and finish actvity
     */
    public void showSuccess() {
        // Skips the toast while the activity is finishing. Its button goes through onBackPressed,
        // so the caller receives RESULT_CANCELED even after a successful recommendation.
        if (SelectionListFragmentActivity.this != null && !isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final RHMToast successToast = new RHMToast(SelectionListFragmentActivity.this, RHMToast.ToastButtonType.Single);
                    successToast.setContent(getString(R.string.alert_dialog_recommend_success_title), getString(R.string.alert_dialog_recommend_success_content), null, getString(R.string.alert_dialog_recommend_success_button));
                    successToast.setDialogButtonClickListener(new DialogListener() {
                        @Override
                        public void onRightButtonClick() {
                            dismissAlertDialog(successToast);
                            onBackPressed();
                        }

                        @Override
                        public void onLeftButtonClick() {
                        }
                    });
                    dismissAlertDialog(successToast);
                    successToast.show();
                }
            });
        }
    }

    /**
     * Load a page of the channel's subscribers
     */
    private void loadSubscriber(final int channelID, final int currentPage, final String keyword, final int currentSize, final List<String> preValue) {
        // The parameters shadow the fields of the same names. currentSize is the number of rows
        // shown before this request, and keyword null means no filter.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SelectionTask.LoadSubscriberWorker task = new SelectionTask.LoadSubscriberWorker(SelectionListFragmentActivity.this, channelID, currentPage, keyword, currentSize, preValue);
                loadSubscriberRef = new WeakReference<SelectionTask.LoadSubscriberWorker>(task);
                AsynctaskUtils.executeAsyncTaskParallel(task);
            }
        });
    }

    public void onRefreshComplete(List<PopUpData> list, int count, int previousSize) {
        // Ignored unless the pull list and adapter exist and the type is Multiple, Multiple_Index,
        // PULL_MULTIPLE or PULL_SINGLE. A Single or Single_Index screen never applies paged
        // results here.
        if (mListViewPull != null && mAdapter != null && mSelType != null && (mSelType.equals(SelectionType.Multiple) || mSelType.equals(SelectionType.Multiple_Index) || mSelType.equals(SelectionType.PULL_MULTIPLE) || mSelType.equals(SelectionType.PULL_SINGLE))) {
            mListViewPull.onRefreshComplete();
            onDataRefereshCompleted(list, count, previousSize);
        }
    }

    /**
     * Calling this method when load data completely
     *
     * @param list
     */
    public void onDataRefereshCompleted(List<PopUpData> list, int count, int previousSize) {
        // Records the first visible row and the pixel offset of the top child before swapping the
        // data. For example, if the user was at row 12 with the top child at -30 px, the list
        // returns to that row and offset.
        int old_pos = mPullList.getFirstVisiblePosition();
        View v = mPullList.getChildAt(0);
        int top = (v == null) ? 0 : (v.getTop());
        if (mAdapter != null) {
            mPullList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            mAdapter.setNotifyOnChange(false);
            mAdapter.setList(list);
            mAdapter.notifyDataSetChanged();
            // The position is restored only when rows were added, for example count 40 against
            // previousSize 20. When the count did not grow, the list stays where the adapter
            // change leaves it.
            if (count > previousSize) {
                mPullList.setSelectionFromTop(old_pos, top);
            }
        }
    }

    public List<PopUpData> getListAdapter() {
        // Returns an empty list rather than null before any adapter exists, so callers can iterate
        // without checking.
        return mAdapter != null ? mAdapter.getDataSet() : new ArrayList<PopUpData>();
    }

    /**
     * Repopulate each @ContactData in the list
     */
    public void repopulateContactData(List<ContactData> list) {
        // A null list is ignored. Otherwise every contact is wrapped unchecked, so no user is
        // preselected.
        if (list != null) {
            List<PopUpData> temp = new ArrayList<PopUpData>();
            for (ContactData aContactData : list) {
                temp.add(new PopUpData(false, aContactData));
            }
            setListViewItem(temp);
        }
    }

    public void setListViewItem(List<PopUpData> list) {
        // Builds a new adapter on every call, and the list kind picks the view: categories use the
        // plain list with buttons, and users use the indexable list with fast scroll and buttons.
        // Subscribers use the plain list without buttons in Single mode and the pull list
        // otherwise, and admins use the plain list without buttons. GroupMember has no case, so
        // nothing is shown for it.
        switch (mSelList) {
            case ChannelCategory:
                mAdapter = new GenericSelectionAdapter(SelectionListFragmentActivity.this, list, true, mSelList);
                mListView.setAdapter(mAdapter);
                mListView.setVisibility(View.VISIBLE);
                mListViewIndex.setVisibility(View.GONE);
                mListViewPull.setVisibility(View.GONE);
                mWrapperAction.setVisibility(View.VISIBLE);
                break;
            case UserList:
                mAdapter = new GenericSelectionAdapter(SelectionListFragmentActivity.this, list, true, mSelList);
                mSearchView.initAdapter(mAdapter, true);
                mListViewIndex.setAdapter(mAdapter);
                mListViewIndex.setFastScrollEnabled(true);
                mListViewIndex.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                mListViewPull.setVisibility(View.GONE);
                mWrapperAction.setVisibility(View.VISIBLE);
                break;
            case SubscriberList:
                // In Single mode the row tap on mListView starts an ownership transfer, so the
                // Done and Cancel bar is hidden.
                if (mSelType.equals(SelectionType.Single)) {
                    mAdapter = new GenericSelectionAdapter(SelectionListFragmentActivity.this, list, false, mSelList);
                    mSearchView.initAdapter(mAdapter, false);
                    mListView.setAdapter(mAdapter);
                    mListView.setVisibility(View.VISIBLE);
                    mListViewIndex.setVisibility(View.GONE);
                    mListViewPull.setVisibility(View.GONE);
                    mWrapperAction.setVisibility(View.GONE);
                } else {
                    mAdapter = new GenericSelectionAdapter(SelectionListFragmentActivity.this, list, true, mSelList);
                    mSearchView.initAdapter(mAdapter, false);
                    mListViewPull.setAdapter(mAdapter);
                    mListViewPull.setVisibility(View.VISIBLE);
                    mListViewIndex.setVisibility(View.GONE);
                    mListView.setVisibility(View.GONE);
                    // The inner list is made visible along with its wrapper; it was set up earlier
                    // in setPrecondition.
                    mPullList.setVisibility(View.VISIBLE);
                    mWrapperAction.setVisibility(View.VISIBLE);
                }
                break;
            case AdminList:
                mAdapter = new GenericSelectionAdapter(SelectionListFragmentActivity.this, list, false, mSelList);
                mSearchView.initAdapter(mAdapter, true);
                mListView.setAdapter(mAdapter);
                mListView.setVisibility(View.VISIBLE);
                mListViewIndex.setVisibility(View.GONE);
                mListViewPull.setVisibility(View.GONE);
                mWrapperAction.setVisibility(View.GONE);
                break;
        }
    }

    private void createListener() {
        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done acts per list kind, and the AdminList and GroupMember cases do nothing.
                switch (mSelList) {
                    case ChannelCategory:
                        // The ids of the checked categories are collected as strings, and both the
                        // full list and the selection are stored in SelectionData. The next time
                        // the screen opens, setPrecondition rebuilds the checks from them.
                        List<String> list = new ArrayList<String>();
                        for (PopUpData aPopUpData : mAdapter.getDataSet()) {
                            if (aPopUpData.isChecked())
                                list.add(Integer.toString(aPopUpData.getId()));
                        }
                        SelectionData.getInstance().setListContent(mAdapter.getDataSet());
                        SelectionData.getInstance().setListSelected(list);
                        setResult(RESULT_OK);
                        finish();
                        overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
                        break;
                    case UserList:
                        onUserListSelectedFinish();
                        break;
                    case SubscriberList:
                        onSubscriberListSelectFinish();
                        break;

                    case AdminList:
                        break;
                    case GroupMember:
                        break;
                }
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only Single mode reacts: the tapped item becomes the target of an ownership
                // transfer of channelID.
                if (mSelList != null && mSelType != null && mAdapter != null) {
                    if (mSelType.equals(SelectionType.Single)) {
                        PopUpData data = mAdapter.getItem(position);
                        if (data != null)
                            transferOwnerShip(data, Integer.toString(channelID));
                    }
                }
            }
        });

        mListViewIndex.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's jid and selection state are read from its text views. "selected"
                // unchecks the contact and "unselected" checks it, compared case-insensitively;
                // any other text changes nothing.
                String jid = ((TextView) view.findViewById(R.id.contact_jid)).getText().toString();
                String contactSelected = ((TextView) view.findViewById(R.id.contact_selected)).getText().toString();
                LoggerUtils.getInstance().writeLogDebug(logger, "createListener : ListView item  is clicked");
                if (contactSelected.equalsIgnoreCase("selected")) {
                    mAdapter.setCheckFromJID(jid, false);
                    mAdapter.notifyDataSetChanged();
                } else if (contactSelected.equalsIgnoreCase("unselected")) {
                    mAdapter.setCheckFromJID(jid, true);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        mSearchView.setOnSearchListener(new SearchView.OnSearchListener() {
            @Override
            public void onSearchFilter(String keyword) {
                // Only the subscriber list searches through the server: the adapter cache is
                // copied, paging restarts at page 1 and the keyword is sent with a previous size
                // of 0.
                if (mSelList.equals(SelectionList.SubscriberList)) {
                    if (mAdapter != null) {
                        mAdapter.copyCache();
                    }
                    currentPage = 1;
                    loadSubscriber(channelID, currentPage, keyword, 0, preValue);
                }
            }

            @Override
            public void onSearchResetClick() {
            }

            @Override
            public void onResetFilter(boolean isTypingSearch) {
                // Clears the adapter's filter when the search is reset.
                if (mAdapter != null)
                    mAdapter.resetFilter();
            }

        });

        // Only pull-up is handled, because the pull list is never set to pull from the start.
        mListViewPull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up advances currentPage and asks for that page, keeps the current search text, and
                // passes the number of rows already shown as the previous size. That size is what
                // onDataRefereshCompleted compares against the new count.
                loadSubscriber(channelID, ++currentPage,
                        mSearchView.getCurrentText(), mAdapter != null ? mAdapter.getCount() : 0, preValue);
            }
        });
    }

    public void showProgressDialog() {
        // No dialog is shown while finishing. It cannot be cancelled, so it stays up until
        // dismissProgressDialog is called.
        if (!isFinishing()) {
            dialog = new ProgressDialog(this);
            dialog.setMessage(getResources().getString(R.string.alert_dialog_wait));
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    public void dismissProgressDialog() {
        // Dismissing can throw once the dialog's window has gone, so the error is logged instead
        // of crashing.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Dialog is not in the context", e);
        }
    }

    public void updatePullToRefreshLabel(PullToRefreshBase<ListView> listview) {
        // Sets the pull, release and refreshing texts from string resources.
        listview.getLoadingLayoutProxy().setPullLabel(getString(R.string.ptr_pull_to_refresh));
        listview.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.ptr_release_to_refresh));
        listview.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.ptr_refreshing));
    }

    private void onUserListSelectedFinish() {
        // Collects the jids of checked rows that carry contact data. If there is at least one, a
        // recommend request is started; otherwise an error dialog says nothing was selected. The
        // screen is not closed here.
        if (mAdapter != null) {
            List<PopUpData> list = mAdapter.getDataSet();
            List<String> listJID = new ArrayList<String>();
            for (PopUpData aPopUpData : list) {
                if (aPopUpData != null &&
                        aPopUpData.isChecked() &&
                        aPopUpData.getContactData() != null) {
                    listJID.add(aPopUpData.getContactData().getJid());
                }
            }
            if (listJID.size() > 0) {
                ChannelTask1.RequestRecommendWorker task = new ChannelTask1.RequestRecommendWorker(this, channelID, listJID);
                recommendRef = new WeakReference<ChannelTask1.RequestRecommendWorker>(task);
                AsynctaskUtils.executeAsyncTaskParallel(task);
            } else {
                ResponseErrorUtils.showGlobalError(this, getString(R.string.alert_dialog_error_channel_recommned_title),
                        getString(R.string.alert_dialog_recommend_non_selected_content));
            }
        }
    }

    private void onSubscriberListSelectFinish() {
        // Checked rows' SubscriberData go into the launching intent, which is reused as the result
        // with RESULT_OK before the screen closes.
        if (mAdapter != null) {
            List<PopUpData> list = mAdapter.getDataSet();
            ArrayList<SubscriberData> tempList = new ArrayList<SubscriberData>();
            for (PopUpData aPopUpData : list) {
                if (aPopUpData.isChecked()) tempList.add(aPopUpData.getSubscriberData());
            }
            Intent intent = getIntent();
            intent.putParcelableArrayListExtra(SelectionListFragmentActivity.TAG_RESULT, tempList);
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
        }
    }

    /* Callback */
    @Override
    public void onRecommendCallBack(MessageGlobalModel model) {
        // Queues the incoming model in the shared pending-messages store.
        PendingIncomingMessages.getInstance().addNewPendingBeta(model);
    }

    /**
     * List kinds, each with an action bar title (resID) and a row layout (layoutID). Their
     * ordinals are saved in bundles, and toString returns the same fixed text for every constant.
     */
    public enum SelectionList {
        ChannelCategory(R.string.action_title_select_category, R.layout.ui_select_category_item),
        GroupMember(R.string.action_title_select_group, R.layout.ui_select_user_item),
        UserList(R.string.action_title_select_users, R.layout.ui_select_user_item),
        SubscriberList(R.string.action_title_select_subscriber, R.layout.ui_select_category_item),
        AdminList(R.string.action_title_select_admin, R.layout.ui_select_category_item);

        private int resID;
        private int layoutID;

        SelectionList(int resID, int layoutID) {
            this.resID = resID;
            this.layoutID = layoutID;
        }

        public int getLayoutID() {
            return layoutID;
        }

        public int getResID() {
            return resID;
        }

        @Override
        public String toString() {
            return "Selection List";
        }
    }

    /**
     * Picking modes: Single enables tap-to-transfer, and onRefreshComplete accepts only Multiple,
     * Multiple_Index and the two PULL modes. Ordinals are saved in bundles.
     */
    public enum SelectionType {
        Single, Multiple,
        Single_Index, Multiple_Index,
        PULL_SINGLE, PULL_MULTIPLE;

        @Override
        public String toString() {
            return "Selection Type";
        }
    }

    /**
     * Result mode, read from the extras and kept across state saves.
     */
    public enum ReturnType {
        GetResult, PostResult
    }

    /**
     * Keys shared by the intent extras and saved instance state; a caller must use these exact
     * strings for restoreState to find its values.
     */
    public enum BundleType {
        SelectionType("selection-type"),
        SeletionList("selection-list"),
        ChannelID("channelID"),
        PREVALUE("prevalue"),
        RETURNTYPE("returnType");

        private String type;

        BundleType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
