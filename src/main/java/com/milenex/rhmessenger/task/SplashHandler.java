/*
 * Runs the startup work behind the splash screen and then opens the next screen. init records a
 * start time and starts mInitSplash on a new thread. That thread clears the badge, loads stickers
 * and checks for a system update. For a stored active user it also refreshes device info, reads
 * caches, preloads emoticons and prepares contact sync, then loads the country and XML parser
 * singletons and starts mInitUser on another thread. mInitUser picks message recovery, home,
 * verification or the registration form, waits until about three seconds have passed since init,
 * and starts that activity on the UI thread. detach nulls the activity and message, so an
 * mInitUser that reaches its launch check afterwards opens nothing.
 */
package com.milenex.rhmessenger.task;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.RHMAuthenticationService;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.countrycode.DefaultCountry;
import com.milenex.inphochat.countrycode.XMLParserCountry;
import com.milenex.inphochat.deviceinfo.OSInfo;
import com.milenex.inphochat.emoticon.Emoticon;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.serverservices.ConfigServices;
import com.milenex.inphochat.serverservices.FindFriends;
import com.milenex.inphochat.sharingfile.contact.VcardParser;
import com.milenex.inphochat.stickers.manager.StickerManager;
import com.milenex.inphochat.utils.BadgeUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.NetworkManager;
import com.milenex.inphochat.utils.QueuingUtils;
import com.milenex.inphochat.utils.RegistrationUtils;
import com.milenex.inphochat.utils.StringHelper;
import com.milenex.rhmessenger.MessageRecoveryActivity;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.RegistrationFormActivity;
import com.milenex.rhmessenger.SplashScreenActivity;
import com.milenex.rhmessenger.VerificationActivity;
import com.milenex.rhmessenger.data.SideBar;
import com.milenex.rhmessenger.data.SystemManagement;
import com.milenex.rhmessenger.data.cache.util.FileCacheManager;
import com.milenex.rhmessenger.fragmentactivity.HomeFragmentActivity;
import com.milenex.rhmessenger.parser.XMLParser;
import com.milenex.rhmessenger.util.ChannelUtils;

public class SplashHandler extends Handler {
	private static final Logger logger = LoggerFactory.getLogger(SplashHandler.class);
	/**
	 * Minimum splash time in whole seconds; mInitUser compares it with the elapsed time truncated
	 * to whole seconds.
	 */
	private static final long SPLASH_TIME_SECONDS = 3; // 3 Second
	private SplashScreenActivity activity;
	/**
	 * Set from System.nanoTime() in init; only the difference from a later nanoTime reading is
	 * meaningful, and it stays 0 if init is never called.
	 */
	private long startTime;
	/**
	 * When true, the chosen intent gets FLAG_ACTIVITY_SINGLE_TOP before it is started.
	 */
	private boolean isShortcut;
	/**
	 * Built by isCurrentUserRegistered as the active JID, a "?" and the user id taken from that
	 * JID, then passed to the home screen as the "message" extra.
	 */
	private String message;

	/**
	 * Only stores the activity; no work begins until init is called.
	 */
	public SplashHandler(SplashScreenActivity activity) {
		this.activity = activity;
	}

	/**
	 * Each call replaces the activity, resets the start time and starts a new mInitSplash thread,
	 * so calling it twice runs the whole chain twice.
	 */
	public void init(SplashScreenActivity activity, boolean isShortcut) {
		this.activity = activity;
		startTime = System.nanoTime();
		this.isShortcut = isShortcut;
		new Thread(mInitSplash).start();
	}

	/**
	 * Runs on a plain worker thread rather than this Handler's looper, so the calls below may
	 * block without freezing the UI.
	 */
	private Runnable mInitSplash = new Runnable() {
		@Override
		public void run() {

			// clear badge
			BadgeUtils.clearBadge(ContextUtils.getContext());

			// init sticker data info
			StickerManager.getInstance().init();

			// check system update
			SystemManagement.getInstance().checkSystemUpdate();
			// signed in
			if (PreferenceManager.getInstance().getActiveUser() != null) {
				// Done first for a signed-in user, so the device info update goes out before the
				// caches are read.
				updateVersion();

				// read cache for contact and group
				FileCacheManager.readAllMandatoryCache(activity);

				SideBar.getInstance().setShown(true);
				SideBar.getInstance().setCreated(false);
				// preload emoticon
				Emoticon.getInstance().loadEmoticon();

				// request approval for pending invitation if any
				ChannelUtils.requestPendingApproval();

				// Both loadEzvcard and the sync setup below run only for a signed-in user.
				// loadEzvcard returns at once because it starts its own thread.
				BadgeUtils.getBadge();
				loadEzvcard();
				// May set the first-find-friend flag, which mInitFindFriend reads later in the
				// same startup chain.
				initializeUpdateSyncContact();
			}

			// These getInstance calls run whether or not a user is signed in, and their return
			// values are discarded; they only create the singletons on this background thread.
			XMLParserCountry.getInstance();
			DefaultCountry.getInstance();
			XMLParser.getInstance();
			
			// initialize for other components
			new Thread(mInitUser).start();
		}
	};

