package com.milenex.rhmessenger.fragment;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.client.channel.ChannelExtension.ChannelSubscriptionStatus;
import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.client.handler.presence.channel.PresenceChannelHandler;
import com.milenex.inphochat.listener.ChannelListener;
import com.milenex.inphochat.listener.ChatListener;
import com.milenex.inphochat.listener.FlagChannelListener;
import com.milenex.inphochat.model.ImagesModel;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.ChannelListType;
import com.milenex.inphochat.modeldata.ChannelListType.ListType;
import com.milenex.inphochat.modeldata.FlagNotification;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.NetworkManager;
import com.milenex.notification.PushNotification;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.adapter.ChannelListAdapter;
import com.milenex.rhmessenger.data.ChannelMarket;
import com.milenex.rhmessenger.data.ChannelThread;
import com.milenex.rhmessenger.data.ChatStatus;
import com.milenex.rhmessenger.data.NotificationCache;
import com.milenex.rhmessenger.data.PendingIncomingMessages;
import com.milenex.rhmessenger.data.SubscriptionThread;
import com.milenex.rhmessenger.fragmentactivity.ChattingFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.HomeFragmentActivity;
import com.milenex.rhmessenger.fragments.ChannelFragment;
import com.milenex.rhmessenger.fragments.ChannelMarketFragment;
import com.milenex.rhmessenger.fragments.PromotionFragment;
import com.milenex.rhmessenger.fragments.RHMFragment;
import com.milenex.rhmessenger.fragments.SubscriptionFragment;
import com.milenex.rhmessenger.listener.ActivityState;
import com.milenex.rhmessenger.listener.DialogListener;
import com.milenex.rhmessenger.listener.FragmentListener;
import com.milenex.rhmessenger.listener.OnRowListClick;
import com.milenex.rhmessenger.listener.manager.ChannelCacheListenerManager;
import com.milenex.rhmessenger.listener.manager.ChannelMessageListenerManager;
import com.milenex.rhmessenger.listener.manager.ChatListenerManager;
import com.milenex.rhmessenger.model.ChannelData;
import com.milenex.rhmessenger.task.ChannelTask1;
import com.milenex.rhmessenger.task.ChannelTask1.DeleteChannelThreadWorker;
import com.milenex.rhmessenger.task.ChannelTask1.MultiThreadDelete;
import com.milenex.rhmessenger.task.ChannelTask1.RequestChannelPromotionTask;
import com.milenex.rhmessenger.task.ChannelTask1.RequestChannelTab;
import com.milenex.rhmessenger.task.ChannelTask1.RequestUpdateDetailWorker;
import com.milenex.rhmessenger.task.ChannelTask1.UpdateChannelThreadWorker;
import com.milenex.rhmessenger.task.ChannelTask1.UpdateNextChannelThreadWorker;
import com.milenex.rhmessenger.task.ChannelTask1.UpdateSingleChannel;
import com.milenex.rhmessenger.util.ChannelUtils;
import com.milenex.rhmessenger.util.ChannelUtils.ChannelContent;
import com.milenex.rhmessenger.util.Constant;
import com.milenex.rhmessenger.util.IntentUtils;
import com.milenex.rhmessenger.util.ScreenUtils;
import com.milenex.rhmessenger.util.SettingsManager;
import com.milenex.rhmessenger.widget.BaseSwipeListViewListener;
import com.milenex.rhmessenger.widget.ErrorMessage;
import com.milenex.rhmessenger.widget.PullToRefreshSwipeListView;
import com.milenex.rhmessenger.widget.RHMChannelDataView;
import com.milenex.rhmessenger.widget.RHMTextView;
import com.milenex.rhmessenger.widget.RHMToast;
import com.milenex.rhmessenger.widget.SearchView;
import com.milenex.rhmessenger.widget.SwipeListView;
import com.milenex.rhmessenger.widget.TimerProgressDialog;
import com.milenex.rhmessenger.widget.library.PullToRefreshAdapterViewBase.OnListViewScroll;
import com.milenex.rhmessenger.widget.library.PullToRefreshBase;
import com.milenex.rhmessenger.widget.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.milenex.rhmessenger.widget.library.PullToRefreshBase.OnRefreshListener2;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shows one channel list tab. `type` picks which list is shown and drives every per-tab branch.
 * `parentType` keeps the type given under KEY_FRAGMENT. The listener interfaces only receive
 * callbacks after registerListener has run in onResume.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class TabChannelListFragment extends RHMFragment implements FragmentListener,
        ChannelListener, ChatListener, ActivityState,
        NotificationCache.OnCacheUpdateListener, FlagChannelListener {

    /**
     * KEY_FRAGMENT and KEY_CONTENT hold ListType ordinals. Reordering the ListType constants
     * changes what already saved bundles and arguments mean.
     */
    public final static String KEY_FRAGMENT = "typefragment";
    public final static String KEY_CONTENT = "typeContent";
    /**
     * If a bundle holds this key, the tab is forced to CATEGORY_ITEM. The value is the category id
     * as a string and is later parsed with Integer.parseInt.
     */
    public final static String KEY_ID = "typeID";
    public final static String KEY_TITLE = "typeTitle";
    public final static String KEY_PROMO_ID = "promoId";

    private final static Logger logger = LoggerFactory
            .getLogger(TabChannelListFragment.class);


    /**
     * Content (Tablist Normal)
     */
    private ChannelListType.ListType type = ChannelListType.ListType.FEATURED;
    /**
     * Set only from KEY_FRAGMENT. `type` may later be replaced by KEY_CONTENT or by CATEGORY_ITEM,
     * but this field is not. reload() uses it to choose the swipe configuration.
     */
    private ChannelListType.ListType parentType;
    private PullToRefreshSwipeListView channelListview;
    private SwipeListView channelView;
    private ChannelListAdapter adapter;
    private SearchView headerSearch;
    private ChannelTask1.MultiThreadDelete taskMultiDelete;
    private List<ChannelData> listMultiDelete;
    private TimerProgressDialog dialog;
    /**
     * These tasks are held weakly so the fragment does not keep them alive. Only
     * updateChannelThreadRef is read back, to avoid starting a second full reload.
     */
    private WeakReference<ChannelTask1.UpdateChannelThreadWorker> updateChannelThreadRef;
    private WeakReference<ChannelTask1.UpdateNextChannelThreadWorker> updateNextChannelRef;
    private WeakReference<ChannelTask1.UpdateSingleChannel> updateSingleChannelRef;
    private WeakReference<ChannelTask1.RequestChannelTab> requestChannelTabRef;
    private WeakReference<ChannelTask1.RequestUpdateDetailWorker> requestUpdateDetailRef;
    private WeakReference<ChannelTask1.RequestChannelPromotionTask> requestChannelPromotionTaskWeakReference;

    private RHMToast mToast;
    private TextView channelNoResult;
    private String currentID;
    private String categoryTitle;
    private int currentPage;
    private String currentRequestID;


    /**
     * View UI
     */
    private RHMTextView mTitle;
    private View mView;
    protected Dialog aToast;

    private String promoId;

    /**
     * Row callbacks handed to every adapter this fragment creates. A swipe delete asks for
     * confirmation using the current tab type.
     */
    private OnRowListClick<ChannelData> onRowListClick = new OnRowListClick<ChannelData>() {

        @Override
        public void onSwipeDeleteClicked(ChannelData object) {
            if (adapter != null)
                showDialogDelete(SINGLE_DELETE, object, type);
        }

        @Override
        public void onRowClick(ChannelData object) {
        }

        @Override
        public void onIconClick(ChannelData object) {
            IntentUtils.onNotificationApproval(getActivity(),
                    object.getChannelID(), true
            );
        }
    };


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(saveState(outState));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        restoreState(savedInstanceState);
    }

    /**
     * The order of these steps matters. KEY_FRAGMENT sets both type and parentType. KEY_CONTENT
     * may then override type, but only under CHANNELMARKET. A category id is applied last, so it
     * always wins and forces CATEGORY_ITEM.
     */
    @Override
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(KEY_FRAGMENT)) {
                // An ordinal outside ListType.values() throws ArrayIndexOutOfBoundsException.
                // Unlike in onCreate, nothing catches it here.
                type = ListType.values()[savedInstanceState.getInt(KEY_FRAGMENT)];
                parentType = type;
            }

            // Relies on parentType being set, either just above or by an earlier onCreate.
            if (parentType.equals(ListType.CHANNELMARKET)) {
                if (savedInstanceState.containsKey(KEY_CONTENT))
                    type = ListType.values()[savedInstanceState.getInt(KEY_CONTENT)];
            }

            if (savedInstanceState.containsKey(KEY_ID)) {
                type = ListType.CATEGORY_ITEM;
                currentID = savedInstanceState.getString(KEY_ID);
            }

            if (savedInstanceState.containsKey(KEY_TITLE))
                categoryTitle = savedInstanceState.getString(KEY_TITLE);
        }
    }

    @Override
    public Bundle saveState(Bundle outState) {
        if (outState != null) {

            if (type != null) {
                // KEY_FRAGMENT keeps the parent type and KEY_CONTENT the current type, so on
                // restore parentType stays as it was.
                outState.putInt(KEY_FRAGMENT, (parentType != null ? parentType : type).ordinal());
                outState.putInt(KEY_CONTENT, type.ordinal());
            }

            if (currentID != null)
                outState.putString(KEY_ID, currentID);

            if (categoryTitle != null)
                outState.putString(KEY_TITLE, categoryTitle);
        }

        return null;
    }

    /**
     * The title view belongs to the activity, not to this fragment. Category item pages show the
     * category name when one is known; every other tab shows its type's string resource.
     */
    private void updateTitle() {
        if (getActivity() != null && type != null) {
            mTitle = (RHMTextView) getActivity().findViewById(R.id.custom_label);
            if (mTitle != null) {
                if (type.equals(ListType.CATEGORY_ITEM) && categoryTitle != null)
                    mTitle.setText(categoryTitle);
                else
                    mTitle.setText(getString(type.getTitleID()));
            }
        }
    }

    /**
     * Order: set the title, register listeners so callbacks during the reload reach this fragment,
     * load data, close any swiped rows, then refresh details for the rows on screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
        registerListener();
        updateData();

        if (channelView != null) {
            channelView.closeOpenedItems();
            channelView.invalidateViews();
        }

        requestListingVisible();
    }

    /**
     * Each manager keeps a single current implementation, so the most recently resumed fragment
     * receives the callbacks.
     */
    public void registerListener() {
        ChatListenerManager.getInstance().setCurrentImplementation(this);
        ChannelCacheListenerManager.getInstance().setCurrentImplementation(this);
        ChannelMessageListenerManager.getInstance().setCurrentImplementation(this);

        PresenceChannelHandler.getInstance().setFlagChannelListener(this);
    }

    /**
     * getActivity() is not checked here, so this must only be called while the fragment is
     * attached.
     */
    public void resetDeleted() {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (channelView != null)
                    channelView.closeOpenedItems();
            }
        });
    }

    /**
     * Reads the same keys as restoreState, plus the promotion id. Any exception, such as a bad
     * ordinal or a null parentType, is logged. The fields assigned before the failure keep their
     * values and the rest keep their defaults (type FEATURED, null ids).
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {

                if (bundle.containsKey(KEY_FRAGMENT)) {
                    type = ListType.values()[bundle.getInt(KEY_FRAGMENT)];
                    parentType = type;
                }

                if (parentType.equals(ListType.CHANNELMARKET)) {
                    if (bundle.containsKey(KEY_CONTENT))
                        type = ListType.values()[bundle.getInt(KEY_CONTENT)];
                }

                if (bundle.containsKey(KEY_ID)) {
                    type = ListType.CATEGORY_ITEM;
                    currentID = bundle.getString(KEY_ID);
                }

                if (bundle.containsKey(KEY_TITLE))
                    categoryTitle = bundle.getString(KEY_TITLE);

                if (bundle.containsKey(KEY_PROMO_ID))
                    promoId = bundle.getString(KEY_PROMO_ID);
            }
        } catch (Exception e) {
            logger.error("Exception ", e);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // SOFT_INPUT_ADJUST_NOTHING stops the keyboard opened by the search header from resizing
        // or panning the window.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // The inflated view is cached, so finding views and wiring listeners happen once per
        // fragment instance, not on every onCreateView.
        if (mView == null)
            createNewView(inflater, container);

        return mView;
    }

    /**
     * setPreCondition needs channelListview from findViewUI, and createListener needs channelView
     * from setPreCondition, so this order is required.
     */
    public void createNewView(LayoutInflater inflater, ViewGroup container) {
        mView = getView(inflater, container, R.layout.ui_channel_list_fragment,
                false);
        findViewUI();
        setPreCondition();
        createListener();
    }

    /**
     * Maps the on-screen list positions to adapter indexes. Example: with one header, visible
     * positions 0 to 5 and 20 items, firstPosition -1 is clamped to 0 and the result is items 0 to
     * 4. Any failure is logged and null is returned.
     */
    private List<ChannelData> getListViewDataSetVisible() {
        List<ChannelData> list = null;
        try {
            if (adapter != null && adapter.getCount() != 0) {
                int first = channelView.getFirstVisiblePosition();
                int last = channelView.getLastVisiblePosition();
                int firstPosition = first - channelView.getHeaderViewsCount();
                if (firstPosition < 0)
                    firstPosition = 0;
                if (last > adapter.getCount())
                    last = adapter.getCount();
                // The sublist is taken from a copy, so later changes to the adapter's list do not
                // disturb it.
                List<ChannelData> tempList = new ArrayList<ChannelData>(adapter.getList());
                list = tempList.subList(firstPosition, last);
            }
        } catch (Exception e) {
            logger.error("Exception ", e);
        }
        return list;
    }


    /**
     * Category lists are skipped. Details are requested only for rows currently visible, and only
     * when a connection is available.
     */
    private void requestListingVisible() {
        if (adapter != null && !type.equals(ListType.CATEGORY)) {
            List<ChannelData> list = getListViewDataSetVisible();
            if (list != null && list.size() > 0 && NetworkManager.getInstance().isConnectingToInternet()) {
                RequestUpdateDetailWorker task = new RequestUpdateDetailWorker(this, list, type);
                requestUpdateDetailRef = new WeakReference<RequestUpdateDetailWorker>(task);
                AsynctaskUtils.executeAsyncTaskParallel(task);
            }
        }
    }


    /**
     * Ignored unless the update is for this tab's type. A Deleted status rebuilds the whole list
     * from the cache. Any other status replaces the row and redraws only that row.
     */
    public void updateChannel(final ChannelData channel, final ListType updateListType) {
        if (type.equals(updateListType) && getActivity() != null && adapter != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // The id and key must be present, and category lists never take single-row
                        // updates.
                        if (channel != null && channel.getChannelID() != null && channel.getChannelKey() != null && !adapter.getListType().equals(ListType.CATEGORY)) {
                            int position = adapter.getPositionByID(channel.getChannelID());
                            if (position > -1) {
                                // Disabling transcript mode keeps the list from auto-scrolling
                                // when the data changes.
                                channelView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);

                                if (channel.getStatus() != null && channel.getStatus() == ChannelSubscriptionStatus.Deleted) {
                                    setListViewItem(ChannelUtils.getListByType(updateListType));
                                } else {
                                    adapter.getList().set(position, channel);
                                    updateListViewVisible(position);

                                    // My channels and my subscriptions keep their own order, so
                                    // the replaced row may move after sorting.
                                    if (type.equals(ChannelListType.ListType.MYCHANNEL) || type.equals(ChannelListType.ListType.MYSUBSCRIPTION)) {
                                        adapter.sort();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        LoggerUtils.getInstance().writeLogError(logger, "Exception in Update Received Message", e);
                    }
                }
            });
        }
    }

    /**
     * Redraws one row in place without notifyDataSetChanged, so the rest of the list and the
     * scroll position stay untouched. If the row is off screen nothing is done; it is drawn
     * normally when scrolled into view.
     */
    private synchronized void updateListViewVisible(int position) {
        int first = channelView.getFirstVisiblePosition();
        int last = channelView.getLastVisiblePosition();
        int firstPosition = first - channelView.getHeaderViewsCount();
        int wantedChild = position - firstPosition;
        // Say, first visible position is 8, you want position 10, wantedChild
        // will now be 2
        // So that means your view is child #2 in the ViewGroup:
        if (wantedChild < 0 || wantedChild >= channelView.getChildCount()
                || position < firstPosition || position > last) {
            // Could not update the item
            return;
        }

        View convertView = channelView.getChildAt(wantedChild);
        upadteRow(adapter.getItem(position), convertView);
    }

    /**
     * Every row view is expected to contain an RHMChannelDataView with id data_view.
     */
    private void upadteRow(ChannelData item, View convertView) {
        RHMChannelDataView mView = (RHMChannelDataView) convertView.findViewById(R.id.data_view);
        mView.updateContent(item);
    }

    /**
     * Chooses per tab between binding the cache and loading from the server. My lists reload when
     * the cache is empty or their thread is flagged for update, and never show loading. Category
     * items reload only when empty. Market tabs request page 1 when empty. Search never requests
     * anything itself. Other tabs show loading while online.
     */
    public void updateData() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    boolean isUpdate = false;
                    boolean showLoading = false;
                    List<ChannelData> list = new ArrayList<ChannelData>();
                    list = ChannelUtils.getListByType(type);
                    int cacheSize = list.size();
                    switch (type) {
                        case MYCHANNEL:
                            isUpdate = ChannelThread.getInstance()
                                    .isUpdate();
                            showLoading = false;
                            loadContent(cacheSize, isUpdate, showLoading, list);
                            break;
                        case MYSUBSCRIPTION:
                            isUpdate = SubscriptionThread.getInstance().isUpdate();
                            showLoading = false;
                            loadContent(cacheSize, isUpdate, showLoading, list);
                            break;
                        case CATEGORY_ITEM:
                            isUpdate = false;
                            loadContent(cacheSize, isUpdate, showLoading, list);
                            break;

                        case FEATURED:
                            loadContentChannelMarket(list, type, null, false, null);
                            break;

                        case TOP:
                            loadContentChannelMarket(list, type, null, false, null);
                            break;

                        case NEW:
                            loadContentChannelMarket(list, type, null, false, null);
                            break;

                        case SEARCH:
                            // Cached search results are shown only while the search header exists;
                            // otherwise an empty list is bound.
                            if (headerSearch != null) {
                                if (list != null && list.size() > 0) {
                                    setListViewItem(list);
                                } else
                                    setListViewItem(new ArrayList<ChannelData>());
                            } else
                                setListViewItem(new ArrayList<ChannelData>());
                            break;

                        default:
                            showLoading = NetworkManager.getInstance()
                                    .isConnectingToInternet();
                            loadContent(cacheSize, isUpdate, showLoading, list);
                            break;
                    }
                }
            });
        }
    }

    public ListType getCurrentType() {
        return type;
    }

    /**
     * The `type` parameter shadows the field, so the request goes out for the given type, which
     * may differ from this tab's type. The arguments are passed to RequestChannelTab in a
     * different order from this method's signature.
     */
    private void loadOtherChannels(ListType type, int currentPage, int currentSize,
                                   Integer categoryID, boolean isNewer, String keyword, boolean isFirstLoad,
                                   String categoryName, Integer latestChannelID) {
        RequestChannelTab task = new RequestChannelTab(this, currentPage, currentSize, isFirstLoad, latestChannelID, type, categoryID, isNewer, keyword, categoryName);
        requestChannelTabRef = new WeakReference<RequestChannelTab>(task);
        AsynctaskUtils.executeAsyncTaskParallel(task);
    }

    /**
     * With an empty cache, requests the first page and shows the empty state meanwhile. The list
     * is still bound, so an adapter exists when the response arrives.
     */
    private void loadContentChannelMarket(List<ChannelData> list, ListType type, Integer categoryID, boolean isNewer, String keyword) {
        if (list.size() == 0) {
            loadOtherChannels(type, 1, 0, categoryID, isNewer, keyword, true, null, null);
            showListView(0);
        }

        setListViewItem(list);
    }

    /**
     * cacheSize is the size of `list`. While a reload runs, the stale list is not bound.
     */
    private void loadContent(int cacheSize, boolean isUpdate,
                             boolean showLoading, List<ChannelData> list) {
        if (cacheSize == 0 || isUpdate)
            loadDataThread(showLoading);
        else
            setListViewItem(list);
    }


    /**
     * At most one UpdateChannelThreadWorker runs at a time. Calls made while one is pending or
     * running are dropped, not queued. The check and the start both run on the UI thread, so two
     * callers cannot both pass the check.
     */
    public void loadDataThread(final boolean shouldShowLoading) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isAsyncTaskPendingOrRunning()) {
                        UpdateChannelThreadWorker task = new UpdateChannelThreadWorker(TabChannelListFragment.this, type,
                                shouldShowLoading);
                        updateChannelThreadRef = new WeakReference<UpdateChannelThreadWorker>(task);
                        AsynctaskUtils.executeAsyncTaskParallel(task);
                    }
                }
            });
        }
    }

    /**
     * A reference that has been cleared counts as not running.
     */
    private boolean isAsyncTaskPendingOrRunning() {
        UpdateChannelThreadWorker task = updateChannelThreadRef != null
                ? updateChannelThreadRef.get() : null;
        return task != null
                && !task.getStatus()
                .equals(AsyncTask.Status.FINISHED);
    }

    /**
     * Does nothing unless this fragment is hosted inside a PromotionFragment.
     */
    public void showProgress(boolean flag, String tag) {
        if (getActivity() != null && getParentFragment() instanceof PromotionFragment) {
            ((PromotionFragment) getParentFragment()).showProgress(flag, tag);
        }
    }

    /**
     * Clears the support Fragment's private child fragment manager, so a fragment attached again
     * builds a new one instead of reusing one bound to the old activity. If the field is missing,
     * onDetach throws a RuntimeException.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void findViewUI() {
        channelListview = (PullToRefreshSwipeListView) mView.findViewById(R.id.channel_listview);
        channelNoResult = (TextView) mView.findViewById(R.id.channel_no_result);
    }

    /**
     * Pull modes per tab. My lists and categories have no pull. NEW pulls both ways: down for
     * newer channels, up for older ones. Every other tab pulls up for the next page.
     */
    public void setPreCondition() {
        switch (type) {
            case MYCHANNEL:
                channelListview.setMode(PullToRefreshBase.Mode.DISABLED);
                break;
            case MYSUBSCRIPTION:
                channelListview.setMode(PullToRefreshBase.Mode.DISABLED);
                break;
            case NEW:
                channelListview.setMode(PullToRefreshBase.Mode.BOTH);
                break;
            case SEARCH:
                channelListview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                break;
            case CATEGORY:
                channelListview.setMode(PullToRefreshBase.Mode.DISABLED);
                break;
            default:
                channelListview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                break;
        }
        updatePullToRefreshLabel(channelListview);

        channelView = channelListview.getRefreshableView();
        channelView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
        channelView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        registerForContextMenu(channelView);
    }


    /**
     * When scrolling stops, swiped rows close and details are fetched for the rows now visible.
     */
    public void createListener() {
        channelListview.setOnListViewScroll(new OnListViewScroll() {
            @Override
            public void onListViewScroll(int state) {
                if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    channelView.closeOpenedItems();
                    requestListingVisible();
                }
            }
        });

        channelListview
                .setOnRefreshListener(new OnRefreshListener2<SwipeListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<SwipeListView> refreshView) {

                        updatePullToRefreshLabel(refreshView);

                        // Only NEW loads anything on pull-down. Every other tab must end the
                        // refresh at once, or the spinner keeps running.
                        switch (type) {
                            case NEW:

                                // The newest channel is the first row, and its id anchors the
                                // request for newer channels. Channel ids must be numeric;
                                // parseInt is not guarded here.
                                Integer upChannelID = null;

                                if (adapter.getCount() > 0) {
                                    ChannelData upChannel = adapter.getItem(0);
                                    if (upChannel != null)
                                        upChannelID = Integer.parseInt(upChannel.getChannelID());
                                }

                                loadOtherChannels(type, ChannelMarket.getInstance().getPageNew() + 1, adapter.getCount(), null, true, null, false, null, upChannelID);
                                break;

                            default:
                                channelListview.onRefreshComplete();
                                break;
                        }

                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<SwipeListView> refreshView) {
                        updatePullToRefreshLabel(refreshView);
                        // The last row's id anchors the request for the next page. Each tab keeps
                        // its own page counter in ChannelMarket, so after page 2 the next request
                        // asks for page 3.
                        Integer downChannelID = null;

                        if (adapter.getCount() > 0) {
                            ChannelData downChannel = adapter.getItem(adapter.getCount() - 1);
                            if (downChannel != null)
                                downChannelID = Integer.parseInt(downChannel.getChannelID());
                        }
                        switch (type) {
                            case MYCHANNEL:
                                // My lists page through their local caches, offset by the current
                                // row count.
                                loadOtherChannel();
                                break;

                            case MYSUBSCRIPTION:
                                loadOtherChannel();
                                break;

                            case CATEGORY_ITEM:
                                loadOtherChannels(type, ChannelMarket.getInstance().getPageCategoryDetail() + 1, adapter.getCount(),
                                        Integer.parseInt(currentID), false, null, false, currentTitle, downChannelID);
                                break;

                            case FEATURED:
                                loadOtherChannels(type, ChannelMarket.getInstance().getPageHot() + 1, adapter.getCount(), null, false, null, false, null, downChannelID);
                                break;

                            case TOP:
                                loadOtherChannels(type, ChannelMarket.getInstance().getPageTop() + 1, adapter.getCount(), null, false, null, false, null, downChannelID);
                                break;

                            case NEW:
                                loadOtherChannels(type, ChannelMarket.getInstance().getPageNew() + 1, adapter.getCount(), null, false, null, false, null, downChannelID);
                                break;

                            case SEARCH:
                                // An empty result is never paged; the spinner is just stopped.
                                // headerSearch exists whenever a SEARCH adapter has been bound.
                                if (adapter.getCount() > 0) {
                                    loadOtherChannels(type, ChannelMarket.getInstance().getPageSearch() + 1, adapter.getCount(), null, false, headerSearch.getCurrentText(), false, null, downChannelID);
                                } else
                                    channelListview.onRefreshComplete();
                                break;

                            default:
                                channelListview.onRefreshComplete();
                                break;

                        }
                    }
                });

        channelListview.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {

            }
        });

        // The position passed on includes header rows; getAction removes them.
        channelListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                getAction(position);
            }
        });

        // Tapping the front view acts like a row tap. Tapping the back view only closes the row.
        channelView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onOpened(int position, boolean toRight) {
            }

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
                getAction(position);
            }

            @Override
            public void onClickBackView(int position) {
                channelView.closeAnimate(position);
            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {
            }
        });
    }

    /**
     * The old header is removed first, so repeated binds do not stack search boxes. Failures are
     * logged and the list stays without a header.
     */
    private void populateSearchView() {
        //header for search
        try {
            if (headerSearch != null)
                channelView.removeHeaderView(headerSearch);

            headerSearch = new SearchView(getActivity());

            switch (type) {
                case SEARCH:
                    headerSearch.initAdapter(adapter, false);
                    break;
                default:
                    headerSearch.initAdapter(adapter, true);
                    break;
            }

            headerSearch.setOnSearchListener(new SearchView.OnSearchListener() {

                @Override
                public void onSearchFilter(String keyword) {
                    // Typing the previous keyword again clears the stored search and resets its
                    // page to 1, so the results start over.
                    String preSearch = ChannelMarket.getInstance().getCurrentSearch();

                    if (keyword != null && preSearch != null) {
                        if (preSearch.equalsIgnoreCase(keyword)) {
                            ChannelMarket.getInstance().setCurrentSearch(null);
                            ChannelMarket.getInstance().setPageSearch(1);
                        }
                    }
                    // A new search always asks for page 1 as a first load, then hides the
                    // keyboard.
                    loadOtherChannels(type, 1, adapter.getCount(), null, true, keyword, true, null, null);
                    headerSearch.setKeyboardShown(false);
                }

                @Override
                public void onSearchResetClick() {

                }

                @Override
                public void onResetFilter(boolean isTypingSearch) {
                    adapter.resetFilter(!isTypingSearch);
                }
            });

            headerSearch.setFocusable(true);
            headerSearch.setFocusableInTouchMode(true);

            channelView.addHeaderView(headerSearch);

        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger,
                    "Exception in add header view in listview", e);
        }
    }

    /**
     * Subtracts the header rows to get the adapter index. Example: with one search header,
     * position 3 is item 2. Tapping the header gives -1, and the resulting exception is logged. In
     * delete mode a tap toggles the check mark instead of opening the channel.
     */
    public void getAction(int position) {
        try {
            int headerCount = channelView.getHeaderViewsCount();
            if (adapter != null && !isDelete)
                onSwipeListItemClicked(adapter.getItem(position - headerCount));
            else if (adapter != null && isDelete) {
                onSwipeListItemDelete((position - headerCount));
            }
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Exception ", e);
        }
    }

    /**
     * Values for deleteType in showDialog and showDialogDelete.
     */
    private final static int MULTI_DELETE = 2;

    private final static int SINGLE_DELETE = 1;

    /**
     * Set by showDelete. It makes row taps toggle checks instead of opening, and it changes the
     * swipe mode in reload.
     */
    private boolean isDelete = false;

    /**
     * Toggles the check on the adapter item. deleteMultiThread reads checks from the thread
     * caches, so a toggle counts only if the adapter holds the same objects.
     */
    public void onSwipeListItemDelete(final int position) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdapterExistForListView()) {
                        ChannelData item = adapter.getItem(position);
                        adapter.getItem(position).setCheck(!item.isCheck());
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * With no promotion id, taps open the chat directly and lists are no longer sorted by name.
     */
    public void invalidatePromoID() {
        promoId = null;
    }

    /**
     * Routes a row tap by tab. In subscriptions, subscribed channels open the chat (or receive the
     * pending promotion). Pending, rejected and unsubscribed channels open market info. Deleted
     * channels offer removal. Market tabs open info. Categories drill into page 1 of the category.
     * Every other tab opens the chat or sends the promotion.
     */
    public void onSwipeListItemClicked(ChannelData item) {
        LoggerUtils.getInstance().writeLogDebug(logger, "createListener : ChannelThread Thread item is selected for single chat");

        ChatStatus.getInstance().setSingleChat();

        Bundle bundle = new Bundle();
        bundle.putString("name", item.getChannelName());
        bundle.putString("jid", item.getChannelKey());
        bundle.putString("channelID", item.getChannelID());
        bundle.putString("type", "Channels");

        switch (type) {
            case MYSUBSCRIPTION:

                // The status must not be null; switching on a null enum throws
                // NullPointerException.
                ChannelSubscriptionStatus status = item.getStatus();

                switch (status) {
                    case subscribed:
                        bundle.putString("type-channel", "Subscription");
                        if (promoId != null) {
                            RequestChannelPromotionTask task = new RequestChannelPromotionTask(this, promoId, Arrays.asList(XMPPClientConnection.getInstance().getChannelFromChannelKey(item.getChannelKey())));
                            requestChannelPromotionTaskWeakReference = new WeakReference<RequestChannelPromotionTask>(task);
                            AsynctaskUtils.executeAsyncTaskParallel(task);
                        } else {
                            IntentUtils
                                    .justSlide(getActivity(),
                                            ChattingFragmentActivity.class,
                                            bundle, true, Constant.CHANNEL_CHAT_REQUEST);
                        }
                        break;
                    case Pending:
                    case Rejected:
                    case non_subscribed:
                        IntentUtils.onChannelMarketInfoV2(getActivity(), item.getChannelID(), item.getChannelName(), item.getChannelKey(), "Subscription", 0, item.getChannelShortDesc(), false, true);
                        break;
                    case Deleted:
                        showDeletedChannel(item);
                    default:
                        break;
                }

                break;

            case CATEGORY_ITEM:

            case FEATURED:

            case TOP:

            case NEW:

            case SEARCH:
                IntentUtils.onChannelMarketInfoV2(getActivity(), item.getChannelID(), item.getChannelName(), item.getChannelKey(), "Channels Market", 0, item.getChannelShortDesc(), false, true);
                break;

            case CATEGORY:
                // Category ids must be numeric, since they are parsed for the request.
                currentRequestID = item.getChannelID();
                loadOtherChannels(type, 1, 0, Integer.parseInt(currentRequestID), false, null, true, item.getChannelName(), null);
                break;
            default:
                if (promoId != null) {
                    RequestChannelPromotionTask task = new RequestChannelPromotionTask(this, promoId, Arrays.asList(XMPPClientConnection.getInstance().getChannelFromChannelKey(item.getChannelKey())));
                    requestChannelPromotionTaskWeakReference = new WeakReference<RequestChannelPromotionTask>(task);
                    AsynctaskUtils.executeAsyncTaskParallel(task);
                } else {
                    IntentUtils.justSlide(getActivity(),
                            ChattingFragmentActivity.class, bundle, true, Constant.CHANNEL_CHAT_REQUEST);
                }
                break;
        }
    }

    /**
     * Confirming removes the channel through the same path as a single delete. The title is the
     * channel name followed by the string resource.
     */
    private void showDeletedChannel(final ChannelData channelData) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            mToast = new RHMToast(getActivity(),
                    RHMToast.ToastButtonType.Double);
            mToast.setContent(channelData.getChannelName() + getString(R.string.alert_dialog_channel_deleted_title),
                    getString(R.string.alert_dialog_channel_deleted_unsubscribe_content),
                    getString(R.string.alert_dialog_no),
                    getString(R.string.alert_dialog_yes));

            mToast.setDialogButtonClickListener(new DialogListener() {
                @Override
                public void onRightButtonClick() {
                    deleteSingleThread(channelData);
                    dismissAlertDialog(mToast);
                }

                @Override
                public void onLeftButtonClick() {
                    dismissAlertDialog(mToast);
                }
            });

            dismissAlertDialog(mToast);
            mToast.show();
        }
    }

    /**
     * Creates a new adapter on every call. The swipe setup is applied after setAdapter. The search
     * header is added for SEARCH and for every tab not listed, which includes the my-channel and
     * subscription lists.
     */
    public void bindListView(List<ChannelData> list, final ChannelContent contentType) {

        try {

            LoggerUtils.getInstance().writeLogDebug(logger,
                    "bindListView : Bind list view with adapter");

            showListView(list.size());
            adapter = new ChannelListAdapter(getActivity(),
                    list, type, contentType, onRowListClick);

            channelView.setAdapter(adapter);
            reload();

            switch (type) {
                case CATEGORY_ITEM:
                case FEATURED:
                case TOP:
                case NEW:
                case CATEGORY:
                    break;
                case SEARCH:
                    populateSearchView();
                    break;
                default:
                    populateSearchView();
                    break;
            }
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger,
                    "Exception when bind listview", e);
        }
    }

    public void updatePullToRefreshLabel(
            PullToRefreshBase<SwipeListView> listview) {
        listview.getLoadingLayoutProxy().setPullLabel(
                getString(R.string.ptr_pull_to_refresh));
        listview.getLoadingLayoutProxy().setReleaseLabel(
                getString(R.string.ptr_release_to_refresh));
        listview.getLoadingLayoutProxy().setRefreshingLabel(
                getString(R.string.ptr_refreshing));
    }

    /**
     * The message changes when a keyword has been typed. SEARCH keeps the list visible even when
     * empty, because its search box is a list header and would be hidden along with the list.
     * Other tabs swap the list for the message.
     */
    public void showListView(int size) {
        if (headerSearch != null && headerSearch.getCurrentText() != null && headerSearch.getCurrentText().length() > 0) {
            channelNoResult.setText(getString(R.string.channel_no_result));
        } else
            channelNoResult.setText(getString(R.string.channel_no_result1));

        if (type.equals(ListType.SEARCH)) {
            channelNoResult.setVisibility(size > 0 ? View.GONE : View.VISIBLE);
            channelListview.setVisibility(View.VISIBLE);
        } else {
            channelNoResult.setVisibility(size > 0 ? View.INVISIBLE : View.VISIBLE);
            channelListview.setVisibility(size > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Market tabs, whose parentType is CHANNELMARKET, use one fixed swipe setup. The others use an
     * isDelete-dependent mode. parentType must be set. Offsets come from settings in dp and are
     * converted to pixels.
     */
    public void reload() {
        switch (parentType) {

            case CHANNELMARKET:
                channelView.setSwipeMode(0);
                channelView.setSwipeActionLeft(3);
                channelView.setSwipeActionRight(3);
                break;

            default:
                channelView.setSwipeMode(isDelete ? 0 : 3);
                channelView.setSwipeActionLeft(0);
                channelView.setSwipeActionRight(3);
                break;
        }
        channelView.setOffsetLeft(ScreenUtils.getInstance().convertDpToPixel(
                SettingsManager.getInstance().getSwipeOffsetLeft()));
        channelView.setOffsetRight(ScreenUtils.getInstance().convertDpToPixel(
                SettingsManager.getInstance().getSwipeOffsetRight()));
        channelView.setAnimationTime(SettingsManager.getInstance()
                .getSwipeAnimationTime());
        channelView.setSwipeOpenOnLongPress(SettingsManager.getInstance()
                .isSwipeOpenOnLongPress());
        channelView.setSwipeCloseAllItemsWhenMoveList(true);
        channelView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
    }

    /**
     * Loads the next page of the my lists, starting at the current row count. Nothing happens
     * before an adapter exists.
     */
    public void loadOtherChannel() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        UpdateNextChannelThreadWorker task = new UpdateNextChannelThreadWorker(
                                TabChannelListFragment.this, type,
                                adapter.getCount());
                        updateNextChannelRef = new WeakReference<UpdateNextChannelThreadWorker>(task);
                        AsynctaskUtils.executeAsyncTaskParallel(task);
                    }
                }
            });
        }
    }

    /**
     * Only the my lists have a thread cache here; other tabs are left unchanged.
     */
    public void setListViewItemByType() {
        if (type.equals(ListType.MYCHANNEL)) {
            setListViewItem(ChannelThread.getInstance().getListChannel());
        } else if (type.equals(ListType.MYSUBSCRIPTION)) {
            setListViewItem(SubscriptionThread.getInstance().getListChannel());
        }
    }

    /**
     * All binding runs on the UI thread. The first call creates the adapter. Later calls swap the
     * list into the existing adapter, keeping the adapter and its scroll state. The
     * pull-to-refresh spinner always ends.
     */
    public void setListViewItem(final List<ChannelData> list) {

        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        ChannelContent content;

                        switch (type) {
                            case CATEGORY:
                                content = ChannelContent.Content_Simple;
                                break;
                            default:
                                content = ChannelContent.Content_FULL;
                                break;
                        }

                        // Collections.sort sorts in place, so the caller's list, often a shared
                        // cache, is reordered too.
                        if (promoId != null)
                            sort(list);

                        if (isAdapterExistForListView()) {
                            showListView(list.size());
                            adapter.setListType(type);
                            adapter.setList(list);
                            adapter.notifyDataSetChanged();
                        } else
                            bindListView(list, content);

                        channelListview.onRefreshComplete();
                    }
                });
            }
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Exception", e);
        }
    }

    /**
     * Case-insensitive order by channel name. A null name throws NullPointerException.
     */
    public void sort(List<ChannelData> list) {
        Collections.sort(list, new Comparator<ChannelData>() {

            @Override
            public int compare(ChannelData emp1, ChannelData emp2) {
                return emp1.getChannelName().compareToIgnoreCase(emp2.getChannelName());
            }
        });
    }

    /**
     * Both checks are needed: the adapter must exist and must actually be set on the list view.
     */
    public boolean isAdapterExistForListView() {
        return adapter != null && channelView.getAdapter() != null;
    }

    public void onRefreshComplete(int count, int previousSize) {
        if (channelListview != null && adapter != null) {
            channelListview.onRefreshComplete();
            onDataRefereshCompleted(count, previousSize);
        }
    }

    /**
     * Records the first visible position before replacing the list. When rows were added, for
     * example 20 becoming 40, the list scrolls back to that position.
     */
    public void onDataRefereshCompleted(int count, int previousSize) {
        int old_pos = channelView.getFirstVisiblePosition();// our desired
        // position
        View v = channelView.getChildAt(0);
        int top = v == null ? 0 : v
                .getTop();// offset of your desired Item to the top of the
        // screen (usually <0)

        if (adapter != null) {
            channelView
                    .setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
            adapter.setNotifyOnChange(false);
            adapter.setList(ChannelUtils.getListByType(type));
            adapter.notifyDataSetChanged();

            if (count > previousSize) {
                channelView.setSelectionFromTop(old_pos, top);
            }

        }
    }

    /**
     * No-op until a delete task has been started. The removal is keyed by this tab's type.
     */
    public void deleteThread(ChannelData item) {
        if (taskMultiDelete != null)
            taskMultiDelete.removeSingleThread(type);
    }

    /**
     * Any existing dialog is replaced by a new one. It cannot be cancelled, so the user cannot
     * back out while processing. getActivity() is used before any check, so the fragment must be
     * attached.
     */
    public void showProgressDialog() {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (dialog != null)
                    dismissProgressDialog();
                if (getActivity() != null && !getActivity().isFinishing()) {
                    dialog = new TimerProgressDialog(getActivity());
                    dialog.setMessage(getString(R.string.alert_dialog_processing));
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        });
    }

    /**
     * Dismissing can throw once the dialog's window is gone. That is only logged.
     */
    public void dismissProgressDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger,
                    "Dialog is not in the getActivity()", e);
        }
    }

    /**
     * A null item is ignored. The worker is given the list type and fragment explicitly rather
     * than reading them from this tab.
     */
    public void removeSingleThreadTaskBeta(ChannelData item, ListType typeMessage,
                                           Fragment fragment) {
        if (item != null) {
            DeleteChannelThreadWorker task = new DeleteChannelThreadWorker(item, typeMessage, fragment);
            AsynctaskUtils.executeAsyncTaskParallel(task);
        }
    }

    public void resumeDeleteChannel(ListType typeMessage) {
        if (taskMultiDelete != null)
            taskMultiDelete.resumeDelete(typeMessage);
    }

    /**
     * `position` indexes the thread cache, not the adapter. Positions past the end, and tabs other
     * than the my lists, give null.
     */
    public ChannelData getSelectedDeleteData(int position) {
        switch (type) {
            case MYCHANNEL:
                if (position < ChannelThread.getInstance().getListChannelCount())
                    return ChannelThread.getInstance().getChannelItem(position);
                break;
            case MYSUBSCRIPTION:
                if (position < SubscriptionThread.getInstance().getListChannelCount())
                    return SubscriptionThread.getInstance().getChannelItem(position);
                break;
            default:
                break;
        }

        return null;
    }

    /**
     * A single-button alert that replaces any alert already showing. Without a message the content
     * is hidden but still takes up its space.
     */
    public void showAlert(String title, String message) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (aToast != null)
                if (aToast.isShowing())
                    aToast.dismiss();

            aToast = new Dialog(getActivity(), R.style.alert_dialog_custom);
            aToast.requestWindowFeature(Window.FEATURE_NO_TITLE);
            aToast.setContentView(R.layout.ui_toast);

            TextView atitle = (TextView) aToast.findViewById(R.id.toast_title);
            TextView content = (TextView) aToast.findViewById(R.id.toast_content);

            Button btn1 = (Button) aToast.findViewById(R.id.toast_btn1);
            Button btn2 = (Button) aToast.findViewById(R.id.toast_btn2);
            btn1.setVisibility(View.GONE);

            if (title != null)
                atitle.setText(title);
            else
                atitle.setText(getResources().getString(
                        R.string.alert_dialog_error_default));

            if (message != null)
                content.setText(message);
            else
                content.setVisibility(View.INVISIBLE);

            dismissAlertDialog(aToast);

            aToast.show();

            btn2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissAlertDialog(aToast);
                    // Closing this alert also finishes the host activity.
                    getActivity().finish();
                }
            });
        }
    }

    /**
     * Subscriptions use "unfollow" wording; every other list uses delete wording. For a single
     * delete, a null channel is ignored.
     */
    public void showDialogDelete(final int deleteType, final ChannelData channelData,
                                 final ListType listType) {
        if (getActivity() != null && !getActivity().isFinishing()) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ErrorMessage errorMessage = new ErrorMessage(getActivity(), getString(listType
                            .equals(ListType.MYSUBSCRIPTION) ? R.string.alert_dialog_channel_unfollow_title
                            : R.string.alert_dialog_channel_delete_title), getString(listType
                            .equals(ListType.MYSUBSCRIPTION) ? R.string.alert_dialog_channel_unfollow_content
                            : R.string.alert_dialog_channel_delete_content), false, RHMToast.ToastButtonType.Double,
                            getString(R.string.alert_dialog_no),
                            getString(R.string.alert_dialog_yes), null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (deleteType == SINGLE_DELETE) {
                                if (channelData != null)
                                    deleteSingleThread(channelData);
                            } else if (deleteType == MULTI_DELETE) {
                                deleteMultiThread();
                            }
                        }
                    });
                    errorMessage.show();
                }
            });

        }
    }

    /**
     * For a single delete the position comes from params under "position". Without it nothing is
     * deleted, but the dialog still closes.
     */
    public void showDialog(final int deleteType, final Bundle params, final ListType listType) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            mToast = new RHMToast(getActivity(),
            RHMToast.ToastButtonType.Double);
            mToast.setContent(getString(listType.equals(ListType.MYSUBSCRIPTION) ? R.string.alert_dialog_channel_unfollow_title : R.string.alert_dialog_channel_delete_title),
                    getString(listType.equals(ListType.MYSUBSCRIPTION) ? R.string.alert_dialog_channel_unfollow_content : R.string.alert_dialog_channel_delete_content),
                    getString(R.string.alert_dialog_cancel),
                    getString(listType.equals(ListType.MYSUBSCRIPTION) ? R.string.action_title_unsubscribe : R.string.action_chat_button_delete));

            mToast.setDialogButtonClickListener(new DialogListener() {
                @Override
                public void onRightButtonClick() {
                    if (deleteType == SINGLE_DELETE) {
                        if (params != null) {
                            if (params.containsKey("position")) {
                                int position = params.getInt("position");
                                ChannelData channelData = getSelectedDeleteData(position);
                                if (channelData != null)
                                    deleteSingleThread(channelData);
                            }
                        }
                    } else if (deleteType == MULTI_DELETE) {
                        deleteMultiThread();
                    }
                    dismissAlertDialog(mToast);
                }

                @Override
                public void onLeftButtonClick() {
                    dismissAlertDialog(mToast);
                }
            });

            dismissAlertDialog(mToast);
            mToast.show();
        }
    }

    public void dismissAlertDialog(Dialog d) {
        try {
            if (d != null && d.isShowing()) {
                d.dismiss();
            }
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger,
                    "Dialog is not in the getActivity()", e);
        }
    }

    /**
     * The parameter shadows the field and decides which thread's delete flag changes. The flag is
     * stored on the singleton as well as on this fragment. The swipe mode and the rows are then
     * redrawn for the new state.
     */
    public void showDelete(ListType type, boolean isDelete) {
        this.isDelete = isDelete;

        LoggerUtils.getInstance().writeLogDebug(logger,
                "showDelete : ChannelThread's state for delete is : " + isDelete);

        switch (type) {
            case MYCHANNEL:
                ChannelThread.getInstance().setDelete(isDelete);
                break;
            case MYSUBSCRIPTION:
                SubscriptionThread.getInstance().setDelete(isDelete);
                break;
            default:
                break;
        }

        reload();
        updateAdapterOnly();
        if (adapter != null)
            adapter.setDeleteState(isDelete);

        registerForContextMenu(channelView);
        channelView.closeOpenedItems();
    }

    /**
     * Redraws the rows without changing the list.
     */
    public void updateAdapterOnly() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isAdapterExistForListView()) {
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        LoggerUtils.getInstance().writeLogError(logger,
                                "Exception in update adapter", e);
                    }
                }
            });
        }
    }

    /**
     * Ignored when detached or when the channel is null.
     */
    private void updateListChannel(final Channel channel, final boolean isUpdateSubscription) {
        if (getActivity() != null) {
            if (channel != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UpdateSingleChannel task = new UpdateSingleChannel(getActivity(),
                                TabChannelListFragment.this, type,
                                channel, isUpdateSubscription);
                        updateSingleChannelRef = new WeakReference<UpdateSingleChannel>(task);
                        AsynctaskUtils.executeAsyncTaskParallel(task);
                    }
                });
            }
        }
    }

    /**
     * Only acts when hosted in ChannelMarketFragment with a category id, and only when the
     * response is for this tab's type, so a response for another tab cannot switch this one's
     * page.
     */
    public void updateCategoryItemPage(ListType typeCategory, Integer categoryID, String categoryName) {
        try {
            Fragment fragment = getParentFragment();

            if (categoryID != null) {
                if (fragment != null && fragment instanceof ChannelMarketFragment) {
                    if (typeCategory.equals(type))
                        ((ChannelMarketFragment) fragment).updatePage(categoryName, ListType.CATEGORY_ITEM, Integer.toString(categoryID));
                }
            }
        } catch (Exception e) {
            logger.error("Exception ", e);
        }
    }

    /**
     * Rebinds from the cache, then clears the flag on the parent channel or subscription fragment.
     */
    public void onFinishDelete() {
        setListViewItem(ChannelUtils.getListByType(type));
        Fragment fragment = getParentFragment();
        if (fragment != null)
            if (fragment instanceof ChannelFragment)
                ((ChannelFragment) fragment).setFlag(false);
            else if (fragment instanceof SubscriptionFragment)
                ((SubscriptionFragment) fragment).setFlag(false);

    }

    /**
     * A single delete reuses the multi-delete path with a one-item list. The task is kept in the
     * field so cancelDelete, resumeDeleteChannel and deleteThread can reach it. It replaces any
     * earlier task reference.
     */
    public void deleteSingleThread(ChannelData channelData) {
        listMultiDelete = new ArrayList<ChannelData>();
        listMultiDelete.add(channelData);
        taskMultiDelete = new MultiThreadDelete(this, listMultiDelete);
        taskMultiDelete.showDialog();
        taskMultiDelete.startDeleting();
    }

    public void cancelDelete() {
        if (taskMultiDelete != null)
            taskMultiDelete.detach();
    }

    public void updateAfterDeleteMyChannel() {
        if (getActivity() != null
                && getActivity() instanceof HomeFragmentActivity)
            ((HomeFragmentActivity) getActivity()).updateSideBarWhenResume();
    }

    /**
     * Collects the checked items from the thread cache of the my lists. Null entries are skipped.
     * Other tabs pass an empty list.
     */
    public void deleteMultiThread() {
        listMultiDelete = new ArrayList<ChannelData>();
        List<ChannelData> listAll = new ArrayList<ChannelData>();

        switch (type) {
            case MYCHANNEL:
                listAll = ChannelThread.getInstance().getListChannel();
                break;
            case MYSUBSCRIPTION:
                listAll = SubscriptionThread.getInstance().getListChannel();
                break;
            default:
                break;
        }

        for (ChannelData aChannelData : listAll) {
            if (aChannelData != null)
                if (aChannelData.isCheck()) {
                    listMultiDelete.add(aChannelData);
                }
        }

        taskMultiDelete = new MultiThreadDelete(this, listMultiDelete);
        taskMultiDelete.showDialog();
        taskMultiDelete.startDeleting();
    }


    @Override
    public void onGroupKickNotification(String roomJId, String roomName) {
        onGroupKick(roomJId, roomName);
    }

    /**
     * The same "Channels" and "Subscription" labels used for the my lists elsewhere. Other tabs
     * give an empty string.
     */
    @Override
    public String setCurrentFragment() {
        String result = "";

        switch (type) {
            case MYCHANNEL:
                result = "Channels";
                break;
            case MYSUBSCRIPTION:
                result = "Subscription";
                break;
            default:
                break;
        }

        return result;
    }

    @Override
    public String setCurrentTitle() {
        String result = "";
        switch (type) {
            case MYCHANNEL:
                result = getTitle(R.string.sidebar_channels);
                break;
            case MYSUBSCRIPTION:
                result = getTitle(R.string.sidebar_subscription);
                break;
            default:
                break;
        }

        return result;
    }

    @Override
    public void onFragmentCallBack(Bundle params) {

    }

    @Override
    public void onDeleteThread(Bundle params) {
        showDialog(SINGLE_DELETE, params, type);
    }

    @Override
    public void onChannelUpdateCallback(Channel channel, String errorTitle,
                                        String errorMessage, ImagesModel... imagesModel) {

    }

    /**
     * This callback only dismisses the progress dialog; the data reaches the list by other paths.
     */
    @Override
    public void onGettingChannelCallback(boolean isError,
                                         List<Channel> channelList, Integer pageCount, Integer page, ListType listType) {
        dismissProgressDialog();
    }

    @Override
    public void onMessageUpdate(final MessageGlobalModel messageGlobalModel) {

    }

    @Override
    public void onDeliveryReport(MessageGlobalModel messageGlobalModel) {

    }

    /**
     * Order: refresh the sidebar, post a push notification unless the message is silent, queue the
     * message as pending, then update its channel row.
     */
    @Override
    public void onMessageReceived(final MessageGlobalModel messageGlobalModel) {

        if (getActivity() != null && getActivity() instanceof HomeFragmentActivity)
            ((HomeFragmentActivity) getActivity()).reloadSidebarOnMessageReceived(messageGlobalModel);

        if (!messageGlobalModel.isSilent())
            PushNotification.onMessageReceived(messageGlobalModel);

        PendingIncomingMessages
                .getInstance().addNewPendingBeta(messageGlobalModel);

        if (messageGlobalModel != null)
            updateListChannel(messageGlobalModel.getChannel(), false);
    }

    /**
     * Same row update as a received message, but flagged as a subscription update.
     */
    @Override
    public void onSubscriptionResponseCallback(MessageGlobalModel messageGlobalModel) {
        if (messageGlobalModel != null)
            updateListChannel(messageGlobalModel.getChannel(), true);
    }

    @Override
    public void onMessageChannelError(MessageGlobalModel messageGlobalModel) {

    }

    @Override
    public void onRecommendCallBack(MessageGlobalModel messageGlobalModel) {

    }

    /**
     * A deleted status reaching updateChannel rebuilds the list. The host then reloads its channel
     * notification count.
     */
    @Override
    public void onChannelDeletedCallback(MessageGlobalModel messageGlobalModel) {
        if (getActivity() != null && messageGlobalModel != null && messageGlobalModel.getChannel() != null) {
            updateListChannel(messageGlobalModel.getChannel(), false);
            if (getActivity() instanceof HomeFragmentActivity) {
                ((HomeFragmentActivity) getActivity()).reloadMyChannelNotification();
            }
        }
    }

    /**
     * Creates the system notification first, then refreshes the sidebar and every channel list
     * that holds this channel.
     */
    @Override
    public void onChannelNotification(MessageGlobalModel messageGlobalModel) {
        if (getActivity() != null && messageGlobalModel != null && messageGlobalModel.getChannel() != null) {
            PushNotification.createNotificationChannel(messageGlobalModel, messageGlobalModel.isApprovalSubscription());
            if (getActivity() instanceof HomeFragmentActivity) {
                ((HomeFragmentActivity) getActivity()).reloadSidebarOnChannelNotification(messageGlobalModel.getChannel());
            }
            ChannelUtils.updateAllChannel(getActivity(), this, messageGlobalModel.getChannel());
        }
    }

    /**
     * The cache has changed, so the list is re-rendered from it.
     */
    @Override
    public void onCacheUpdateFinish() {
        updateData();
    }

    /**
     * For my channels, marking the thread as updated makes updateData reload from the server
     * instead of binding the cached list.
     */
    @Override
    public void onChannelUpdateAllNotification() {
        if (type != null) {
            if (type == ListType.MYCHANNEL) {
                ChannelThread.getInstance().setUpdate(true);
                updateData();
            }
            if (getActivity() instanceof HomeFragmentActivity) {
                ((HomeFragmentActivity) getActivity()).reloadMyChannelNotification();
            }
        }

    }

    /**
     * Handled like a channel notification, but no push notification is created.
     */
    @Override
    public void onFlagNotification(FlagNotification flagNotification, Message message, MessageGlobalModel messageGlobalModel, boolean isFlagRequest) {
        if (getActivity() != null && messageGlobalModel != null && messageGlobalModel.getChannel() != null) {
            if (getActivity() instanceof HomeFragmentActivity) {
                ((HomeFragmentActivity) getActivity()).reloadSidebarOnChannelNotification(messageGlobalModel.getChannel());
            }
            ChannelUtils.updateAllChannel(getActivity(), this, messageGlobalModel.getChannel());
        }
    }

}
