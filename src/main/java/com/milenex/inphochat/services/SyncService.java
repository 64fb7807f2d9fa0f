/*
 * Syncs a batch of contact lookup results passed in a start intent. handleIntent reads the
 * parcelable list under TAG_EXTRAS, runs a PollTask for it in parallel and counts the running
 * tasks. Each task unregisters the contact change listeners, syncs each result with a running
 * index, then registers the listeners again. A failure on one contact is logged and the rest
 * continue. The service stops when the count of running tasks drops to zero.
 */
package com.milenex.inphochat.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.ContactSyncUtils;
import com.milenex.sync.contact.ContactChangesManager;
import com.milenex.sync.contact.model.FindFriendResult;

import java.util.ArrayList;

public class SyncService extends Service{
	
	private static final Logger logger = LoggerFactory.getLogger(SyncService.class);
	
	public static final String TAG_EXTRAS = "SyncContactsData";
	public static final String TAG_RUNNING = "SyncIsRunning";
	public static final String UPDATE_SYNC_FLAG = "updateSyncFlag";
	private static LocalBroadcastManager localBroadcastManager;
	/**
	 * Incremented in handleIntent and decremented in onPostExecute, both on the main thread, so
	 * the count needs no locking.
	 */
	private int runningTasks = 0;

	@Override
	public IBinder onBind(Intent intent) {
				return null;
	}

	private void handleIntent(Intent intent) {
		logger.info("[SyncContact] Service is executed");
		if (intent != null) {
			try {
				// An intent without the extra launches no task, so runningTasks stays the same and
				// this start never stops the service.
				if (intent.getExtras()!=null && intent.getExtras().containsKey(TAG_EXTRAS)) {
					ArrayList<FindFriendResult> findFriendResults = intent.getParcelableArrayListExtra(TAG_EXTRAS);
					AsynctaskUtils.executeAsyncTaskParallel(new PollTask(findFriendResults), new Void[0]);
					runningTasks++;
				}
			} catch (Exception e) {
		 		logger.error("Exception",e);
			}
		}
	}

	@Override
	public void onStart(Intent intent, int startid) {
		logger.info("[SyncContact] Service is on start");
		handleIntent(intent);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		logger.info("[SyncContact] Service is on start command");
		handleIntent(intent);
		 // START_REDELIVER_INTENT makes the system deliver the last intent again after the process
		 // is killed, so an interrupted batch runs again.
		 return START_REDELIVER_INTENT;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private class PollTask extends AsyncTask<Void, Integer, Void> {

		private final ArrayList<FindFriendResult> findFriendResults;

		public PollTask(ArrayList<FindFriendResult> findFriendResults)
		{
			this.findFriendResults = findFriendResults;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		};
		
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		@Override
		protected Void doInBackground(Void... params) {
			logger.info("[SyncContact] Start Sync Service");
			if (findFriendResults != null && findFriendResults.size() > 0) {
				logger.info("[SyncContact] start sync contact list with size : "+ findFriendResults.size());
				Context ctx =  SyncService.this;
				// i advances only after a successful sync, so the contact after a failed one
				// reuses its index. For example, if the second entry fails, the third is synced
				// with index 1.
				int i = 0;
				//while syncing unregister all the listener
				ContactChangesManager.getInstance().unregister();
				for (FindFriendResult friendResult : findFriendResults) {
					try {
						ContactSyncUtils.syncContact(ctx,i, friendResult);
						publishProgress(i);
						i++;
					} catch (Exception e) {
						logger.error("Exception ",e);
					}
				}
				//once syncing complete register for all the listeners
				ContactChangesManager.getInstance().register();
				logger.info("[SyncContact] finish sync contact list");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The service stops only once no task from any start is still running.
			if (--runningTasks <= 0) {
				// Resetting to zero keeps a count that went negative from carrying into later
				// starts.
				runningTasks = 0;
				stopSelf();
			}
			logger.info("[SyncContact] Stop Sync Service");
		}
	}
}
