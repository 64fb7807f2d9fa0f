/*
 * Runs at most one contact-change scan at a time as a started service. Each start passes its
 * intent to handleIntent, which launches a ContactChangesTask only when the intent is non-null and
 * no scan is marked running. The static isRunning flag is set before the task starts and cleared
 * in onDestroy. onDestroy follows the stopSelf call in the task's onPostExecute.
 */
package com.milenex.inphochat.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.sync.contact.changes.ContactChangesTask;

public class ContactChangesService extends Service{
	
	private static final Logger logger = LoggerFactory.getLogger(ContactChangesService.class);
	
	protected static boolean isRunning = false;
	public static int startID = 0;
	
	public static boolean isRunning() {
		return isRunning;
	}

	@Override
	public IBinder onBind(Intent intent) {
				return null;
	}

	private void handleIntent(Intent intent) {
		// A null intent, which a sticky restart can deliver, starts no scan.
		if (intent != null && !isRunning) {
			isRunning = true;
			ContactChangesTask contactTask  = new ContactChangesTask() {
				@Override
				protected void onPostExecute(Boolean changed) {
					super.onPostExecute(changed);
					stopSelf();
				}
			};
			AsynctaskUtils.executeAsyncTaskParallel(contactTask, new Void[0]);
		}
	}

	@Override
	public void onStart(Intent intent, int startid) {
		handleIntent(intent);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startID = startId;
		handleIntent(intent);
		return START_STICKY;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		isRunning = false;
	}
}
