/*
 * Static settings for the update check, filled from string resources and package info by init,
 * which must run before the fields are read; until then they hold empty strings, zero or null.
 */
package com.milenex.app.updater.constant;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.example.com.milenex.app.updater.R;

import java.util.Locale;

public class Config {
	public static String URL_CHECK_UPDATE = "";
	public static String APPCODE = "";
	public static String APP_VERSION;
	public static String TIMEOUT_TIME = "";
	public static final String OS_VERSION = "Android";
	public static Integer CHECK_UPDATE_THRESHOLD_IN_MINUTE = 0;
	public static Locale locale;

	public static void init(Context context) {
		URL_CHECK_UPDATE = context.getString(R.string.check_update_link);
		APPCODE = context.getString(R.string.app_code);
		TIMEOUT_TIME = context.getString(R.string.app_check_update_timeout);
		// parseInt throws NumberFormatException if the resource text is not an integer, and init
		// does not catch it.
		CHECK_UPDATE_THRESHOLD_IN_MINUTE = Integer.parseInt(context
				.getString(R.string.check_update_version_threshold));

		locale = context.getResources().getConfiguration().locale;

		// A failed lookup is only logged, leaving APP_VERSION null.
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			APP_VERSION = pInfo.versionName;
		} catch (Exception ex) {
			Log.e("Version", "Error getting app version");
		}

	}
}