	/**
	 * Queues, then updates, pending messages on its own thread; any exception is logged so the
	 * thread ends quietly.
	 */
	private Runnable mInitQueueMessage = new Runnable() {
		@Override
		public void run() {
			try {
				QueuingUtils.getInstance().queuingMessage();
				QueuingUtils.getInstance().updatingMessage();
			} catch (Exception e) {
				LoggerUtils.getInstance().writeLogError(logger, "Exception in start queue message in splash", e);
			}
		}
	};

	/**
	 * Posted to this Handler from mInitUser. It sends a find-friend request only when the device
	 * is online and the first-find-friend preference is set.
	 */
	private Runnable mInitFindFriend = new Runnable() {
		@Override
		public void run() {
			try {

				if (NetworkManager.getInstance().isConnectingToInternet()) {
					if (PreferenceManager.getInstance().isFirstFindFriend()) {
						FindFriends.getInstance().sendFindFriend(activity);
					}

				}
			} catch (Exception e) {
				LoggerUtils.getInstance().writeLogError(logger, "Exception in start find friend in splash", e);
			}
		}
	};

	/**
	 * The intent is kept as a field of this Runnable so the UI-thread Runnable created at the end
	 * can read it.
	 */
	private Runnable mInitUser = new Runnable() {
		private Intent intent = null;

		@Override
		public void run() {
			// Must run before the intent is built: besides checking, it sets message, logs in
			// again and clears the alarm flag.
			boolean isAccountRegistered = isCurrentUserRegistered();
			String state = PreferenceManager.getInstance().getState();

			if (isAccountRegistered) {
				ConfigServices.getInstance().getConfigRequest();
				String respondUsername = PreferenceManager.getInstance().getRecoveryUsername();
				// Recovery is opened only when the saved state equals the MessageRecoveryActivity
				// class name (ignoring case) and a recovery username is stored.
				if (!StringHelper.isNull(state) && state.equalsIgnoreCase(MessageRecoveryActivity.class.getName())
						&& !StringHelper.isNull(respondUsername)) {
					intent = new Intent(ContextUtils.getContext(), MessageRecoveryActivity.class);
				} else {
					// Queued messages are handled on a separate thread, while the find-friend
					// check is posted to this Handler's own thread.
					new Thread(mInitQueueMessage).start();
					post(mInitFindFriend);
					intent = new Intent(ContextUtils.getContext(), HomeFragmentActivity.class);
					intent.putExtra("message", message);
				}
			} else {
				intent = new Intent(ContextUtils.getContext(), RegistrationFormActivity.class);
				// The saved state must be a substring of VerificationActivity's class name. If it
				// is the full name, Class.forName loads that class and verification opens; if it
				// names no class, forName throws and the registration form is used again.
				if (state != null && VerificationActivity.class.getName().contains(state)) {
					try {
						intent = new Intent(ContextUtils.getContext(), Class.forName(state));
					} catch (Exception e) {
						intent = new Intent(ContextUtils.getContext(), RegistrationFormActivity.class);
						LoggerUtils.getInstance().writeLogError(logger, "Null Pointer", e);
					}
				}
				// Whichever unregistered screen was chosen receives the stored state message as
				// its "country" extra.
				intent.putExtra("country", PreferenceManager.getInstance().getStateMessage());
			}

			// Decide from where we open the new activity depend from where we start the shortcut.
			if (isShortcut) {
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}

			// keep the splash visible for at least SPLASH_TIME_SECONDS
			long endTime = System.nanoTime();
			// Integer division truncates. For example, 1.8 s elapsed gives diff 1, so it sleeps
			// 2000 ms and the splash lasts about 3.8 s; at 3.2 s elapsed diff is 3 and there is no
			// sleep.
			long diff = (endTime - startTime) / 1000000000;
			if (diff < SPLASH_TIME_SECONDS) {
				diff = Math.abs(SPLASH_TIME_SECONDS - diff);
				diff = diff * 1000;
				try {
					Thread.sleep(diff);
				} catch (InterruptedException e) {
					LoggerUtils.getInstance().writeLogError(logger, "Thread interrupted", e);
				}
			}

			// The activity is null after detach, and then no screen is launched.
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// The next screen is started before the splash finishes, and the slide
							// transition is set right after finish so it applies to this switch.
							activity.startActivity(intent);
							activity.finish();
							activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
						} catch (Exception e) {
							LoggerUtils.getInstance().writeLogError(logger, "Exception", e);
						}
					}
				});
			}
		}
	};

	/**
	 * Get version & os info to compare with the saved ones. If there is a difference, then update version.
	 */
	private void updateVersion() {
		 // get saved version
		 String dbVersion = PreferenceManager.getInstance().getAppVersionNumber();
		 String dbOs = PreferenceManager.getInstance().getOsVersion();

		 String currentVersion =
		 OSInfo.getInstance().getVersionNumber(ContextUtils.getContext());
		 String currentOs = OSInfo.getInstance().getOSVersion();

		// A value equal to the saved one becomes null. For example, the same app version with a
		// new OS sends (null, newOs), and if nothing was saved both current values are sent.
		if (dbVersion != null && dbVersion.equalsIgnoreCase(currentVersion)) {
			currentVersion = null;
		}

		if (dbOs != null && dbOs.equalsIgnoreCase(currentOs)) {
			currentOs = null;
		}
		RegistrationUtils.updateDeviceInfo(currentVersion, currentOs);
	}

	/**
	 * Reads the installed versionCode through PackageManager and compares it with the stored build
	 * number. Any exception, such as the package not being found, is only printed.
	 */
	private void initializeUpdateSyncContact() {
		try {
			PackageManager manager = ContextUtils.getContext().getPackageManager();
			PackageInfo info = manager.getPackageInfo(ContextUtils.getContext().getPackageName(), 0);
			int code = info.versionCode;

			// retrieve build number before update
			int buildNumber = PreferenceManager.getInstance().getBuildNumber();
			// A stored build number of 0 turns on the first-find-friend flag that mInitFindFriend
			// checks.
			if (buildNumber == 0) {
				PreferenceManager.getInstance().setFirstFindFriend(true);
			}

			// The stored build number is overwritten only when it differs from the installed
			// versionCode.
			if (buildNumber != code) {
				// set build number to system preference
				PreferenceManager.getInstance().setBuildNumber(code);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts VcardParser initialisation on its own thread without waiting for it to finish.
	 */
	private void loadEzvcard() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				VcardParser.getInstance().init();
			}
		}).start();
	}

	/**
	 * Returns true only when an active user exists and building message and reLogin both complete
	 * without an exception. A null account shows up as a caught NullPointerException and sends the
	 * user to the registration form.
	 */
	private boolean isCurrentUserRegistered() {
		boolean registed = false;
		if (PreferenceManager.getInstance().getActiveUser() != null) {
			PreferenceManager.getInstance().setFlagAlarm(false);
			try {
				message = Cache.getActiveAccount().getJid() + "?" + XMPPClientConnection.getInstance().getUserIDfromJID(Cache.getActiveAccount().getJid());
				RHMAuthenticationService.getInstance().reLogin();
				PreferenceManager.getInstance().setFlagAlarm(false);
				registed = true;
			} catch (NullPointerException nullPointer) {
				LoggerUtils.getInstance().writeLogError(logger, "Null Pointer Account", nullPointer);
			} catch (Exception e) {
				LoggerUtils.getInstance().writeLogError(logger, "Exception", e);
			}
		}

		return registed;
	}

	/**
	 * Removes pending Handler entries using each Runnable as the token. A worker thread that has
	 * already started keeps running; only the null activity check stops the final launch.
	 */
	public void detach() {
		activity = null;
		message = null;
		// clear pending task if there is
		removeCallbacksAndMessages(mInitSplash);
		removeCallbacksAndMessages(mInitQueueMessage);
		removeCallbacksAndMessages(mInitFindFriend);
		removeCallbacksAndMessages(mInitUser);
	}
}
