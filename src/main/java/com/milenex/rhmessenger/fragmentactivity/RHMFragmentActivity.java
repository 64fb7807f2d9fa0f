/*
 * Abstract base activity that most screens share: on each resume it makes itself the current
 * activity and the current chat, presence, group and channel listener, runs the subclass hook,
 * then checks the stored device-change number. That check shows a blocking dialog that clears the
 * stored values and caches and then returns to the registration form. Navigation helpers start or
 * finish activities with slide animations, guarded by the isNext flag. Group, message and channel
 * callbacks record pending items in PendingIncomingMessages, post push notifications or refresh
 * channel lists. One toast dialog and one progress dialog are kept in fields, and each is replaced
 * rather than stacked.
 */
package com.milenex.rhmessenger.fragmentactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.RHMAuthenticationService;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.emoticon.Emoticon;
import com.milenex.inphochat.emoticon.EmoticonUIData;
import com.milenex.inphochat.emoticon.EmoticonUtils;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.listener.ChannelListener;
import com.milenex.inphochat.listener.ChatListener;
import com.milenex.inphochat.listener.GroupDetailsChangesListener;
import com.milenex.inphochat.listener.PresenceListener;
import com.milenex.inphochat.model.ImagesModel;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.ChannelListType;
import com.milenex.inphochat.serverservices.PromotionRequest;
import com.milenex.inphochat.services.BackgroundService;
import com.milenex.inphochat.stickers.manager.StickerExecutor;
import com.milenex.inphochat.stickers.manager.StickerManager;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.notification.PushNotification;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.RegistrationFormActivity;
import com.milenex.rhmessenger.data.GalleryData;
import com.milenex.rhmessenger.data.PendingIncomingMessages;
import com.milenex.rhmessenger.data.RHMContact;
import com.milenex.rhmessenger.data.SideBar;
import com.milenex.rhmessenger.data.management.RHMDataChat;
import com.milenex.rhmessenger.listener.DialogListener;
import com.milenex.rhmessenger.listener.ProgressAction;
import com.milenex.rhmessenger.listener.manager.ChannelMessageListenerManager;
import com.milenex.rhmessenger.listener.manager.ChatListenerManager;
import com.milenex.rhmessenger.listener.manager.GroupChatListenerManager;
import com.milenex.rhmessenger.listener.manager.ListenerManager;
import com.milenex.rhmessenger.listener.manager.PresenceListenerManager;
import com.milenex.rhmessenger.task.ChannelTask1;
import com.milenex.rhmessenger.util.CacheManager;
import com.milenex.rhmessenger.util.ChannelUtils;
import com.milenex.rhmessenger.util.Constant;
import com.milenex.rhmessenger.util.ThemeUtils;
import com.milenex.rhmessenger.util.handler.RHMCacheManagement;
import com.milenex.rhmessenger.widget.RHMToast;
import com.milenex.rhmessenger.widget.TimerProgressDialog;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class RHMFragmentActivity extends RHMActionBarFragmentActivity
		implements ChatListener, PresenceListener,
		GroupDetailsChangesListener, ChannelListener, ProgressAction {

	/**
	 * Not assigned in this class; isGCMRedirect treats null and an empty string alike as no
	 * redirect.
	 */
	protected String gcmRedirect = null;
	/**
	 * Each navigation helper sets this at its start and clears it at its end, so a helper called
	 * while another is still running does nothing.
	 */
	private boolean isNext = false;
	/**
	 * Bundle key under which redirectHome passes the sidebar target to HomeFragmentActivity.
	 */
	public static final String TAG_REDIRECT = "sidebarDirection";
	/**
	 * Shared by showErrorInEmoticon and showErrorKick; each of them dismisses a showing instance
	 * before creating a new one, so only one of these dialogs is visible at a time.
	 */
	protected RHMToast mToast;
	private static final Logger logger = LoggerFactory
			.getLogger(RHMFragmentActivity.class);
	protected Dialog aToast;
	/**
	 * Request code used when the launched screen's message contains "twitter", so its reply
	 * arrives in onActivityResult.
	 */
	private static final int TWITTER_CALLBACK_CONSTANT = 150;

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		// Registration comes before the subclass hook and the device check, so this activity
		// already receives callbacks when a dialog is shown.
		rootRegisterListener();
		this.registerListener();
		// Repeated on every resume, so a device change recorded while this screen was paused is
		// still reported.
		recheckDeviceChanged();
	}

	/**
	 * A null stored number means no device change is pending.
	 */
	private void recheckDeviceChanged() {
		String numberChanged = PreferenceManager.getInstance()
				.getDeviceChangedNumber();
		if (numberChanged != null)
			showErrorKick(numberChanged, this, this);
	}

	/**
	 * Empty hook called from onResume after the root registration; subclasses override it to add
	 * their own listeners.
	 */
	public void registerListener() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme only affects views inflated after this call, so content views must be set
		// after super.onCreate returns.
		setTheme(ThemeUtils.getInstance().getCurrentTheme());
		Emoticon.getInstance().loadEmoticon();
		// Stickers are reloaded only when the sticker cache is empty, not on every create.
		if (StickerManager.getInstance().isEmptyCache()) {
			StickerExecutor.reInitiateStickerGroup(this, null);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reads a different preference than onResume's check; both are cleared together when the
		// user confirms the dialog in showErrorKick.
		if (PreferenceManager.getInstance().getDevicesChanges() != null) {
			showErrorKick(PreferenceManager.getInstance().getDevicesChanges(),
					this, this);
		}
	}

	public boolean isGCMRedirect() {
		return (gcmRedirect != null && gcmRedirect.length() > 0);
	}

	/**
	 * Finishes this activity and opens home with the sidebar target under TAG_REDIRECT, sliding to
	 * the right.
	 */
	public void redirectHome(String sidebar) {
		Bundle bundle = new Bundle();
		bundle.putString(TAG_REDIRECT, sidebar);
		customSlide(HomeFragmentActivity.class, bundle, true);
	}

	/**
	 * Runs on every resume and again in part from onActivityResult, so the screen in front becomes
	 * the callback target for each manager.
	 */
	public void rootRegisterListener() {
		ListenerManager.getInstance().setCurrentActivity(this);
		ChatListenerManager.getInstance().setCurrentImplementation(this);
		PresenceListenerManager.getInstance().setCurrentImplementation(this);
		GroupChatListenerManager.getInstance().setCurrentImplementation(this);
		ChannelMessageListenerManager.getInstance().setCurrentImplementation(
				this);
	}

	/**
	 * Detaches the device-change and promotion listeners by setting each to null.
	 */
	public void rootUunregisterListener() {
		RHMAuthenticationService.getInstance().setDeviceChangedListener(null);
		PromotionRequest.getInstance().setPromotionListener(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the cached entries held for this activity once it is destroyed.
		CacheManager.removeCache(this);

	}

	/**
	 * Same as the Bundle overload of customSlide, except that SINGLE_TOP is not set and the
	 * forward slide animation plays whatever toRight is.
	 */
	public void customSlideNoSlidingMenu(Class<?> target, Bundle message,
			boolean toRight) {
		if (!isNext) {
			isNext = true;
			Intent intent = new Intent();
			// The result is set before finish so the activity that started this one receives
			// RESULT_OK.
			setResult(RESULT_OK);
			finish();
			// Also finishes any activity this one started with request code 0.
			finishActivity(0);
			intent = new Intent(this, target);
			intent.putExtras(message);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			isNext = false;
		}
	}

	public void customSlide(Class<?> target, Bundle message, boolean toRight) {
		if (!isNext) {
			isNext = true;
			Intent intent = new Intent();
			setResult(RESULT_OK);
			finish();
			finishActivity(0);
			intent = new Intent(this, target);
			intent.putExtras(message);
			// SINGLE_TOP reuses the target if it is already on top of the task, delivering the
			// intent to its onNewIntent instead of creating a copy.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			if (toRight)
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			else
				overridePendingTransition(R.anim.back_slide_in,
						R.anim.back_slide_out);
			isNext = false;
		}
	}

	public void customSlide(Class<?> target, String message, boolean toRight) {
		if (!isNext) {
			isNext = true;
			Intent intent = new Intent();
			setResult(RESULT_OK);
			finish();
			finishActivity(0);
			intent = new Intent(this, target);
			// This overload carries a single string under the "message" extra instead of a bundle.
			intent.putExtra("message", message);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			if (toRight)
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			else
				overridePendingTransition(R.anim.back_slide_in,
						R.anim.back_slide_out);
			isNext = false;
		}
	}

	/**
	 * Unlike customSlide this keeps the current activity alive and starts the target for a result,
	 * so onActivityResult later receives Request_Code.
	 */
	public void justSlide(Class<?> target, Bundle bundle, boolean toRight,
			int Request_Code) {
		if (!isNext) {
			isNext = true;
			Intent intent = new Intent(this, target);
			intent.putExtras(bundle);
			startActivityForResult(intent, Request_Code);
			if (toRight)
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			else
				overridePendingTransition(R.anim.back_slide_in,
						R.anim.back_slide_out);
			isNext = false;
		}
	}

	public void justSlide(Class<?> target, String message, boolean toRight,
			int Request_Code) {
		if (!isNext) {
			isNext = true;
			Intent intent = new Intent(this, target);
			intent.putExtra("message", message);
			startActivityForResult(intent, Request_Code);
			if (toRight)
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			else
				overridePendingTransition(R.anim.back_slide_in,
						R.anim.back_slide_out);
			isNext = false;
		}
	}

	/**
	 * Sets the given result code, finishes, and plays the backward animation; no result data is
	 * attached.
	 */
	public void slideBack(int Result_Code) {
		if (!isNext) {
			isNext = true;
			setResult(Result_Code);
			finish();
			overridePendingTransition(R.anim.back_slide_in,
					R.anim.back_slide_out);
			isNext = false;
		}
	}

	/**
	 * Returns the same intent with the room extras added; a null intent is passed through as null.
	 */
	public Intent buildIntentKick(Intent intent, String roomJID, String roomName) {
		if (intent != null) {
			intent.putExtra("roomJID", roomJID);
			intent.putExtra("roomName", roomName);

		}
		return intent;
	}

	public void slideBackWithBundle(int Result_Code, Intent intent) {
		if (!isNext) {
			isNext = true;
			// A null intent falls back to a result code without data.
			if (intent != null)
				setResult(Result_Code, intent);
			else
				setResult(Result_Code);
			finish();
			overridePendingTransition(R.anim.back_slide_in,
					R.anim.back_slide_out);
			isNext = false;
		}
	}

	/**
	 * Keeps this activity, starts the target for a result and also stores that intent as this
	 * activity's own RESULT_OK data.
	 */
	public void customSlideNotFinishSlideINOUT(Class<?> target, String message,
			boolean toRight, int Request_Code) {
		if (!isNext) {
			isNext = true;
			Intent intent = new Intent();

			intent = new Intent(this, target);
			setResult(Activity.RESULT_OK, intent);
			intent.putExtra("message", message);
			startActivityForResult(intent, Request_Code);
			if (toRight)
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			else
				overridePendingTransition(R.anim.back_slide_in,
						R.anim.back_slide_out);
			isNext = false;
		}
	}

	public void customSlideNotFinishSlideINOUT(Class<?> target, String message,
			boolean toRight) {
		if (!isNext) {
			isNext = true;
			Intent intent = new Intent();
			intent = new Intent(this, target);
			setResult(Activity.RESULT_OK, intent);
			// message must be non-null, since contains is called on it directly.
			intent.putExtra("message", message);
			// twitter returns through a result callback
			if (message.contains("twitter"))
				startActivityForResult(intent, TWITTER_CALLBACK_CONSTANT);
			else
				startActivity(intent);
			if (toRight)
				overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
			else
				overridePendingTransition(R.anim.back_slide_in,
						R.anim.back_slide_out);
			isNext = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public RHMToast getToast() {
		return mToast;
	}

	public void showErrorInEmoticon(final String description1,
									final String description2, final Context mContext, final Activity activity) {
		// activity must be non-null; the checks run on the calling thread before the dialog work
		// is posted to the UI thread.
		if (mContext != null && !activity.isFinishing()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mToast != null && mToast.isShowing())
						mToast.dismiss();
					mToast = new RHMToast(mContext,
							RHMToast.ToastButtonType.Single);
					// If the first description converts to an emoticon, that emoticon becomes the
					// title; otherwise the plain text is shown.
					EmoticonUIData titleSpan = EmoticonUtils
							.convertEmoticon(description1);
					if (titleSpan != null && titleSpan.getEmoticon() != null) {
						mToast.setContentEmoticon(titleSpan.getEmoticon(),
								description2, null, null);
					} else {
						mToast.setContent(description1, description2, null,
								null);
					}
					mToast.setDialogButtonClickListener(new DialogListener() {
						@Override
						public void onRightButtonClick() {
							// Single-button dialog: only the right button closes it, and the left
							// handler has nothing to do.
							dismissAlertDialog(mToast);
						}

						@Override
						public void onLeftButtonClick() {
						}
					});
					dismissAlertDialog(mToast);
					mToast.show();
				}
			});
		}
	}

	/**
	 * Dismissing a dialog whose window is already gone can throw; the exception is logged and
	 * swallowed so callers need no try block.
	 */
	public void dismissAlertDialog(Dialog d) {
		try {
			if (d != null && d.isShowing()) {
				d.dismiss();
			}
		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger,
					"Dialog is not in the context", e);
		}
	}

	public void showErrorKick(final String number, final Context context,
							  final Activity activity) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Unlike showErrorInEmoticon, these checks run inside the posted runnable, on the
				// UI thread.
				if (context != null && !activity.isFinishing()) {
					if (mToast != null && mToast.isShowing())
						mToast.dismiss();
					mToast = new RHMToast(context,
							RHMToast.ToastButtonType.Single);

					// The body is the number, a space, then the localized text; for number "0812"
					// it reads "0812 " followed by that text.
					mToast.setContent(
							getResources().getString(
									R.string.alert_dialog_error_device_change_title),
							String.format(
									"%s %s",
									number,
									getResources()
											.getString(
													R.string.alert_dialog_error_device_change_content)),
							null, null);
					// Not cancelable, so back or outside touches cannot close it; the user has to
					// press the button.
					mToast.setCancelable(false);

					mToast.setDialogButtonClickListener(new DialogListener() {
						@Override
						public void onRightButtonClick() {
							// Both stored values are cleared first so the onStart and onResume
							// checks stop showing this dialog, then caches are dropped and the
							// registration form opens with an empty country.
							PreferenceManager.getInstance().setDevicesChanges(
									null);
							PreferenceManager.getInstance()
									.setDeviceChangedNumber(null);
							clearAllCache();
							dismissAlertDialog(mToast);
							customSlideBack(RegistrationFormActivity.class, "",
									false);

						}

						@Override
						public void onLeftButtonClick() {
						}
					});
					mToast.show();
				}
			}
		});
	}

	public void clearAllCache() {
		RHMCacheManagement.releaseAllCache();
	}

	/**
	 * Finishes this activity, then starts the target with CLEAR_TOP, which removes the activities
	 * above an existing instance of the target; message is passed under the "country" key.
	 */
	public void customSlideBack(Class<?> target, String message, boolean toRight) {
		Intent intent = new Intent();
		finish();
		intent = new Intent(this, target);

		setResult(Activity.RESULT_OK, intent);
		intent.putExtra("country", message);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 0);
		if (toRight)
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
		else
			overridePendingTransition(R.anim.back_slide_in,
					R.anim.back_slide_out);
	}

	// go back to the launcher home screen

	@SuppressLint("NewApi")
	public void finishActivity() {
		// Starts BackgroundService, signals that the UI is hidden, sets RESULT_CLOSE for the
		// caller, finishes, and opens the launcher home screen.
		LoggerUtils.getInstance().writeLogDebug(logger,
				"FinishAll : back to launcher home is being called");
		Intent intentService = new Intent(getApplicationContext(),
				BackgroundService.class);
		getApplicationContext().startService(intentService);
		// Called directly so that memory held for the UI is released as if the UI were hidden.
		onTrimMemory(TRIM_MEMORY_UI_HIDDEN);
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		setResult(Constant.RESULT_CLOSE);
		finish();
		startActivity(homeIntent);
	}

	/**
	 * Stores the pending sidebar navigation on the SideBar singleton, where other screens can read
	 * it.
	 */
	public void setIntentStatus(boolean isSidebar, String target, String message) {
		SideBar.getInstance().setNext(isSidebar);
		SideBar.getInstance().setTarget(target);
		SideBar.getInstance().setMessage(message);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An activity started for a result that extends this class registers itself in its own
		// onResume; on return this one takes back the activity and chat slots before its onResume
		// repeats the full registration.
		GalleryData.getInstance().setCurrentGallery(false);
		ListenerManager.getInstance().setCurrentActivity(this);
		ChatListenerManager.getInstance().setCurrentImplementation(this);
	}

	public boolean isActivityRunning() {
		// On newer Android versions getRunningTasks returns only the caller's own tasks.
		ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = activityManager
				.getRunningTasks(Integer.MAX_VALUE);
		boolean isActivityFound = false;

		for (ActivityManager.RunningTaskInfo task : tasks) {
			// Compares the top activity's ComponentName text, ignoring case, with the
			// HomeFragmentActivity component string; any matching task makes the result true.
			if (task.topActivity
					.toString()
					.equalsIgnoreCase(
							"ComponentInfo{com.milenex.rhmessenger/com.milenex.rhmessenger.fragmentactivity.HomeFragmentActivity}")) {
				isActivityFound = true;
			}
		}
		return isActivityFound;
	}

	@Override
	public void onStatusUpdateChanged(final Bundle params) {
		// Contact status changes are applied on the UI thread because the listener may be called
		// from another thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// update status
				RHMContact.getInstance().updateStatusFromListener(params);
			}
		});
	}

	/**
	 * show notification when the user is kicked from a group
	 */
	public void showGroupKickInNotification(String roomJID, String roomName) {
		// The kick title string is used as the notification text; roomName is not passed on.
		PushNotification
				.onGroupMessagePresence(
						roomJID,
						null,
						getString(R.string.alert_dialog_show_group_kick_title));
	}

	/**
	 * When is kick notification is received like group is deleted, the user is
	 * kicked from group etc
	 */
	@Override
	public void onGroupKickNotification(final String roomJID,
										final String roomName) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LoggerUtils
						.getInstance()
						.writeLogDebug(
								logger,
								"onGroupKickNotification : kicked from group "+roomName);
				try {
					// Outside the "Chats" fragment a push notification is posted; inside it an
					// in-app dialog shows the title, a space and the room name, for example
					// "<title> Team" for room "Team".
					if (!"Chats".equals(ContextUtils.getCurrentFragment()))
						showGroupKickInNotification(roomJID, roomName);
					else {
						showErrorInEmoticon(
								getResources()
										.getString(
												R.string.alert_dialog_show_group_kick_title)
										+ " " + roomName,
								getResources()
										.getString(
												R.string.alert_dialog_show_group_kick_content),
								RHMFragmentActivity.this, RHMFragmentActivity.this);
					}
					// Chat data is flagged for refresh whichever way the kick was shown.
					RHMDataChat.getInstance().setUpdate(true);
				} catch (Exception e) {
					LoggerUtils
							.getInstance()
							.writeLogError(
									logger,
									"Exception in show group notification for group : "
											+ roomName, e);
				}
			}
		});
	}

	/**
	 * Posts a group presence notification for jid with status as its text.
	 */
	public void createJoinNotification(String jid, String sender, String status) {
		PushNotification.onGroupMessagePresence(jid, null, status);
	}

	public void onCreatedGroupCallBack(final Bundle bundle) {
	}

	@Override
	public void onGroupUpdateDetails(String roomJID, Boolean isError) {
	}

	@Override
	public void onCreatedGroupCallBack(final ImagesModel imagesModel,
									   Boolean isError) {

	}

	@Override
	public void onGroupStateUpdate(String groupJID) {
	}

	@Override
	public void onUpdateGroupCallback(final ImagesModel imagesModel,
									  Boolean isError) {

	}

	@Override
	public void onJoinGroupNotification(final Bundle params) {
		// generate notification
		PendingIncomingMessages.getInstance().addNewPendingGroup(params);
		if (params.containsKey("room") && params.containsKey("inviter")
				&& params.containsKey("notifMessage"))
			createJoinNotification(params.getString("room"),
					params.getString("inviter"),
					params.getString("notifMessage"));
	}

	@Override
	public void onUserGroupChangeNotification(final Bundle params) {
		// Same as onJoinGroupNotification, except that the user key replaces inviter.
		PendingIncomingMessages.getInstance().addNewPendingGroup(params);
		if (params.containsKey("room") && params.containsKey("user")
				&& params.containsKey("notifMessage"))
			createJoinNotification(params.getString("room"),
					params.getString("user"), params.getString("notifMessage"));
	}

	@Override
	public void onUserAcceptFriendRequest(final Bundle params) {
	}

	@Override
	public void onRequestConfirm(Bundle params) {
	}

	@Override
	public void onMessageReceived(final MessageGlobalModel messageGlobalModel) {
		// The push notification is posted before the message is queued as pending.
		PushNotification.onMessageReceived(messageGlobalModel);
		// add to pending incoming message
		PendingIncomingMessages.getInstance().addNewPendingBeta(
				messageGlobalModel);
	}

	public void onChannelMessageUpdate(final Channel channel,
									   final boolean isUpdateSubscription) {
		// A null channel is ignored; otherwise a single-channel update for the MYSUBSCRIPTION list
		// is started from the UI thread on the parallel AsyncTask executor.
		if (channel != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ChannelTask1.UpdateSingleChannel updateSingleChannel = new ChannelTask1.UpdateSingleChannel(
									RHMFragmentActivity.this, null,
									ChannelListType.ListType.MYSUBSCRIPTION, channel,
									isUpdateSubscription);
					WeakReference<ChannelTask1.UpdateSingleChannel> updateSingleChannelRef = new WeakReference<ChannelTask1.UpdateSingleChannel>(
							updateSingleChannel);

					AsynctaskUtils.executeAsyncTaskParallel(
							updateSingleChannel, new Void[] {});
				}
			});
		}
	}

	@Override
	public void onDeliveryReport(final MessageGlobalModel messageGlobalModel) {
	}

	@Override
	public void onMessageUpdate(MessageGlobalModel messageGlobalModel) {
	}

	@Override
	public void onChannelUpdateCallback(final Channel channel,
										String errorTitle, String errorMessage, ImagesModel... images) {
	}

	@Override
	public void onGettingChannelCallback(boolean isError,
										 List<Channel> channelList, Integer pageCount, Integer page,
										 ChannelListType.ListType listType) {

	}

	@Override
	public void onSubscriptionResponseCallback(
			final MessageGlobalModel messageGlobalModel) {
		// Subscription responses refresh the channel with isUpdateSubscription set to true; a null
		// model is ignored.
		if (messageGlobalModel != null)
			onChannelMessageUpdate(messageGlobalModel.getChannel(), true);
	}

	@Override
	public void onMessageChannelError(MessageGlobalModel messageGlobalModel) {

	}

	@Override
	public void onRecommendCallBack(MessageGlobalModel model) {

	}

	@Override
	public void onChannelDeletedCallback(
			final MessageGlobalModel messageGlobalModel) {
		// A deleted channel is handled exactly like any other channel notification.
		onChannelNotification(messageGlobalModel);
	}

	@Override
	public void onChannelNotification(final MessageGlobalModel messageGlobalModel) {
		// Needs a model with both a channel and a message; otherwise nothing happens.
		if (messageGlobalModel != null
				&& messageGlobalModel.getChannel() != null
				&& messageGlobalModel.getMessage() != null) {
			ChannelUtils.updateAllChannel(this, null,
					messageGlobalModel.getChannel());
			// The channel key is mapped to its JID so the notice is recorded with the pending join
			// groups under that JID, with the message text and packet ID.
			String channelJID = XMPPClientConnection.getInstance()
					.getJIDofChannelKey(
							messageGlobalModel.getChannel().getChannelKey());
			PendingIncomingMessages.getInstance().addJoinGroup(channelJID,
					messageGlobalModel.getMessage().getText(),
					messageGlobalModel.getMessage().getPacketID());
			PushNotification.createNotificationChannel(messageGlobalModel,
					messageGlobalModel.isApprovalSubscription());
		}

	}

	/**
	 * Shared by showProgress and dismissProgress; it holds the most recently created progress
	 * dialog.
	 */
	protected ProgressDialog dialogProgress;

	@Override
	public void showProgress(final Activity activity) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// An existing dialog is dismissed before a new one is created, so repeated calls
				// never stack dialogs.
				if (dialogProgress != null)
					dismissProgress();
				// No dialog is created for a null or finishing activity, because showing a window
				// for a finishing activity fails.
				if (activity != null && !activity.isFinishing()) {
					dialogProgress = new TimerProgressDialog(
							activity);
					dialogProgress.setMessage(getString(R.string.alert_dialog_processing));
					// Not cancelable, so it stays until dismissProgress is called.
					dialogProgress.setCancelable(false);
					dialogProgress.show();
				}
			}
		});
	}

	@Override
	public void dismissProgress() {
		// Exceptions from dismissing a dialog whose window is gone are logged and swallowed.
		try {
			if (dialogProgress != null && dialogProgress.isShowing()) {
				dialogProgress.dismiss();
			}
		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger,
					"Dialog is not in the getActivity()", e);
		}
	}

	@Override
	public void onChannelUpdateAllNotification() {

	}

}
