/*
 * Entry point of the updater: init binds the preferences and Config to a Context, then
 * checkUpdateVersion decides whether to query the server. A check runs only if the configured
 * number of minutes has passed since the stored check time and the device is online; otherwise the
 * listener's finish is called at once. It also records silenced versions and holds the in-memory
 * shown flag that stops duplicate dialogs.
 */
package com.milenex.app.updater.version;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.milenex.app.updater.constant.Config;
import com.milenex.app.updater.preferences.PreferenceManager;
import com.milenex.app.updater.task.AppUpdaterTask;
import com.milenex.app.updater.utils.NetworkManager;
import com.milenex.app.updater.utils.StringHelpers;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class VersionManager {

	// Singleton class reference
	private static final VersionManager instance = new VersionManager();

	/**
	 * Not persisted, so it resets with the process. AppUpdaterTask sets it and VersionToast clears
	 * it.
	 */
	private boolean isShown;

	private VersionManager() {
	}

	public static VersionManager getInstance() {
		return instance;
	}

	public void init(Context context) {
		PreferenceManager.getInstance().init(context);
		Config.init(context);

	}

	/**
	 * Does nothing at all when the listener is null.
	 */
	public synchronized void checkUpdateVersion(final Activity activity, final IVersionMessage iVersionMessage) {
		if (iVersionMessage != null) {
			if (!isCheckAvailable()) {
				Log.d("Version", "Request is below threshold " + Config.CHECK_UPDATE_THRESHOLD_IN_MINUTE + " minutes");
				iVersionMessage.finish();
			} else if (!NetworkManager.isConnectingToInternet(activity)) {
				Log.d("Version", "No Internet Connections");
				iVersionMessage.finish();
			} else {
				// The AsyncTask is created and started on the UI thread, where execute must be
				// called.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AppUpdaterTask task = new AppUpdaterTask(iVersionMessage, activity);
						task.execute();
					}
				});

			}
		}
	}

	/**
	 * A blank or null version is ignored, so any earlier silenced version is kept.
	 */
	public void disabledUpdateVersion(String appVersion) {
		if (!StringHelpers.isNull(appVersion)) {
			PreferenceManager.getInstance().setUpdateCheckVersion(appVersion);
		}
	}

	public void updateTime() {
		long current = System.currentTimeMillis();
		PreferenceManager.getInstance().setUpdateCheckTime(current);
	}

	private boolean isCheckAvailable() {
		boolean isAvailable = true;
		long current = System.currentTimeMillis();
		long preFetch = PreferenceManager.getInstance().getUpdateCheckTime();
		// 0 is the default for a missing preference, meaning no check was ever stored.
		if (preFetch == 0) {
			Log.d("Version", "You have never request for a version update before");
		} else {
			Date currentDate = new Date(current);
			Date preDate = new Date(preFetch);
			long secondDiff = getDateDiff(preDate, currentDate, TimeUnit.SECONDS);
			// For example, a threshold of 60 gives 3600 seconds; a check stored 30 minutes ago
			// gives 1800, which is below it, so the check is skipped.
			long maxduration = Config.CHECK_UPDATE_THRESHOLD_IN_MINUTE * 60;
			if (secondDiff < maxduration) {
				isAvailable = false;
			}
		}
		return isAvailable;
	}

	/**
	 * Subtracts date1 from date2, so a later date2 gives a positive count. TimeUnit.convert
	 * truncates, e.g. 1999 ms becomes 1 second.
	 */
	public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
		long diffInMillies = date2.getTime() - date1.getTime();
		return timeUnit.convert(diffInMillies, TimeUnit.MILLISECONDS);
	}

	public boolean isShown() {
		return isShown;
	}

	public void setShown(boolean isShown) {
		this.isShown = isShown;
	}
}
