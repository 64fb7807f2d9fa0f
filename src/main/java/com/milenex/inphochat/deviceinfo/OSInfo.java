/*
 * Reports device and app facts to the rest of the app: a device identifier, country codes, OS and
 * app versions, screen size, the stored push registration id, and a timestamped app id built from
 * these. The single instance comes from getInstance, which also refreshes the shared
 * TelephonyManager each time it is called, so every method that reads telephonyManager finds it
 * set. Display metrics are fetched once at class load.
 */
package com.milenex.inphochat.deviceinfo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.DateTime;
import com.milenex.inphochat.utils.LoggerUtils;

import java.text.MessageFormat;
import java.util.Calendar;

public class OSInfo {

    private static final OSInfo instance = new OSInfo();
    private static final Logger logger = LoggerFactory.getLogger(OSInfo.class);
    /**
     * Read when the class loads, so ContextUtils must have a context by then.
     */
    private static final DisplayMetrics metrics = ContextUtils.getContext().getResources().getDisplayMetrics();
    private static TelephonyManager telephonyManager;

    private OSInfo() {
    }

    public static OSInfo getInstance() {
        // Reassigned on every call; the private constructor means instance methods are only
        // reached through here.
        telephonyManager = (TelephonyManager) ContextUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        return instance;
    }

    /**
     * On API level 8 and below returns the telephony device id, on later levels the Secure
     * ANDROID_ID.
     */
    public String getDevicesResources() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO ?
                telephonyManager.getDeviceId() :
                Settings.Secure.getString(ContextUtils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Falls back to the country ISO kept by PreferenceManager when the SIM reports none.
     */
    public String getISO() {
        return telephonyManager.getSimCountryIso() != null ?
                telephonyManager.getSimCountryIso() : PreferenceManager.getInstance().getCountryISO();
    }

    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * versionName of the given context's package, or null after logging if the package is not
     * found.
     */
    public String getVersionNumber(Context mContext) {
        String v = null;
        try {
            v = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Error getVersionNumber", e);
        }
        return v;
    }

    /**
     * Builds deviceId-YYMMDDhhmmss: the year keeps its last two digits via substring(2, 4), and
     * Calendar.MONTH is zero-based, hence the + 1; the other fields go through
     * DateTime.to2CharFormat. Since the arguments are already strings, MessageFormat inserts them
     * with no number grouping.
     */
    public String generateAppID() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        String deviceId = getDevicesResources();
        return MessageFormat.format("{0}-{1}{2}{3}{4}{5}{6}",
                deviceId,
                Integer.toString(year).substring(2, 4),
                DateTime.to2CharFormat(month),
                DateTime.to2CharFormat(day),
                DateTime.to2CharFormat(hour),
                DateTime.to2CharFormat(min),
                DateTime.to2CharFormat(sec));
    }

    public String getRegisterID() {
        return PreferenceManager.getInstance().getGcmRegId();
    }

    public int getWidth() {
        return metrics.widthPixels;
    }

    public int getHeight() {
        return metrics.heightPixels;
    }

    public String getLocaleCountryID() {
        return ContextUtils.getContext().getResources().getConfiguration().locale.getCountry();
    }

}
