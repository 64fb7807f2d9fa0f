/*
 * Stores two values in the app's private shared preferences: the time of the last accepted update
 * check and the version the user chose to stop being notified about. init must run before any
 * getter or setter, because the prefs object and its editor are set only there.
 */
package com.milenex.app.updater.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wrapper around the app's private shared preferences
 */
public class PreferenceManager {

	private static final String APP_SHARED_PREFS = "inphochatPreferences";

	private static PreferenceManager instance;

	/** The private shared prefs for app state */
	private SharedPreferences appSharedPrefs;

	/** The private shared prefs editor for app state */
	private SharedPreferences.Editor prefsEditor;

	private static final String PREFERENCE_KEY_TIME_CHECK_TIME_UPDATE = "checkUpdateTime";
	private static final String PREFERENCE_KEY_TIME_CHECK_VERSION_UPDATE = "lastUpdatedVersion";

	private PreferenceManager() {
	}

	public static PreferenceManager getInstance() {
		if (instance == null) {
			instance = new PreferenceManager();
		}
		return instance;

	}

	public void init(Context context) {
		this.appSharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
		this.prefsEditor = appSharedPrefs.edit();
	}

	public long getUpdateCheckTime() {
		// Returns 0 when no check has been recorded, and VersionManager reads 0 as never checked.
		return appSharedPrefs.getLong(PREFERENCE_KEY_TIME_CHECK_TIME_UPDATE, 0);
	}

	public void setUpdateCheckTime(long time) {
		prefsEditor.putLong(PREFERENCE_KEY_TIME_CHECK_TIME_UPDATE, time);
		// commit writes synchronously, so the value is saved before the call returns.
		prefsEditor.commit();
	}

	public void setUpdateCheckVersion(String version) {
		prefsEditor.putString(PREFERENCE_KEY_TIME_CHECK_VERSION_UPDATE, version);
		prefsEditor.commit();
	}

	public String getUpdateCheckVersion() {
		// Returns null when no version has been silenced.
		return appSharedPrefs.getString(PREFERENCE_KEY_TIME_CHECK_VERSION_UPDATE, null);
	}
}
