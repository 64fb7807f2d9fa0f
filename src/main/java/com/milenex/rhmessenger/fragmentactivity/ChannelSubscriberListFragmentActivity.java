/*
 * Shows the subscribers of one channel in a pull-to-refresh list with search, loading them page by
 * page through background workers. The channel ID and a list of preset user IDs come from the
 * launch extras, and saved instance state can replace them. Each load runs a
 * SelectionTask.LoadSubscribersWorker that reports back through onRefreshComplete. That callback
 * fills the list and records the page reached, so the next pull-up asks for the following page.
 * Subclasses add tap behaviour by overriding getActionListClick.
 */
package com.milenex.rhmessenger.fragmentactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.listener.IRHMListing;
import com.milenex.rhmessenger.model.ChannelUserData;
import com.milenex.rhmessenger.task.SelectionTask;
import com.milenex.rhmessenger.widget.RHMPullList;
import com.milenex.rhmessenger.widget.SearchView;
import com.milenex.rhmessenger.widget.library.PullToRefreshBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ChannelSubscriberListFragmentActivity extends RHMFragmentActivity implements IRHMListing<ChannelUserData>
{
	private RHMPullList mBlockList;
	/**
	 * Holds only a weak reference to the most recently started worker, replaced on every load, so
	 * the activity does not keep a finished worker alive.
	 */
	private WeakReference<SelectionTask.LoadSubscribersWorker> loadSubscriberRef;
	private String channelID;
	private ArrayList<String> preUsers = new ArrayList<String>();	
	/**
	 * Changed only by onRefreshComplete; a pull-up requests this value plus one.
	 */
	private int currentPage = 0;
	
	public static final String TAG_RESULT = "result";
	public static final String TAG_BUNDLE = "channelID";
	public static final String TAG_PRE_USERS = "preusers";
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		addBundle(outState);
		super.onSaveInstanceState(outState);
	}

	private void addBundle(Bundle outState)
	{
		outState.putString(TAG_BUNDLE, channelID);
		outState.putStringArrayList(TAG_PRE_USERS, preUsers);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
		// Saved state is applied after onCreate has read the intent extras, so restored values
		// replace the launch values.
		populateExtras(savedInstanceState);
	}
	
	private void populateExtras(Bundle bundle)
	{
		if(bundle != null)
		{
			// A missing key leaves the current value in place, so preUsers keeps its empty
			// default.
			if(bundle.containsKey(TAG_BUNDLE))
				channelID = bundle.getString(TAG_BUNDLE);
			if(bundle.containsKey(TAG_PRE_USERS))
				preUsers = bundle.getStringArrayList(TAG_PRE_USERS);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_channel_info_block);
		findViewUIID();
		// The list view must be found before setPrecondition uses it, and listeners are attached
		// only once the list is initialised.
		setPrecondition();
		createListener();
	}
	
	private void findViewUIID()
	{
		super.findViewUIId();
		mBlockList = (RHMPullList) findViewById(R.id.pull_list);
	}

	private void setPrecondition() 
	{
		super.initiateActionBar(R.string.listing_channel_subscribers, 0, 
				null, null);
		Bundle bundle = getIntent().getExtras();
		populateExtras(bundle);
		mBlockList.initiateContent(true, new SearchView.OnSearchListener() 
		{
			@Override
			public void onSearchFilter(String keyword) 
			{
				// Integer.parseInt throws if channelID is null or not numeric, so the launch
				// extras must supply a numeric channel ID.
				loadSubscriber(Integer.parseInt(channelID)
						, currentPage, keyword, 0, preUsers);
			}
			
			@Override
			public void onResetFilter(boolean isTypingSearch) 
			{
			}
			
			@Override
			public void onSearchResetClick() 
			{
				loadSubscriber(Integer.parseInt(channelID)
						, currentPage, null, 0, preUsers);
			}
		});
		// The first load has no search keyword and a current size of 0.
		loadSubscriber(Integer.parseInt(channelID)
				, currentPage, null, 0, preUsers);
	}
	
	@Override
	public void setListViewItem(List<ChannelUserData> list)
	{
		if(mBlockList != null)
			mBlockList.setListViewItem(list);
	}
	
	@Override
	public AdapterView.OnItemClickListener getActionListClick()
	{
		// With the base class returning null, list taps do nothing here.
		return null;
	}
	
	private void createListener()
	{	
		mBlockList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() 
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) 
			{
				// Example: at currentPage 2 with 40 rows in the adapter, this asks for page 3 with
				// the current search and size 40; with no adapter, the size is 0.
				loadSubscriber(Integer.parseInt(channelID)
						, currentPage + 1, mBlockList.getCurrentSearch(), 
						mBlockList.getAdapter() == null? 
								0 : mBlockList.getAdapter().getCount(), preUsers);
			}
		});
		
		// Called during onCreate, so a subclass override supplies the listener.
		mBlockList.setOnItemClickListener(getActionListClick());
	}
	
	public RHMPullList getListView()
	{
		return mBlockList;
	}

	public String getChannelID()
	{
		return this.channelID;
	}
	
	private void loadSubscriber(int channelID, int currentPage
			, String search, int currentSize, List<String> preValue)
	{
		// The worker is built and started on the UI thread, and it captures the list's items as
		// they are at that moment.
		this.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				List<ChannelUserData> currentList = null;
				if(mBlockList != null)
					currentList = mBlockList.getList();
				SelectionTask.LoadSubscribersWorker worker = new SelectionTask.LoadSubscribersWorker(
								ChannelSubscriberListFragmentActivity.this
						, channelID, currentPage, search, currentSize, preValue
						, ChannelSubscriberListFragmentActivity.this, currentList);
				loadSubscriberRef = 
						new WeakReference<SelectionTask.LoadSubscribersWorker>
						(worker);
				
				AsynctaskUtils.executeAsyncTaskParallel(
						worker 
						, new Void[0]);
			}
		});
	}

	@Override
	public void onRefreshComplete(List<ChannelUserData> list
			, int searchTotal, int previousTotal, int currentPage) 
	{
		if(mBlockList != null)
		{
			// The page counter advances only while the list view exists, so results that arrive
			// without a list are dropped.
			this.currentPage = currentPage;
			mBlockList.onRefreshComplete(list, searchTotal, previousTotal);
		}
	}
	
	@Override
	public void onBackPressed() 
	{
		// Going back returns the channel ID and preset users with RESULT_OK, so the previous
		// screen gets the same values that were saved as state.
		Bundle bundle = new Bundle();
		Intent i = new Intent(this
				, ListingFragmentActivity.class);
		addBundle(bundle);
		i.putExtras(bundle);
		slideBackWithBundle(RESULT_OK, i);
	}
}
