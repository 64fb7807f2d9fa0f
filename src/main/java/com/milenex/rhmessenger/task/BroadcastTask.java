/*
 * Four AsyncTask workers keep the shared BroadcastThread and BroadcastDetail singletons in step
 * with BroadcastRepository, then refresh the screen that started them. Each worker does its
 * repository or list work in doInBackground and publishes a rebuilt list with setThread. The
 * activity is only touched in onPreExecute and onPostExecute, on the UI thread. Activities are
 * held through WeakReference, so a screen that has already been collected is skipped. A false
 * result from doInBackground means the screen is not refreshed. The delete and update workers
 * change a copy of the current thread list, so the singleton keeps its old list until the new one
 * is set.
 */
package com.milenex.rhmessenger.task;

import android.os.AsyncTask;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.exception.InphoChatException;
import com.milenex.inphochat.data.BroadcastRepository;
import com.milenex.inphochat.modeldata.Broadcast;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.data.BroadcastDetail;
import com.milenex.rhmessenger.data.BroadcastThread;
import com.milenex.rhmessenger.fragmentactivity.BroadcastDetailFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.BroadcastThreadFragmentActivity;
import com.milenex.rhmessenger.listener.ProgressAction;
import com.milenex.rhmessenger.model.ChatThreadData;
import com.milenex.rhmessenger.util.ChatThreadUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BroadcastTask {
	/**
	 * Shared by all four nested workers, so their errors are logged under the BroadcastTask
	 * category.
	 */
	private static final Logger logger = LoggerFactory.getLogger(BroadcastTask.class);
	
	/**
	 * Deletes every checked thread, publishes the remaining list and, on success, takes the
	 * activity out of edit mode.
	 */
	public static class DeleteBroadcastWorker extends AsyncTask<Void, Void, Boolean>{
		/**
		 * Held weakly so a running task does not keep a closed activity alive; every later use
		 * checks get() for null.
		 */
		private final WeakReference<BroadcastThreadFragmentActivity> activityRef;
		
		public DeleteBroadcastWorker(final BroadcastThreadFragmentActivity activity) {
			activityRef = new WeakReference<BroadcastThreadFragmentActivity>(activity);
		}
		
		@Override
		protected void onPreExecute() {
			if (activityRef != null && activityRef.get() != null)
				activityRef.get().showProgressDialog();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Iterates a copy, so the shared list is not changed mid-loop and readers see
				// either the old list or the new one.
				final List<ChatThreadData> tempList = new ArrayList<ChatThreadData>(BroadcastThread.getInstance().getThread());
				for (Iterator<ChatThreadData> i = tempList.iterator(); i.hasNext(); ) {
					ChatThreadData aChatThreadData = i.next();
					if (aChatThreadData.isCheck()) {
						try {
							// Removal from the copy happens only after the delete returns. If it
							// throws InphoChatException, the entry stays and the loop goes on:
							// with three checked rows where the middle delete fails, one row
							// remains.
							ChatThreadUtils.deleteSingleBroadcastThread(aChatThreadData);
							i.remove();
						} catch (final InphoChatException e) {
							LoggerUtils.getInstance().writeLogError(logger, e.getMessage(), e.getCause());
						}
					}
				}
				// An empty list after deleting everything is published unsorted.
				if (tempList.size() >  0) {
					ChatThreadUtils.sortThread(tempList);
				}
				// Published even when some deletes failed, so those rows stay visible and still
				// checked.
				BroadcastThread.getInstance().setThread(tempList);
				return true;
			} catch (final Exception e) {
				LoggerUtils.getInstance().writeLogError(logger, "Exception", e);
			}
			return false;
	    }
		
		@Override
	    protected void onPostExecute(Boolean result) {
	        super.onPostExecute(result);
	        if (activityRef != null && activityRef.get() != null) {
	        	final BroadcastThreadFragmentActivity activity = activityRef.get();
	        	activity.dismissProgressDialog();
	        	// The dialog is dismissed on both outcomes; leaving edit mode and reloading the
	        	// list happen only on success.
	        	if (result) {
			        activity.setFlag(false); // set edit functionality to false
			        activity.setListViewItem(BroadcastThread.getInstance().getThread());
	        	}
	        }
	    }
		
	}
	
	/**
	 * Loads one broadcast by ID into the BroadcastDetail singleton, then asks the detail screen to
	 * redraw from it.
	 */
	public static class LoadBroadcastDetailWorker extends AsyncTask<Void, Void, Boolean> {
		private final WeakReference<BroadcastDetailFragmentActivity> activityRef;
		private final String broadcastID;
	
		public LoadBroadcastDetailWorker(final BroadcastDetailFragmentActivity activity, final String broadcastID) {
			activityRef = new WeakReference<BroadcastDetailFragmentActivity>(activity);
			this.broadcastID = broadcastID;
		}
		
		@Override
		protected void onPreExecute() {
	        if (activityRef != null && activityRef.get() != null) {
	        	// Progress is shown only if the activity implements ProgressAction; the same check
	        	// guards the dismiss in onPostExecute.
	        	if(activityRef.get() instanceof ProgressAction) {
	        		((ProgressAction)activityRef.get()).showProgress(activityRef.get());
	        	}
	        }
	    }

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				final Broadcast br = BroadcastRepository.getInstance().getBroadcastByID(broadcastID);
				// A missing broadcast returns false just like an exception, so setViewItem is
				// skipped and BroadcastDetail keeps its previous content.
				if (br != null) {
					BroadcastDetail.getInstance().populateItem(br);
					return true;
				}
			}catch (final Exception e){
				logger.error("Exception ", e);
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if (activityRef != null && activityRef.get() != null) {
				if (activityRef.get() instanceof ProgressAction) {
					((ProgressAction) activityRef.get()).dismissProgress();
				}
				
				if(result){
					activityRef.get().setViewItem();
				}
			}
		}

	}

	/**
	 * Rebuilds the whole thread list from every broadcast not marked deleted. It replaces the list
	 * rather than merging into it, and shows no progress dialog.
	 */
	public static class LoadBroadcastWorker extends AsyncTask<Void, Void, Boolean> {
		private WeakReference<BroadcastThreadFragmentActivity> mActivityRef;
		/**
		 * Replaced in doInBackground; the initial empty list is only what the field holds before
		 * that call.
		 */
		private List<Broadcast> listBroadcast = new ArrayList<Broadcast>();
		
		public LoadBroadcastWorker(final BroadcastThreadFragmentActivity activity) {
			mActivityRef = new WeakReference<BroadcastThreadFragmentActivity>(activity);
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				listBroadcast = BroadcastRepository.getInstance().getAllBroadcastNotDeleted();
				final List<ChatThreadData> tempList = new ArrayList<ChatThreadData>();
				// Fills tempList from listBroadcast; the list is then published as built, with no
				// sort step here.
				ChatThreadUtils.populateBroadcastMultiple(tempList, listBroadcast);
				BroadcastThread.getInstance().setThread(tempList);
				return true;
			} catch (final Exception e) {
				LoggerUtils.getInstance().writeLogError(logger, "Exception", e);
			}
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			// On failure nothing happens on the UI side, and the previously shown list stays.
			if (result) {
				if (mActivityRef != null) {
					final BroadcastThreadFragmentActivity activity = mActivityRef.get();
					if (activity != null)
						activity.setListViewItem(BroadcastThread.getInstance().getThread());
				}
			}
		}
	}

	/**
	 * Merges one incoming broadcast into a copy of the current thread list and republishes it.
	 */
	public static class UpdateBroadcastWorker extends AsyncTask<Void, Void, Boolean> {
		
		private final WeakReference<BroadcastThreadFragmentActivity> activityRef;
		private final Broadcast incomingBroadcast;
		
		public UpdateBroadcastWorker(final BroadcastThreadFragmentActivity activity, final  Broadcast broadcast) {
			activityRef = new WeakReference<BroadcastThreadFragmentActivity>(activity);
			incomingBroadcast = broadcast;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			
			try{
				final List<ChatThreadData> tempList = new ArrayList<ChatThreadData>(BroadcastThread.getInstance().getThread());
				// Changes only the copy; BroadcastThread still returns the old list until
				// setThread below.
				ChatThreadUtils.updateBroadcastContent(tempList, incomingBroadcast);
				BroadcastThread.getInstance().setThread(tempList);
				return true;
			}catch (final InphoChatException e){
				LoggerUtils.getInstance().writeLogError(logger, e.getMessage(), e);
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result && activityRef != null && activityRef.get() != null) {
				activityRef.get().setListViewItem(BroadcastThread.getInstance().getThread());
			}
		}
		
	}
}
