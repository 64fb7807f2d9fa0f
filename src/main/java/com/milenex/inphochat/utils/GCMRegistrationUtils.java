/*
 * Handles Google Cloud Messaging registration for push messages. checkPlayServices reports whether
 * Play services can be used. getRegistrationId returns the stored ID, or "" when none is stored or
 * it was stored under a different versionCode; registerInBackground gets a new one. It registers
 * on a new thread, passes the token to RegistrationUtils, and only then stores the ID and current
 * version in PreferenceManager, where getRegistrationId later reads them. runMigrationTool sends a
 * separate registration request as a service intent.
 */
package com.milenex.inphochat.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.data.Config;
import com.milenex.inphochat.encryption.PreferenceManager;

import java.text.MessageFormat;

public class GCMRegistrationUtils {
    private static final Logger logger = LoggerFactory.getLogger(GCMRegistrationUtils.class);

    /**
     * Public as well as returned by getInstance; both give the same object, so gcm and regid are
     * shared by all callers.
     */
    public static final GCMRegistrationUtils instance = new GCMRegistrationUtils();

    /**
     * Request code given to the error dialog; the activity gets it back in onActivityResult when
     * the user returns from the resolution screen.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private GoogleCloudMessaging gcm;
    /**
     * Last ID obtained by registerInBackground, written on its background thread.
     */
    String regid;

    public static GCMRegistrationUtils getInstance() {
        return instance;
    }

    /**
     * Reads this package's versionCode through the Context from ContextUtils; a
     * NameNotFoundException is rethrown unchecked, with its text in the message.
     */
    private static int getAppVersion() {
        try {
            Context context = ContextUtils.getContext();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(MessageFormat.format("Could not get package name: {0}", e));
        }
    }

    /**
     * Availability is checked against the Context from ContextUtils, but any dialog appears on the
     * given activity. For errors the user can resolve, the error dialog is shown; every result
     * other than SUCCESS returns false.
     */
    public boolean checkPlayServices(Activity context) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ContextUtils.getContext());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, context, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public String getRegistrationId() {
        String registrationId = PreferenceManager.getInstance().getGcmRegId();
        if (registrationId.isEmpty()) {
            return "";
        }

        // A stored ID registered under a different app version is discarded.
        int registeredVersion = PreferenceManager.getInstance().getAppVersion();
        int currentVersion = getAppVersion();
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    /**
     * Each call starts a new thread and returns at once, and the Play services client is created
     * on first use and kept. The token goes to RegistrationUtils.updateDeviceToken before it is
     * saved, so if that call throws, the exception is logged and neither the ID nor the version is
     * stored, and getRegistrationId returns what it did before.
     */
    public void registerInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(ContextUtils.getContext());
                    }
                    regid = gcm.register(Config.GCM_KEY);
                    RegistrationUtils.updateDeviceToken(regid);
                    PreferenceManager.getInstance().setAppVersion(getAppVersion());
                    PreferenceManager.getInstance().setGcmRegId(regid);
                } catch (Exception ex) {
                    LoggerUtils.getInstance().writeLogError(logger, "Exception ", ex);
                }
            }
        }).start();
    }

    /**
     * Sends a legacy registration intent to the Google services framework package through
     * startService; it returns nothing, and any registration result arrives outside this method.
     */
    public void runMigrationTool() {
        Context context = ContextUtils.getContext();
        Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
        // Service intents must be explicit from Android 5: the registration service's package.
        registrationIntent.setPackage("com.google.android.gsf");
        // Identifies the app
        registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0,
                new Intent(), 0));
        // Sets the sender ID
        registrationIntent.putExtra("sender", Config.GCM_KEY);
        // Sends the registration request
        context.startService(registrationIntent);
    }
}
