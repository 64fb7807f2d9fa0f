/*
 * Shows the splash screen and hands the startup flow to a SplashHandler, which is created on the
 * first resume, re-initialised on every resume and detached on pause and destroy. onCreate marks
 * contact data as a first run, loads the user's own image when an active user exists and the
 * device is online, and prepares GCM registration. While resumed, the activity is also the
 * authentication service's device-changed listener.
 */
package com.milenex.rhmessenger;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.RHMAuthenticationService;
import com.milenex.inphochat.client.VcardXMPPManager;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.listener.DeviceChangedListener;
import com.milenex.inphochat.services.BackgroundService;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.GCMRegistrationUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.NetworkManager;
import com.milenex.rhmessenger.data.RHMContact;
import com.milenex.rhmessenger.task.SplashHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SplashScreenActivity extends Activity implements DeviceChangedListener {
	private static final Logger logger = LoggerFactory.getLogger(SplashScreenActivity.class);
	/**
	 * Set true only when a current fragment already exists at creation time; passed to the handler
	 * on each resume.
	 */
	private boolean isShortcut;
	/**
	 * The same handler instance is kept across pause and resume, so init runs again on it rather
	 * than on a new one.
	 */
	private SplashHandler mSplashHandler;

	@Override
	public void onPause() {
		super.onPause();
		if (mSplashHandler != null)
			mSplashHandler.detach();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on resume and cleared only in onDestroy.
		RHMAuthenticationService.getInstance().setDeviceChangedListener(this);
		if (mSplashHandler == null)
			mSplashHandler = new SplashHandler(this);
		mSplashHandler.init(this, isShortcut);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoggerUtils.getInstance().writeLogDebug(logger, "onCreate : splashscreen is created");
		setContentView(R.layout.ui_splash_screen);

		if (ContextUtils.getCurrentFragment() != null)
			isShortcut = true;
		RHMContact.getInstance().setFirst(true);

		// The image load needs both an active user and a connection; from onCreate this Runnable
		// runs at once, since the caller is already on the UI thread.
		if (PreferenceManager.getInstance().getActiveUser() != null && NetworkManager.getInstance().isConnectingToInternet()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					VcardXMPPManager.getInstance().loadPersonalImage();
				}
			});
		}

		initializeGCM();

		GCMRegistrationUtils.getInstance().runMigrationTool();
		GCMRegistrationUtils.getInstance().checkPlayServices(this);
	}

	private void testModule() {
		new Thread(new Runnable() {
			@Override
			public void run() {
			}
		}).start();
	}

	/**
	 * Walks directories depth-first and returns only plain files; directories themselves are never
	 * added.
	 */
	private List<File> getListFiles(File parentDir) {
		ArrayList<File> inFiles = new ArrayList<File>();
		File[] files = parentDir.listFiles();
		for (File file : files) {
			if (file.isDirectory()) {
				inFiles.addAll(getListFiles(file));
			} else {
				inFiles.add(file);
			}
		}
		return inFiles;
	}

	public void performanceCheck() {
		// Disk and network use on this thread is only logged, while a leaked SQLite object kills
		// the process.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());
	}

	@Override
	public void onUserExistNotification(String number) {
		// Stores the number reported by the authentication service as a device change.
		PreferenceManager.getInstance().setDevicesChanges(number);
	}

	/**
	 * Initialize GCM registration.
	 */
	public void initializeGCM() {
		if (GCMRegistrationUtils.getInstance().checkPlayServices(this)) {
			// register only when no registration id is stored yet
			if (GCMRegistrationUtils.getInstance().getRegistrationId().equals("")) {
				GCMRegistrationUtils.getInstance().registerInBackground();
			}
		} else
			LoggerUtils.getInstance().writeLogError(logger, "Error init GCM");
	}

	public void startService() {
		Intent intent = new Intent(getApplicationContext(), BackgroundService.class);
		startService(intent);
	}

	@Override
	protected void onDestroy() {
		if (mSplashHandler != null)
			mSplashHandler.detach();
		// Cleared before super.onDestroy so the service no longer holds this finished activity as
		// its listener.
		RHMAuthenticationService.getInstance().setDeviceChangedListener(null);
		super.onDestroy();
	}
}
