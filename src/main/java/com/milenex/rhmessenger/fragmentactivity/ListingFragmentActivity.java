/*
 * Shows either a channel's admin list or its blocked-user list and lets the user add or remove
 * entries; a ListingActivityType read from intent extras or saved state picks which. onCreate
 * binds the views, reads type and channelID, sets up the action bar for that type, and starts a
 * LoadListingWorker. setListViewItem accepts a list only if its type matches the one on screen,
 * then either refreshes the bound adapter or binds a new one. Users picked on another screen are
 * appended to the adapter's list, and Done sends all pending adds and deletes in one
 * UpdateSubscriberAccessWorker. Unblocking a user runs its own UpdateBlockUserWorker, and
 * onChannelUserBlockFinish then removes that row.
 */
package com.milenex.rhmessenger.fragmentactivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.channel.jsonobject.UserManagement;
import com.milenex.inphochat.modeldata.ChannelListType;
import com.milenex.inphochat.modeldata.ChannelUsers;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.adapter.ChannelUserListingAdapter;
import com.milenex.rhmessenger.listener.ActivityState;
import com.milenex.rhmessenger.listener.FragmentListener;
import com.milenex.rhmessenger.listener.IRHMChannelUserBlock;
import com.milenex.rhmessenger.model.ChannelUserData;
import com.milenex.rhmessenger.model.SubscriberData;
import com.milenex.rhmessenger.task.ChannelTask1;
import com.milenex.rhmessenger.task.ListingTask;
import com.milenex.rhmessenger.util.Constant;
import com.milenex.rhmessenger.util.ResponseErrorUtils;
import com.milenex.rhmessenger.widget.ErrorMessage;
import com.milenex.rhmessenger.widget.RHMActionBarListing;
import com.milenex.rhmessenger.widget.RHMTextView;
import com.milenex.rhmessenger.widget.RHMToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ListingFragmentActivity extends RHMFragmentActivity implements
		ActivityState, FragmentListener, IRHMChannelUserBlock {

	/**
	 * Defaults to ChannelAdmin and keeps that value when neither the extras nor the saved state
	 * hold TAG_LISTING.
	 */
	private ListingActivityType type = ListingActivityType.ChannelAdmin;
	/**
	 * Both keys are shared by the launching intent's extras and the saved-state bundle, because
	 * restoreState reads both sources.
	 */
	public static final String TAG_LISTING = "listingActivityType";
	public static final String TAG_ID = "listingID";
	private static final Logger logger = LoggerFactory
			.getLogger(ListingFragmentActivity.class);
	private String channelID;
	/**
	 * Must differ from Constant.BLOCK_USER_REQUEST, since both are case labels in the same switch
	 * in onActivityResult.
	 */
	private static final int REQUEST_SUBSCRIBERS = 0;
	private ListView mListView;
	private ChannelUserListingAdapter adapter;
	private RHMTextView mTextNoResult;
	/**
	 * Each of these fields holds only the most recent task of its kind, and holds it weakly so the
	 * field alone does not keep the task reachable.
	 */
	private WeakReference<ListingTask.LoadListingWorker> loadListingRef;
	private WeakReference<ChannelTask1.UpdateSubscriberAccessWorker> updateSubscriberRef;
	private WeakReference<ChannelTask1.UpdateBlockUserWorker> updateBlockUserReference;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Writes type and channelID into outState before the superclass saves its own state, so both
		// travel in the same bundle.
		super.onSaveInstanceState(saveState(outState));
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// This runs after onCreate, so type and channelID take the saved values again. The listing
		// started in onCreate has already used the values from the intent extras.
		restoreState(savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState.containsKey(TAG_LISTING)) {
			type = ListingActivityType.values()[savedInstanceState
					.getInt(TAG_LISTING)];
		}
		if (savedInstanceState.containsKey(TAG_ID)) {
			channelID = savedInstanceState.getString(TAG_ID);
		}
	}

	@Override
	public Bundle saveState(Bundle outState) {
		if (type != null)
			outState.putInt(TAG_LISTING, type.ordinal());
		if (channelID != null)
			outState.putString(TAG_ID, channelID);
		return outState;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		slideBack(RESULT_OK);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setPrecondition later reads the intent extras with the same keys. For any key held by
		// both the saved state and the extras, the value from the extras wins.
		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.ui_listing);
		findViewUIID();
		setPrecondition();
	}

	private void findViewUIID() {
		super.findViewUIId();
		mListView = (ListView) findViewById(R.id.listing_listview);
		mTextNoResult = (RHMTextView) findViewById(R.id.listing_no_result);
	}

	/**
	 * restoreState must run before initiateActionBar, because the action bar title comes from
	 * type.getStringID().
	 */
	private void setPrecondition() {
		restoreState(getIntent().getExtras());
		super.initiateActionBar(type.getStringID(),
				R.string.action_chat_button_done,
				R.attr.rhmContactAdd, backListener,
				addListener, doneListener);
		// The no-result text starts hidden and is shown only once showListView has a list size to
		// judge by.
		mTextNoResult.setVisibility(View.GONE);
		if (type != null) {
			// The blocked-user mode hides the action bar's right text, while the admin mode shows
			// both the right image and the right text.
			if (type.equals(ListingActivityType.ChannelBlock)) {
				if(mActionBar != null && mActionBar instanceof RHMActionBarListing){
					((RHMActionBarListing)mActionBar).goneRightClickText();
				}
				mTextNoResult.setText(getString(R.string.channel_no_block));
			} else{
				if(mActionBar != null){
					mActionBar.showRightClickImage();
					mActionBar.showRightClickText();
				}
				mTextNoResult.setText(getString(R.string.channel_no_admin));
			}
		}
		// Runs last, so that the views, type and channelID are all set before the worker is
		// created.
		loadListing();
	}
	
	private void loadListing() {
		// Creation and start are posted to the UI thread, as Android's AsyncTask expects. The
		// worker receives the current type and channelID.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {				
				ListingTask.LoadListingWorker task = new ListingTask.LoadListingWorker(ListingFragmentActivity.this, type,
								channelID, true);
				loadListingRef = new WeakReference<ListingTask.LoadListingWorker>(task);
				AsynctaskUtils.executeAsyncTaskParallel(task, new Void[0]);
			}
		});
	}
	
	/**
	 * A list for a type other than the one shown is dropped. For example, a ChannelBlock result
	 * that arrives while ChannelAdmin is shown changes nothing. The catch covers only the posting
	 * of the update; exceptions thrown inside the runnable are not caught here.
	 */
	public void setListViewItem(final List<ChannelUserData> list, final ListingActivityType updateType){
		try{
			if(updateType != null && type != null && type.equals(updateType)){
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// The first delivery binds a new adapter. Later deliveries swap the list
						// into the existing adapter and notify it.
						if(isAdapterExistForListView()){
							showListView(list.size());
							adapter.setList(list);
							adapter.notifyDataSetChanged();
						}else{
							bindListView(list, type);
						}
					}
				});
			}
		} catch(Exception e){
			LoggerUtils.getInstance().writeLogError(logger, "Exception", e);
		}
	}

	/**
	 * The row layout comes from updateType. The activity is registered as the adapter's
	 * FragmentListener so that adapter events can reach this class's callbacks.
	 */
	public void bindListView(List<ChannelUserData> list, ListingActivityType updateType) {
		try {
			showListView(list.size());
			adapter = new ChannelUserListingAdapter(this, updateType.getLayoutID(), list);
			adapter.setFragmentListener(this);
			mListView.setAdapter(adapter);
		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger,
					"Exception when bind listview", e);
		}
	}
	
	private boolean isAdapterExistForListView(){
		// Needs both the adapter field and the ListView's own adapter, so a field that is set but
		// not bound still leads to a fresh bind.
		return adapter != null && mListView.getAdapter() != null;
	}
	
	private void showListView(int size){
		if(type.equals(ChannelListType.ListType.SEARCH)){
			mTextNoResult.setVisibility((size> 0) ? View.GONE : View.VISIBLE);
			mListView.setVisibility(View.VISIBLE);
		} else {
			// With size 0 the no-result text shows and the list becomes INVISIBLE, which keeps its
			// layout space. With size 3 the text becomes INVISIBLE and the list shows.
			mTextNoResult.setVisibility((size > 0) ? View.INVISIBLE : View.VISIBLE);
			mListView.setVisibility((size > 0) ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Does nothing until channelID is known. The JIDs of every row currently in the adapter,
	 * including unsaved additions, are sent to the picker as the pre-selected values.
	 */
	private View.OnClickListener addListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (channelID != null) {
				ArrayList<String> preValue = new ArrayList<String>();
				if (adapter != null) {
					for (ChannelUserData aUserData : adapter.getList()) {
						preValue.add(aUserData.getJid());
					}
				}
				if (type.equals(ListingActivityType.ChannelAdmin)) {
					Intent intent = new Intent(ListingFragmentActivity.this,
							SelectionListFragmentActivity.class);
					intent.putExtra(
							SelectionListFragmentActivity.BundleType.SelectionType
									.getType(),
							SelectionListFragmentActivity.SelectionType.PULL_MULTIPLE
									.ordinal());
					intent.putExtra(
							SelectionListFragmentActivity.BundleType.SeletionList
									.getType(),
							SelectionListFragmentActivity.SelectionList.SubscriberList
									.ordinal());
					// The admin picker takes the channel id as an int, so channelID must parse as a
					// decimal integer here. The block screen receives the string unchanged.
					intent.putExtra(
							SelectionListFragmentActivity.BundleType.ChannelID
									.getType(), Integer.parseInt(channelID));
					intent.putExtra(
							SelectionListFragmentActivity.BundleType.PREVALUE
									.getType(), preValue);
					startActivityForResult(intent, REQUEST_SUBSCRIBERS);
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				} else {
					Intent intent = new Intent(ListingFragmentActivity.this,
							ChannelBlockFragmentActivity.class);
					intent.putExtra("channelID", channelID);
					intent.putExtra("preusers", preValue);
					// Request code BLOCK_USER_REQUEST is matched by its case in onActivityResult.
					startActivityForResult(intent, Constant.BLOCK_USER_REQUEST);
					overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
				}
			}
		}
	};

	/**
	 * Merges pending adds and deletes into one list, adds first. For example, 2 adds and 1 delete
	 * give a list of 3 for a single UpdateSubscriberAccessWorker. An empty merge just slides back.
	 * The lists are copied first, so addAll does not change the adapter's own add list.
	 */
	private View.OnClickListener doneListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (adapter != null && adapter.getList() != null) {
				ArrayList<ChannelUserData> addList = new ArrayList<ChannelUserData>(
						adapter.getAddList());
				ArrayList<ChannelUserData> deleteList = new ArrayList<ChannelUserData>(
						adapter.getDeleteList());
				addList.addAll(deleteList);
				if (addList.size() == 0) {
					slideBack(RESULT_OK);
				} else {
					ChannelTask1.UpdateSubscriberAccessWorker task = new ChannelTask1.UpdateSubscriberAccessWorker(
							ListingFragmentActivity.this, type, channelID, addList);
					updateSubscriberRef = new WeakReference<ChannelTask1.UpdateSubscriberAccessWorker>(task); 
					AsynctaskUtils.executeAsyncTaskParallel(task, new Void[0]);
				}
			}
		}
	};

	private View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK returns are handled; a cancelled picker leaves the list as it was.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			// The admin picker returns SubscriberData, which repopulateAdapter converts to rows.
			// The block screen returns ChannelUserData, which is appended as-is.
			case REQUEST_SUBSCRIBERS:
				try {
					if (data != null) {
						Bundle extras = data.getExtras();
						if (extras.containsKey("result")) {
							ArrayList<SubscriberData> listJID = data
									.getParcelableArrayListExtra("result");
							if (listJID != null) {
								repopulateAdapter(listJID);
							}
						}
					}
				} catch (Exception e) {
					logger.error("Exception ", e);
				}
				break;
			case Constant.BLOCK_USER_REQUEST:
				try {
					if (data != null) {
						Bundle extras = data.getExtras();
						if (extras.containsKey("result")) {
							ArrayList<ChannelUserData> listJID = data
									.getParcelableArrayListExtra("result");
							if (listJID != null) {
								repopulateAdapterChannelUserData(listJID);
							}
						}
					}
				} catch (Exception e) {
					logger.error("Exception ", e);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Intentionally empty; this screen takes no action on fragment callbacks.
	 */
	@Override
	public void onFragmentCallBack(Bundle params) {

	}

	/**
	 * Removes the row that matches the given user. An item that is not found gives a position
	 * outside range and is skipped, but visibility is still refreshed from the current count.
	 */
	private void deleteRow(final ChannelUserData channelUserData) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (adapter != null) {
					int position = adapter.getItemPosition(channelUserData);
					if (position >= 0 && position < adapter.getCount()) {
						adapter.deleteRow(adapter.getItem(position));
					}
					showListView(adapter.getCount());
				}
			}
		});
	}

	/**
	 * Appends the returned users straight into the adapter's own list with action none. It then
	 * passes the current type, so the type check in setListViewItem always matches. Nothing
	 * happens if no adapter has been bound yet.
	 */
	private void repopulateAdapterChannelUserData(
			final List<ChannelUserData> list) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (adapter != null && adapter.getList() != null) {
					List<ChannelUserData> listUser = adapter.getList();
					for (ChannelUserData aChannelUserData : list) {
						aChannelUserData.setAction(UserManagement.actionType.none);
						listUser.add(aChannelUserData);
					}
					setListViewItem(listUser, type);
				}
			}
		});
	}

	/**
	 * Each picked subscriber becomes a row marked with action add. Its user type is ADMIN on the
	 * admin screen and BLOCKED otherwise. Rows already in the list are not filtered out here.
	 */
	private void repopulateAdapter(final List<SubscriberData> list) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (adapter != null && adapter.getList() != null) {
					List<ChannelUserData> listUser = adapter.getList();
					for (SubscriberData aSubscriber : list) {
						listUser.add(new ChannelUserData(aSubscriber.getName(),
								aSubscriber.getJid(),
								type.equals(ListingActivityType.ChannelAdmin) ? ChannelUsers.UserType.ADMIN
										: ChannelUsers.UserType.BLOCKED, UserManagement.actionType.add));
					}
					setListViewItem(listUser, type);
				}
			}
		});
	}
	/**
	 * Shows the finish message that fits the given type, with a handler that slides back with
	 * RESULT_OK. A null type does nothing.
	 */
	public void finishAllActivity(final ListingActivityType listingActivityType){
		if(listingActivityType != null){
			runOnUiThread(new Runnable() {
	
				@Override
				public void run() {
					View.OnClickListener onBack = new View.OnClickListener() {
	
						@Override
						public void onClick(View v) {
							slideBack(RESULT_OK);
						}
					};
					switch (listingActivityType) {
					case ChannelAdmin:
						ResponseErrorUtils.onAdminListProcessFinish(ListingFragmentActivity.this, onBack);
						break;
					case ChannelBlock:
						ResponseErrorUtils.onBlockListProcessFinish(ListingFragmentActivity.this, onBack);
						break;
					default:
						break;
					}
				}
			});
		}
	}

	@Override
	public void onDeleteThread(Bundle params) {
		if (params != null) {
			int position = 0;
			String name = null;
			if (params != null) {
				if (params.containsKey("position"))
					position = params.getInt("position");
				if (params.containsKey("jid")) 
					params.getString("jid");
				if (params.containsKey("name")) 
					name = params.getString("name");
			}
			if (adapter != null) {
				String title = null; 
				String content = null;
				String left = null;
				String right = null;
				final int pos = position;
				View.OnClickListener onClickListener = null;
				switch (type) {
				case ChannelAdmin:
					title = getString(R.string.alert_dialog_channel_listing_admin_title);
					// With a name such as Ann, the text is the admin prompt followed by Ann.
					// Without a name, the default text and the second admin prompt are used in its
					// place.
					content = getString(R.string.alert_dialog_channel_listing_admin_content)+
							(name == null ? (getString(R.string.alert_dialog_channel_listing_content_default)+getString(R.string.alert_dialog_channel_listing_admin_content2)) : name);
					left = getString(R.string.alert_dialog_no);
					right = getString(R.string.alert_dialog_yes);
					onClickListener = new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Rechecks the position at click time, because the list may have
							// shrunk while the dialog was open.
							if(pos < adapter.getCount()){
								adapter.deleteRow(adapter.getItem(pos));
							}
						}
					};
					break;
				case ChannelBlock:
					title = getString(R.string.alert_dialog_channel_listing_block_title);
					content = getString(R.string.alert_dialog_channel_listing_block_content)+
							(name == null ? getString(R.string.alert_dialog_channel_listing_content_default) : name)+"?";
					left = getString(R.string.alert_dialog_cancel);
					right = getString(R.string.alert_dialog_unblock);
					onClickListener = new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ChannelUserData channelUserData = adapter.getItem(pos);
							if(channelUserData != null){
								channelUserData.setAction(UserManagement.actionType.del);
								ChannelTask1.UpdateBlockUserWorker task = new ChannelTask1.UpdateBlockUserWorker(
										ListingFragmentActivity.this, 
										channelID,
										channelUserData, 
										false);
								updateBlockUserReference = new WeakReference<ChannelTask1.UpdateBlockUserWorker>(task);
								AsynctaskUtils.executeAsyncTaskParallel(task, new Void[0]);
							}
						}
					};
					break;
				default:
					break;
				}
				ErrorMessage errorMessage =	new ErrorMessage(this,
						title,
						content,
						false,
						RHMToast.ToastButtonType.Double,
						left,
						right,
						null,
						onClickListener);
				errorMessage.show();
			}
		}
	}

	/**
	 * Both constants use the same row layout and differ only in their title string. Note that the
	 * constructor takes the layout first and the string second, which is the reverse of the field
	 * declaration.
	 */
	public static enum ListingActivityType {
		ChannelAdmin(R.layout.ui_listing_item, R.string.listing_channel_admin), ChannelBlock(
				R.layout.ui_listing_item, R.string.listing_channel_block);
		public int stringID, layoutID;

		ListingActivityType(int layoutID, int stringID) {
			this.layoutID = layoutID;
			this.stringID = stringID;
		}

		public int getStringID() {
			return stringID;
		}

		public int getLayoutID() {
			return layoutID;
		}
	}

	/**
	 * The row is removed before the outcome is reported, so the list is already updated when the
	 * result message appears.
	 */
	@Override
	public void onChannelUserBlockFinish(boolean isBlock,
			ChannelUserData channelUserData) {
		deleteRow(channelUserData);
		ResponseErrorUtils.onBlockProcessFinish(isBlock, 
				this, 
				channelUserData,
				null);
	}
}
