/*
 * Shows a system notification for the most recent cached message. Each start takes a partial wake
 * lock and, if an active user exists, runs PollTask. PollTask takes the last entry of
 * NotificationCache, clears the cache, builds a Notification off the main thread and shows it on
 * the main thread. A failed-message notification goes to a separate display call, and the badge is
 * refreshed after showing. Each task path ends in stopSelf, which leads to onDestroy releasing the
 * wake lock.
 */
package com.milenex.inphochat.services;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.data.NotificationCache;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.model.NotificationMessage;
import com.milenex.inphochat.utils.BadgeUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.notification.NotificationCustomManager;
import com.milenex.notification.action.NotificationAction;
import com.milenex.notification.builder.NotificationBuild;
import com.milenex.notification.builder.NotificationMessageBuilder;
import com.milenex.notification.model.NotificationGlobalData;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NotificationService extends Service {
	
	private static final Logger logger = LoggerFactory.getLogger(NotificationService.class);
	
	private PowerManager.WakeLock mWakeLock;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void handleIntent(Intent intent) {
		try {
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			// One wake lock is held across starts; onDestroy releases it.
			if (mWakeLock == null)
				mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						"Notification");
			// Wake locks are reference counted by default. Acquiring again on a repeated start
			// would need two releases, but onDestroy releases only once.
			if (!mWakeLock.isHeld())
				mWakeLock.acquire();
		} catch (Exception e) {
			logger.error("Exception in acquiring wakelock ", e);
		}
		// With no active user there is nothing to notify for, so the service stops at once.
		if (PreferenceManager.getInstance().getActiveUser() != null)
			new PollTask().execute();
		else
			stopSelf();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		handleIntent(intent);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleIntent(intent);
		 // START_NOT_STICKY: if the service is killed, it is not recreated until something starts
		 // it again.
		 return START_NOT_STICKY;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mWakeLock != null)
			mWakeLock.release();
	}
	
	/**
	 * Removes each cached notification one at a time while iterating a copied set, so the cache is
	 * not changed under the loop. It then refreshes the badge and stops the service.
	 */
	private class PollTask2 extends AsyncTask<Void, NotificationMessage, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			Set<MessageGlobalModel> listNotification = new HashSet<MessageGlobalModel>(
					NotificationCache.getInstance().getNotificationList());
			for (MessageGlobalModel messageGlobalModel : listNotification) {
				NotificationCache.getInstance().remove(messageGlobalModel);
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(NotificationMessage... values) {
			for (NotificationMessage notifMessage : values) {
			}
		}
		@Override
		protected void onPostExecute(Void result) {
			BadgeUtils.getBadge();
			stopSelf();
		}
	}

	private class PollTask extends AsyncTask<Void, NotificationGlobalData, Notification> {
		private boolean isFailedMessages;
		@Override
		protected Notification doInBackground(Void... params) {
			Notification notif = null;
	
			try {
				List<MessageGlobalModel> listNotification = NotificationCache.getInstance().getNotificationList();
				System.out.println("[Notification] Size of Notification : "+ listNotification.size());
				MessageGlobalModel messageGlobalModel = null;
				if (listNotification != null && !listNotification.isEmpty()) {
					// Only the last element is used. For example, with three cached messages only
					// the third becomes the notification, and clear() below drops the other two.
					messageGlobalModel = listNotification
							.get(listNotification.size() - 1);
				}
				// The cache is cleared even if building the notification below fails or yields
				// null.
				NotificationCache.getInstance().clear();
				if (messageGlobalModel != null) {
					NotificationGlobalData notifData = NotificationMessageBuilder
							.getNotificationMessage(messageGlobalModel);
					if (notifData != null) {
						// Records whether the notification reports a failed message, so
						// onPostExecute picks the failed-notification display instead of the
						// normal one.
						isFailedMessages = notifData.getLastAction() != null && notifData.getLastAction() == NotificationAction.LastAction.FAILED_MESSAGE;
						notif = NotificationBuild.buildMessageNotification(
								ContextUtils.getContext(), notifData);
					}
				}
			} catch (Exception e) {
				logger.error("Exception in create notification", e);
			}
			return notif;
		}

		@Override
		protected void onPostExecute(Notification result) {
			// A null result, from an empty cache, a failed build or a caught exception, shows
			// nothing and leaves the badge as it is, but the service still stops.
			if (result != null) {
				if (isFailedMessages) {
					NotificationCustomManager.showNotificationFailed(result);
				} else{
					NotificationCustomManager.showNotification(result);
				}
				BadgeUtils.getBadge();
			}
			stopSelf();
		}
	}
}
