/*
 * Holds AsyncTask subclasses that load the rows of a selection list screen: channel categories, a
 * channel's admins, and pages of a channel's subscribers. A further worker refreshes contacts.
 * Each worker keeps only weak references to its activity or listing, so the task never holds the
 * screen in memory. onPreExecute shows a progress indicator, and doInBackground queries
 * ChannelManager and fills a list owned by the task, first looking the channel up by ID in
 * ChannelsRepository where one is needed. onPostExecute then runs on the UI thread, hands that
 * list to the screen and hides the progress. Exceptions in the background step are logged and
 * become a false result.
 */
package com.milenex.rhmessenger.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.channel.ChannelManager;
import com.milenex.inphochat.data.ChannelsRepository;
import com.milenex.inphochat.model.ServerResponse;
import com.milenex.inphochat.modeldata.CategoryChannel;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.ChannelUsers;
import com.milenex.inphochat.utils.CriteriaUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.RHMContact;
import com.milenex.rhmessenger.data.SelectionData;
import com.milenex.rhmessenger.fragmentactivity.ListingFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.SelectionListFragmentActivity;
import com.milenex.rhmessenger.listener.IRHMListing;
import com.milenex.rhmessenger.listener.ProgressAction;
import com.milenex.rhmessenger.model.ChannelUserData;
import com.milenex.rhmessenger.model.PopUpData;
import com.milenex.rhmessenger.util.ChannelUtils;
import com.milenex.rhmessenger.util.ResponseErrorUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Groups the workers; its only state is the shared logger.
 */
public class SelectionTask {
	private static final Logger logger = LoggerFactory.getLogger(SelectionTask.class);

	/**
	 * Fetches every category channel and marks as selected those whose IDs appear in
	 * SelectionData's current selection, producing one PopUpData row per category.
	 */
	public static class RequestCategoryWorker extends AsyncTask<Void, Void , Boolean>{

		private final WeakReference<Activity> activityRef;
		/**
		 * Filled on the background thread and read in onPostExecute; AsyncTask orders those two
		 * steps, so no locking is needed.
		 */
		private List<PopUpData> list = new ArrayList<PopUpData>();

