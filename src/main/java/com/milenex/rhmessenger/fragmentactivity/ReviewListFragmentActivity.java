/*
 * Shows a paged list of one channel's reviews, with a statistics header above the items, and asks
 * for the next page when the user pulls up at the end of the list. The channel ID and page number
 * are read from the launching intent's extras or from saved state, using the same keys. onCreate
 * finds the views, restores those values and starts the first load with a previous size of zero.
 * Loads run as a worker on a parallel executor and are given the adapter's current list.
 * setListViewItem binds the list and header, or replaces the list if an adapter is already
 * attached. onRefreshComplete ends the pull animation and swaps in a longer list while keeping the
 * scroll position.
 */
package com.milenex.rhmessenger.fragmentactivity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.channel.jsonobject.Statistics;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.adapter.ReviewAdapter;
import com.milenex.rhmessenger.listener.ActivityState;
import com.milenex.rhmessenger.listener.ProgressAction;
import com.milenex.rhmessenger.listener.manager.ChannelMessageListenerManager;
import com.milenex.rhmessenger.model.ReviewData;
import com.milenex.rhmessenger.task.ChannelTask1;
import com.milenex.rhmessenger.widget.PullToRefreshListView;
import com.milenex.rhmessenger.widget.RHMRateView;
import com.milenex.rhmessenger.widget.RHMTextView;
import com.milenex.rhmessenger.widget.library.PullToRefreshBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ReviewListFragmentActivity extends RHMFragmentActivity implements ActivityState, ProgressAction{

	/**
	 * Key used in both the intent extras and the saved-state bundle, so restoreState can read
	 * either one.
	 */
	public final static String TAG_CURRENT_PAGE = "currentPage";
	public final static String TAG_ID = "channelID";
	private final static Logger logger = LoggerFactory.getLogger(ReviewListFragmentActivity.class);

	private PullToRefreshListView mListViewPull;
	private ListView mPullList;
	private RHMRateView mRate;
	private ReviewAdapter mAdapter;
	private RHMTextView mTextNoResult;
	private int channelID;
	private int currentPage =1;
	private ProgressDialog dialog;
	/**
	 * Held weakly, so this field does not keep the last started worker from being garbage
	 * collected.
	 */
	private WeakReference<ChannelTask1.RequestListReviewChannelWorker> loadReviewRef;
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so this activity becomes the manager's current implementation
		// again after another screen has replaced it.
		registerListener();
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog before the window is torn down, so the dialog does not outlive the
		// activity.
		dismissProgressDialog();
		super.onDestroy();
	}
	
	@Override
	public void registerListener() {
		ChannelMessageListenerManager.getInstance().setCurrentImplementation(this); 
	}
	
	@Override
	public void onBackPressed() {	
		super.onBackPressed();
		// The cancelled result is passed to slideBack after the default back handling has run.
		slideBack(RESULT_CANCELED);
	}

	/**
	 * To save state
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState){
		// saveState fills the bundle first, so page and channel are stored together with the
		// superclass's view state.
		super.onSaveInstanceState(saveState(outState));
	}

	/**
	 * To restore state
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		restoreState(savedInstanceState);
	}

	@Override
	public void restoreState(Bundle savedInstanceState) { 
		// A null bundle, such as an intent without extras, leaves channelID at 0 and currentPage
		// at 1, and a missing key keeps the field's current value.
		if (savedInstanceState != null) {
			if(savedInstanceState.containsKey(TAG_ID)){
				channelID = savedInstanceState.getInt(TAG_ID);
			}
			if(savedInstanceState.containsKey(TAG_CURRENT_PAGE)){
				currentPage = savedInstanceState.getInt(TAG_CURRENT_PAGE);
			}
		}

	}

	@Override
	public Bundle saveState(Bundle outState) {
		outState.putInt(TAG_CURRENT_PAGE, currentPage);
		outState.putInt(TAG_ID, channelID);
		return outState;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {	 
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_review_listing);
		// Order matters: setPrecondition and createListener both use the views found here.
		findViewUIId();
		setPrecondition();
		createListener();
	}

	@Override
	public void findViewUIId() {
		super.findViewUIId();
		mListViewPull = (PullToRefreshListView) findViewById(R.id.list_pull);
		mTextNoResult = (RHMTextView) findViewById(R.id.listing_no_result);
	}

	private void setPrecondition(){
		// On recreation onRestoreInstanceState runs after onCreate, so this first load uses the
		// intent's values rather than the saved page.
		restoreState(getIntent().getExtras());
		// Only pulling at the end of the list is enabled; that pull drives the next-page load in
		// createListener.
		mListViewPull.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		super.initiateActionBar(R.string.listing_channel_review, 0, null, null);
		mTextNoResult.setText(getString(R.string.channel_review_no_result));
		updatePullToRefreshLabel(mListViewPull);
		mPullList = mListViewPull.getRefreshableView();
		mPullList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
		mPullList.setClickable(false);
		mListViewPull.setClickable(false);
		registerForContextMenu(mPullList);
		//load data
		loadReview(channelID, currentPage,0);
	}

	/**
	 * Update Pull to refresh
	 * 
	 */
	public void updatePullToRefreshLabel(PullToRefreshBase<ListView> listview) {
		listview.getLoadingLayoutProxy().setPullLabel(getString(R.string.ptr_pull_to_refresh));
		listview.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.ptr_release_to_refresh));
		listview.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.ptr_refreshing));
	}
	/*
	 * to get list of review
	 */
	private void loadReview(final int channelID,final int currentPage,final int currentSize ){
		// The worker is always created and started on the UI thread; if the caller is already on
		// that thread, it runs at once.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Before the first bind there is no adapter, so the worker gets a fresh empty
				// list; currentSize is the item count before this load, 0 at first.
				ChannelTask1.RequestListReviewChannelWorker task = new ChannelTask1.RequestListReviewChannelWorker(ReviewListFragmentActivity.this, channelID,
						currentPage,currentSize,mAdapter!= null ? mAdapter.getList(): new ArrayList<ReviewData>());
				loadReviewRef  = new WeakReference<ChannelTask1.RequestListReviewChannelWorker>(task);
				AsynctaskUtils.executeAsyncTaskParallel(task);
			}
		});
	}

	/**
	 * Creates a new adapter on each call and attaches the statistics header; failures are logged
	 * and not rethrown.
	 */
	private void bindListView(List<ReviewData> list,Statistics stats) {
		try {
			//if list item size is gretaer than 0 then show listview otherwise show error msg
			showListView(list.size());
			mAdapter =  new ReviewAdapter(this, R.layout.ui_review_item, list); 
			mListViewPull.setAdapter(mAdapter);
			mListViewPull.setVisibility(View.VISIBLE);
			mPullList.setVisibility(View.VISIBLE);
			populateReviewView(stats);

		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger, "Exception when bind listview", e);
		}
	}
	/**
	 * Show and hide listview
	 * @param size
	 */
	private void showListView(int size) {
		// An empty list shows the no-result text, while the list view stays visible so the
		// statistics header still shows.
		mTextNoResult.setVisibility(size > 0 ? View.INVISIBLE : View.VISIBLE);
		mListViewPull.setVisibility(View.VISIBLE);
	}

	/**
	 * Populate review statistics header
	 * @param statistics
	 */
	private void populateReviewView(Statistics statistics) {
		try {
			if(mPullList != null) {
				// The previous header is removed first, so repeated binds do not stack several
				// headers.
				if(mRate!= null){
					mPullList.removeHeaderView(mRate);
				}
				mRate = new RHMRateView(this);	
				mRate.update(statistics); 
				mPullList.addHeaderView(mRate);

			}
		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger, "Exception in add header view in listview", e);
		}

	} 

	/**
	 * Create listeners
	 */
	private void createListener() {
		mListViewPull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
			@Override 
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Nothing loads until the first bind has created an adapter; the request is for
				// the next page, with the current item count as the previous size.
				if(mAdapter != null){
					loadReview(channelID, currentPage + 1, mAdapter.getCount());
				}
			}
		});
	}
	public void onRefreshComplete(List<ReviewData> list,int count,int previousSize){
		// With no adapter the pull animation is not ended here.
		if(mListViewPull != null && mAdapter != null){
			mListViewPull.onRefreshComplete();
			onDataRefereshCompleted(list, count, previousSize); 
		}
	}

	public void onDataRefereshCompleted(List<ReviewData> list,int count,int previousSize){ 
		// The first visible row and its pixel offset are captured before the data is swapped, so
		// the view can be put back in the same place.
		int old_pos = mPullList.getFirstVisiblePosition(); 
		View firstChild = mPullList.getChildAt(0);
		// An empty list has no child, so the offset falls back to 0.
		int top = (firstChild == null) ? 0 : firstChild.getTop();
		if(mAdapter != null){
			mPullList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED); 
			// Automatic change notifications are switched off, and the list is refreshed with the
			// single explicit notifyDataSetChanged call below.
			mAdapter.setNotifyOnChange(false);
			mAdapter.setList(list); 
			mAdapter.notifyDataSetChanged();
			// The page advances and the list position is restored only when more items arrived
			// than were shown before. The first load (previousSize 0) is currentPage itself.
			if(count > previousSize){
				// Example: previousSize 20 and count 40 move currentPage from 1 to 2; count 20
				// with previousSize 20 changes neither the page nor the scroll position.
				if(previousSize > 0)
					currentPage++;
				mPullList.setSelectionFromTop(old_pos, top);
			}
		}
	} 

	public void setListViewItem(final List<ReviewData> list, final Statistics stats) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {

					// The first result binds the list with its header; later results only replace
					// the list contents.
					if(isAdapterExistForListView()){
						showListView(list.size());
						mAdapter.setList(list);
						mAdapter.notifyDataSetChanged();
					}else{
						bindListView(list,stats);
					}
					// Ends the pull animation in both branches.
					mListViewPull.onRefreshComplete(); 
				} catch (Exception e) {
					LoggerUtils.getInstance().writeLogError(logger, "Exception", e);
				} 

			}
		});
	} 

	public boolean isAdapterExistForListView(){
		// mPullList is set in setPrecondition, so this check assumes onCreate has finished.
		return  mAdapter != null && mPullList.getAdapter() != null; 
	}

	/*
	 * Method is responsible to activate progress dialog
	 * 
	 */
	public void showProgressDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// An existing dialog is dismissed first, so the field only ever refers to the
				// newest dialog.
				if(dialog != null){
					dismissProgressDialog();
				}	
				// A finishing activity gets no new dialog.
				if(ReviewListFragmentActivity.this == null || ReviewListFragmentActivity.this.isFinishing())
					return;
				dialog = new ProgressDialog(ReviewListFragmentActivity.this);
				dialog.setMessage(getString(R.string.alert_dialog_processing));
				// The user cannot cancel the dialog; only dismissProgressDialog closes it.
				dialog.setCancelable(false);
				dialog.show();

			}
		});
	}

	/*
	 * Method is use to dismiss progress dialog
	 * 
	 */
	public void dismissProgressDialog() {
		try {
			// A dialog that is not showing is left alone, and any exception thrown by dismiss is
			// logged.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception error) {
			LoggerUtils.getInstance().writeLogError(logger, "Dialog is not in the getActivity()", error);	
		}
	}
}