		public RequestCategoryWorker(Activity activity) {
			this.activityRef = new WeakReference<Activity>(activity);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The activity may have been collected or be of another type; then the task still
			// runs, only without a progress dialog.
			if(activityRef != null && activityRef.get() != null) {
				Activity activity = activityRef.get();
				if(activity instanceof SelectionListFragmentActivity) {
					((SelectionListFragmentActivity)activity).showProgressDialog();
				}
			}
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				List<CategoryChannel> temp = ChannelManager.getInstance().requestCategoryListing();

				List<String> currentCategory = null;
				// The current selection is read as a list of category IDs in string form.
				List<?> listCurrentSelected = SelectionData.getInstance().getListSelected();
				if (listCurrentSelected != null) {
					currentCategory = (List<String>) listCurrentSelected;
				}
				for(CategoryChannel aCategoryChannel:temp) {
					boolean isSelected = false;
					if (aCategoryChannel != null) {
						if (currentCategory != null) {
							for (String aCategory : currentCategory) {
								// Each stored ID is parsed as an int. A non-numeric entry throws
								// NumberFormatException, which the catch below logs, so the result
								// is false and no rows are shown. Example: a selection of
								// ["3","7"] marks category 7 as selected and category 5 as not.
								if (aCategoryChannel.getCategoryId() == Integer.parseInt(aCategory)) {
									isSelected = true;
									break;
								}
							}
						}
						// Null entries in the server listing are skipped; the last PopUpData
						// argument is null for categories.
						list.add(new PopUpData(isSelected, aCategoryChannel.getCategoryId(), aCategoryChannel.getName(), null));
					}
				}
				// An empty listing counts as failure, so the screen's list is not replaced.
				if (list != null && list.size() > 0) {
					return true;
				}
			} catch (Exception e) {
				logger.error("Exception in getting category",e);
			}
			return false;
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(activityRef != null && activityRef.get() != null) {
				Activity activity = activityRef.get();
				if(activity instanceof SelectionListFragmentActivity) {
					// On false the list view keeps what it had, but the progress dialog is still
					// dismissed.
					if (result) {
						((SelectionListFragmentActivity) activity)
								.setListViewItem(list);
					}
					((SelectionListFragmentActivity) activity)
							.dismissProgressDialog();
				}
			}
		}
	}
	
	/**
	 * Loads the admin users of one channel through the channel-management request and shows them,
	 * together with any message the server returned.
	 */
	public static class LoadAdminWorker extends AsyncTask<Void, Void , Boolean>{

		private final WeakReference<SelectionListFragmentActivity> activityRef;
		private List<PopUpData> listUsers = new ArrayList<PopUpData>();
		private String errorMessage;
		private final int    channelID;
		private final ListingFragmentActivity.ListingActivityType type;
		
		public LoadAdminWorker(SelectionListFragmentActivity activity, int channelID, ListingFragmentActivity.ListingActivityType type) {
			this.activityRef = new WeakReference<SelectionListFragmentActivity>(activity);
			this.channelID = channelID;
			this.type = type;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(activityRef != null && activityRef.get() != null) {
				Activity activity = activityRef.get();
				if(activity instanceof SelectionListFragmentActivity) {
					((SelectionListFragmentActivity)activity).showProgressDialog();
				}
			}
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// An unknown channel ID skips the request and gives false.
				Channel channel = ChannelsRepository.getInstance().getChannelsByChannelId(channelID);
				if (channel != null) {
					ServerResponse serverRresponse = ChannelManager.getInstance().requestGetChannelManagement(channel);
					if (serverRresponse != null) {
						// Only an error flag that carries a message stops here; an error flag
						// without a message falls through and is handled like success.
						if (serverRresponse.isError() && serverRresponse.getErrorMessage() != null) {
							errorMessage = serverRresponse.getErrorMessage();
							return false;
						}
						// The message is copied on success too, so onPostExecute shows the failure
						// dialog whenever the server sent any message.
						errorMessage = serverRresponse.getErrorMessage();
						List<ChannelUsers> tempList = serverRresponse.getChannelUsersList();
						ChannelUtils.updateChannelListingAdmin(listUsers, tempList);
					}
					// True is returned even when the response was null, in which case listUsers
					// stays empty.
					return true;
				}
			} catch (Exception e) {
				logger.error("Exception ",e);
			}
			return false;
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(activityRef != null && activityRef.get() != null) {
				Activity activity = activityRef.get();
				if(activity instanceof SelectionListFragmentActivity) {
					SelectionListFragmentActivity listActivity = (SelectionListFragmentActivity)activity;
					if (errorMessage != null) {
						ResponseErrorUtils.showGlobalError(activity,activity.getString(R.string.alert_dialog_get_channel_user_block_failure_title), errorMessage);
					}
					// The list is set whatever the result, so the view shows whatever listUsers
					// holds, which is empty when nothing was loaded.
					listActivity.setListViewItem(listUsers);
					listActivity.dismissProgressDialog();
				}
			}
		}
	}
	
	/**
	 * Loads one page of a channel's subscribers, either by keyword search or from the pending
	 * listing. It then appends that page as PopUpData rows to the activity's current list.
	 */
	public static class LoadSubscriberWorker extends AsyncTask<Void, Void , Boolean>{

		private final WeakReference<Activity> activityRef;
		private final int channelID;
		/**
		 * Starts as the requested page and is overwritten with the page number the server reports.
		 */
		private int currentPage;
		private List<PopUpData> tempList = new ArrayList<PopUpData>();
		private String errorMessage;
		private List<ChannelUserData> listUser = new ArrayList<ChannelUserData>();
		private final String keyword;
		private final int currentSize;
		private int count;
		/**
		 * Already chosen IDs; they are copied into the HashSet value that is handed to the row
		 * builder.
		 */
		private final List<String> preValue;
		private HashSet<String> value;
		
		public LoadSubscriberWorker(Activity activity, int channelID, int currentPage, String keyword, int currentSize, List<String> listPreValue) {
			this.activityRef = new WeakReference<Activity>(activity);
			this.channelID = channelID;
			this.currentPage =  currentPage;
			this.currentSize = currentSize;
			count = currentSize;
			this.keyword = keyword;
			preValue = listPreValue;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(activityRef != null && activityRef.get() != null) {
				Activity activity = activityRef.get();
				// Progress here goes through the ProgressAction interface rather than a progress
				// dialog, so any activity implementing it gets the indicator.
				if(activity instanceof ProgressAction) {
					((ProgressAction)activity).showProgress(activity);
				}
			}
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				Channel channel = ChannelsRepository.getInstance().getChannelsByChannelId(channelID);
				if (channel != null) {
					ServerResponse serverRresponse;
					// A non-empty keyword selects the search request built from keyword and page;
					// a null or empty keyword lists pending subscribers for that page.
					if (keyword != null && keyword.length() > 0){
						serverRresponse = ChannelManager.getInstance().requestSearchSubscribers(channel, CriteriaUtils.setSearchCriteria(keyword, currentPage));
					}else{
						serverRresponse = ChannelManager.getInstance().requestPendingSubscribers(channel, currentPage, false);
					}
					if(serverRresponse!=null){
						currentPage = serverRresponse.getPageNumber();
						if (serverRresponse.isError() && serverRresponse.getErrorMessage() != null){
							errorMessage = serverRresponse.getErrorMessage();
							return false;
						}
						// With no preValue, value stays null and the row builder receives null.
						if (preValue != null){
							value = new HashSet<String>(preValue);
						} 
						// A response without subscribers still returns true and adds no rows.
						if(serverRresponse.getPendingSubcribers()!=null){
							ChannelUtils.populateSubscriberDataSelection(tempList, serverRresponse.getPendingSubcribers(), value);
						}
					}
					return true;
				}
			} catch (Exception e) {
				logger.error("Exception ",e);
			}
			return false;
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(activityRef != null && activityRef.get() != null) {
				Activity activity = activityRef.get();
				// Progress is dismissed for any ProgressAction activity, but the list update needs
				// a SelectionListFragmentActivity.
				if(activity instanceof ProgressAction) {
					((ProgressAction)activity).dismissProgress();
				}
				if(activity instanceof SelectionListFragmentActivity) {
					SelectionListFragmentActivity listActivity = (SelectionListFragmentActivity)activity;
					if (errorMessage != null) {
						ResponseErrorUtils.showGlobalError(activity,activity.getString(R.string.alert_dialog_get_channel_subscriber_failure_title), errorMessage);
					}
					// New rows are appended to the adapter's existing list for paging; with no
					// list yet, this page becomes the list. Example: 20 rows shown plus a 10-row
					// page gives 30.
					List<PopUpData> temp = listActivity.getListAdapter();
					if(temp==null){
						temp = tempList;
					}else{
						temp.addAll(tempList);
					}
					listActivity.setListViewItem(temp);
					// count equals currentSize here, since count is not changed after
					// construction.
					listActivity.onRefreshComplete(temp, count, currentSize);
				}
			}
		}
	}
	
	/**
	 * Adds a progress dialog around RHMContact.LoadDataUser and, when that finishes, repopulates
	 * the screen from RHMContact's full user list.
	 */
	public static class LoadDataUserWorker extends RHMContact.LoadDataUser{

		private final WeakReference<SelectionListFragmentActivity> activityRef;
		
		public LoadDataUserWorker(SelectionListFragmentActivity activity) {
			this.activityRef = new WeakReference<SelectionListFragmentActivity>(activity);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(activityRef != null && activityRef.get() != null) {
				Activity activity = activityRef.get();
				if(activity instanceof SelectionListFragmentActivity) {
					((SelectionListFragmentActivity)activity).showProgressDialog();
				}
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// The superclass's onPostExecute runs first, before the contact list is read from
			// RHMContact.
			super.onPostExecute(result);
			if(activityRef != null && activityRef.get() != null) {
				Activity activity = activityRef.get();
				if(activity instanceof SelectionListFragmentActivity) {
					SelectionListFragmentActivity listActivity = ((SelectionListFragmentActivity)activity);
					listActivity.repopulateContactData(RHMContact.getInstance().getAllUserList());
					listActivity.dismissProgressDialog();
				}
			}
		}
		
	}
	
	/**
	 * Loads a subscriber page like LoadSubscriberWorker, but builds ChannelUserData items into a
	 * list supplied by the caller. It reports the result to an IRHMListing instead of the
	 * activity.
	 */
	public static class LoadSubscribersWorker extends AsyncTask<Void, Void , Boolean>{

		private final WeakReference<Activity> activityRef;
		private final WeakReference<IRHMListing<ChannelUserData>> listingRef;
		private final int channelID;
		private int currentPage;
		private List<ChannelUserData> tempList = new ArrayList<ChannelUserData>();
		private String errorMessage;
		private final String keyword;
		private final int currentSize;
		private int count;
		private final List<String> preValue;
		private HashSet<String> value;
		/**
		 * The caller's list is extended in place on the background thread; if it is null, a new
		 * list is created once subscribers arrive.
		 */
		private List<ChannelUserData> currentList;
		
		public LoadSubscribersWorker(Activity activity, int channelID, int currentPage, String keyword, int currentSize, List<String> listPreValue, IRHMListing<ChannelUserData> listing, List<ChannelUserData> currentList) {
			this.activityRef = new WeakReference<Activity>(activity);
			this.channelID = channelID;
			this.currentPage =  currentPage;
			this.currentSize = currentSize;
			count = currentSize;
			this.keyword = keyword;
			this.preValue = listPreValue;
			this.listingRef = new WeakReference<IRHMListing<ChannelUserData>>(listing);
			this.currentList = currentList;
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(activityRef != null && activityRef.get() != null) {
				Activity activity = activityRef.get();
				if(activity instanceof ProgressAction) {
					((ProgressAction)activity).showProgress(activity);
				}
			}
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				Channel channel = ChannelsRepository.getInstance().getChannelsByChannelId(channelID);
				if (channel != null) {
					ServerResponse serverRresponse;
					if (keyword != null && keyword.length() > 0){
						serverRresponse = ChannelManager.getInstance().requestSearchSubscribers(channel, CriteriaUtils.setSearchCriteria(keyword, currentPage));
					}else{
						serverRresponse = ChannelManager.getInstance().requestPendingSubscribers(channel, currentPage, false);
					}
					if(serverRresponse!=null){
						currentPage = serverRresponse.getPageNumber();
						if (serverRresponse.isError() && serverRresponse.getErrorMessage() != null){
							errorMessage = serverRresponse.getErrorMessage();
							return false;
						}
						if (preValue != null){
							value = new HashSet<String>(preValue);
						} 
						if(serverRresponse.getPendingSubcribers()!=null){
							ChannelUtils.populateChannelUserData(tempList, serverRresponse.getPendingSubcribers(), value);
							if(currentList==null){
								currentList = new ArrayList<ChannelUserData>();
							}
							// Only this page's rows are appended, so currentList holds the earlier
							// pages plus this one. Example: the caller passes 40 items, the page
							// brings 20, and the listing receives 60.
							currentList.addAll(tempList);
						}
					}
					return true;
				}
			} catch (Exception e) {
				logger.error("Exception ",e);
			}
			return false;
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(activityRef != null && activityRef.get() != null) {
				Activity activity = activityRef.get();
				// The listing is updated only when the activity implements ProgressAction and the
				// listing is still reachable; otherwise the results are dropped.
				if(activity instanceof ProgressAction) {
					((ProgressAction)activity).dismissProgress();
					if(listingRef!=null && listingRef.get() != null){
						if (errorMessage != null) {
							ResponseErrorUtils.showGlobalError(activity,activity.getString(R.string.alert_dialog_get_channel_subscriber_failure_title), errorMessage);
						}
						// currentList can still be null here if the caller passed null and no
						// subscribers came back.
						listingRef.get().setListViewItem(currentList);
						// Passes back the server-reported page number along with the counts.
						listingRef.get().onRefreshComplete(currentList, count, currentSize, currentPage);
					}
				}
			}
		}
	}
	
}
