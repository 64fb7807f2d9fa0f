/*
 * Runs one conversation screen. It reads the chat target from the intent extras, sorts it into a
 * single, group, channel or system chat, then sets up the action bar, settings, call bar, chat
 * form and a ChatAdapter-backed ListView for that type. While resumed, the activity registers
 * itself with the listener managers. Callbacks for incoming messages, delivery reports, upload and
 * download progress, and media playback each move to the UI thread. There they add a bubble,
 * refresh one visible row in place, or hand the event to push notifications. The callbacks share
 * jid, chatViewType, cAdapter and the isPaused and isActivityResume flags. Setup order matters:
 * views are found first, then checkChatViewType decides the type, and only then is each widget
 * initialised with it.
 */
package com.milenex.rhmessenger.fragmentactivity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.client.ChatManager;
import com.milenex.inphochat.client.RHMAuthenticationService;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.client.channel.ChannelExtension;
import com.milenex.inphochat.client.channel.jsonobject.Reason;
import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.client.handler.presence.channel.PresenceChannelHandler;
import com.milenex.inphochat.client.message.MessageReadManager;
import com.milenex.inphochat.data.ChannelsRepository;
import com.milenex.inphochat.data.Config;
import com.milenex.inphochat.data.GroupRepository;
import com.milenex.inphochat.data.ImagesList;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.emoticon.EmoticonHelper;
import com.milenex.inphochat.json.model.JSONMessages;
import com.milenex.inphochat.listener.ContactChangeListener;
import com.milenex.inphochat.listener.FlagChannelListener;
import com.milenex.inphochat.listener.GCMListener;
import com.milenex.inphochat.listener.GroupDetailsChangesListener;
import com.milenex.inphochat.listener.ImageViewClickListener;
import com.milenex.inphochat.listener.PacketMessageStatusListener;
import com.milenex.inphochat.listener.PresenceListener;
import com.milenex.inphochat.model.AudioData;
import com.milenex.inphochat.model.DocumentData;
import com.milenex.inphochat.model.ImagesModel;
import com.milenex.inphochat.model.VideoData;
import com.milenex.inphochat.modeldata.Broadcast;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.FlagNotification;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.modeldata.PersonalSetting;
import com.milenex.inphochat.modeldata.TempUpload;
import com.milenex.inphochat.sharingfile.AppConstant;
import com.milenex.inphochat.sharingfile.ShareImages;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.ChannelStatusUtils;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.PersonalSettingUtils;
import com.milenex.inphochat.utils.UserStatusUtils;
import com.milenex.notification.PushNotification;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.ShareContactActivity;
import com.milenex.rhmessenger.ViewContactActivity;
import com.milenex.rhmessenger.adapter.ChatAdapter;
import com.milenex.rhmessenger.bitmap.BitmapManagement;
import com.milenex.rhmessenger.data.AudioManager;
import com.milenex.rhmessenger.data.ChannelBlockManagement;
import com.milenex.rhmessenger.data.ChannelThread;
import com.milenex.rhmessenger.data.ChatStatus;
import com.milenex.rhmessenger.data.PendingIncomingMessages;
import com.milenex.rhmessenger.data.RHMContact;
import com.milenex.rhmessenger.data.SharingMessage;
import com.milenex.rhmessenger.data.SideBar;
import com.milenex.rhmessenger.data.SubscriptionThread;
import com.milenex.rhmessenger.data.management.RHMDataChat;
import com.milenex.rhmessenger.listener.IRHMChannelUserBlock;
import com.milenex.rhmessenger.listener.IRHMChatAudio;
import com.milenex.rhmessenger.listener.IRHMChatFileTransfer;
import com.milenex.rhmessenger.listener.IRHMChatVideo;
import com.milenex.rhmessenger.listener.IRHMFileSharing;
import com.milenex.rhmessenger.listener.IRHMGroupChatting;
import com.milenex.rhmessenger.listener.RHMMediaChatInterface;
import com.milenex.rhmessenger.listener.manager.AudioListenerManager;
import com.milenex.rhmessenger.listener.manager.ChannelMessageListenerManager;
import com.milenex.rhmessenger.listener.manager.ChatListenerManager;
import com.milenex.rhmessenger.listener.manager.ContactChangeListenerManager;
import com.milenex.rhmessenger.listener.manager.GCMListenerManager;
import com.milenex.rhmessenger.listener.manager.GroupChatListenerManager;
import com.milenex.rhmessenger.listener.manager.PacketMessageListenerManager;
import com.milenex.rhmessenger.listener.manager.PresenceListenerManager;
import com.milenex.rhmessenger.model.ChannelUserData;
import com.milenex.rhmessenger.model.ChattingData;
import com.milenex.rhmessenger.task.ChannelTask1;
import com.milenex.rhmessenger.task.ChattingTask;
import com.milenex.rhmessenger.task.FileSharingTask;
import com.milenex.rhmessenger.task.ListingTask;
import com.milenex.rhmessenger.task.SharingTask;
import com.milenex.rhmessenger.util.ChatUtils;
import com.milenex.rhmessenger.util.Constant;
import com.milenex.rhmessenger.util.IntentUtils;
import com.milenex.rhmessenger.util.InternalStorage;
import com.milenex.rhmessenger.util.ResponseErrorUtils;
import com.milenex.rhmessenger.util.Ringtone;
import com.milenex.rhmessenger.util.handler.ChatMessageHandler;
import com.milenex.rhmessenger.util.handler.FeatureHandler;
import com.milenex.rhmessenger.util.handler.FileSharingHandler;
import com.milenex.rhmessenger.widget.LinearLayoutThatDetectsSoftKeyboard;
import com.milenex.rhmessenger.widget.RHMActionBarEdit;
import com.milenex.rhmessenger.widget.RHMActionChatCall;
import com.milenex.rhmessenger.widget.RHMActionChatSettings;
import com.milenex.rhmessenger.widget.RHMActionChatUnknown;
import com.milenex.rhmessenger.widget.RHMButton;
import com.milenex.rhmessenger.widget.RHMChatForm;
import com.milenex.rhmessenger.widget.RHMSoundRecorder;
import com.milenex.rhmessenger.widget.RHMToastFlagReason;
import com.milenex.rhmessenger.widget.bubble.library.IRHMBubbleUpdate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("HandlerLeak")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ChattingFragmentActivity extends RHMFragmentActivity implements PacketMessageStatusListener, ImageViewClickListener, GroupDetailsChangesListener, PresenceListener, ContactChangeListener,
    GCMListener, RHMMediaChatInterface, IRHMFileSharing, IRHMChatVideo, IRHMChatAudio, IRHMChannelUserBlock, RHMSoundRecorder.OnRecordAudioCallback, IRHMChatFileTransfer,
    LinearLayoutThatDetectsSoftKeyboard.Listener, FlagChannelListener {

	public static final int DRAG_LISTVIEW = 0;
	public static final int DRAG_BUTTON = 1;
	/**
	 * Row-count threshold for stacking the list from the bottom. setChattingDataItem compares it
	 * with the list size, and reloadListViewAfterDelete compares it with the first visible
	 * position.
	 */
	private static final int MAX_SIZE = 10;
	/**
	 * Portrait and landscape heights for the emoticon pager, both handed to
	 * EmoticonHelper.validateEmoticonUI in onCreate.
	 */
	private static final int PAGER_HEIGHT_PORTRAIT = 200;
	private static final int PAGER_HEIGHT_LANDSCAPE = 100;
	private static final Logger logger = LoggerFactory.getLogger(ChattingFragmentActivity.class);
	private ListView chatView;
	private ChatAdapter cAdapter;
	private String chatTitle;
	/**
	 * Sidebar section taken from the "sidebarDirection" extra. slideBack passes it on only when it
	 * matches one of the four sidebar strings it checks.
	 */
	private String redirect;
	/**
	 * Key of the open conversation. checkChatViewType decides the chat kind from substrings of
	 * this value, and every widget, handler and listener check compares against it.
	 */
	private String jid;
	/**
	 * Set only for channel chats (from the repository, a channel notification or loadBlock). Group
	 * and single chats set it to null.
	 */
	private Channel currentChannel;
	private boolean isGroupChat;
	/**
	 * Packet IDs for which a bubble-building task has already been started. Repeated progress
	 * events for a row that is not yet in the adapter therefore start one task per ID until
	 * removeCurrentUpload clears the ID.
	 */
	private Set<String> currentUpload = new HashSet<String>();
	/**
	 * For channel chats, true only when the channel's isDeleted flag is non-null and true.
	 */
	private boolean isBlock = false;
	private boolean isSystem = false;
	private boolean isChannel = false;
	/**
	 * Saved across recreation. While it is true, checkChatViewType does not build the load-earlier
	 * header.
	 */
	private boolean isHeaderCreated = false;
	private View loadEarlierHeader = null;
	private FeatureHandler mFeatureHandler;
	/**
	 * Starts as Single. checkChatViewType overwrites it, and every adapter, widget and handler
	 * created afterwards is built with the value it holds at that moment.
	 */
	private ChatUtils.ChatViewType chatViewType = ChatUtils.ChatViewType.Single;
	private LayoutInflater inflater;
	/**
	 * Form state (panel type, emoticon group, sticker group) read back from the saved bundle by
	 * restoreData.
	 */
	private int currentType = 0;
	private String currentEmoticon = null;
	private String currentSticker = null;
	/**
	 * BitmapCache key of the chat wallpaper, evicted from the memory cache in onDestroy when set.
	 */
	private String backgroundKey;
	/**
	 * Value of the "activity.caller" extra. When non-empty, slideBack returns a result to the
	 * calling screen instead of opening the home screen.
	 */
	private String activityCaller;
	/**
	 * Set in onResume. Most listener callbacks drop their event until it is true.
	 */
	private boolean isActivityResume;
	private WeakReference<ChattingTask.InviteGroup> inviteGrouTaskRef;
	/**
	 * True between onPause and onResume. While set, incoming events become push notifications or
	 * ringtone-free updates instead of inline alerts.
	 */
	private boolean isPaused;
	private RHMActionBarEdit<ChattingData> mActionBarEdit;
	private RHMActionChatSettings chatSettings;
	private RHMActionChatUnknown chatUnknown;
	private RHMActionChatCall chatCalls;
	private RHMChatForm mChatForm;
	private ImageView imageView;
	/**
	 * Extras of the latest intent. checkChatViewType reads the chat target from here rather than
	 * from getIntent.
	 */
	private Bundle result;
	/**
	 * Kick and deletion details recorded by onActivityResult. onActivityResult runs before
	 * onResume, so showKickDialog acts on them when the screen resumes.
	 */
	private String kickJID;
	private String kickName;
	private String deletedChannelJID;
	private String deletedChannelName;
	private LinearLayoutThatDetectsSoftKeyboard activityContainer;

	/**
	 * Shared with the call bar. It loads earlier history with type 1, the same request as the
	 * header's own load button.
	 */
	private final View.OnClickListener onLoadClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			loadOtherChat(1);
		}
	};
	/**
	 * Edit bar callbacks. The transcript mode is turned off around the edit toggle so that
	 * changing the adapter's delete state does not jump the list to the bottom.
	 */
	private final RHMActionBarEdit.OnActionBarClicked<ChattingData> onActionBarClicked = new RHMActionBarEdit.OnActionBarClicked<ChattingData>() {

		@Override
		public void onProcessClickFinished() {
			chatView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
			onEditClicked();
			chatView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		}

		@Override
		public void onDeleteClicked(List<ChattingData> list) {
			// Deletes the checked bubbles. The trailing true differs from the flag-approval path
			// in updateMessageFlagNotification, which passes false.
			ChatMessageHandler.getInstance().deleteChat(ChattingFragmentActivity.this, list, jid, true);
		}
	};
	/**
	 * Button Listener
	 */
	private final View.OnClickListener onBackClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	private final View.OnClickListener onEditClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onEditClicked();
		}
	};
	/**
	 * Single-thread pool created in onCreate. File uploads and the pending sharing task run one at
	 * a time in submission order, off the UI thread.
	 */
	private ExecutorService executor;
	/**
	 * Receives results from the settings and unknown-contact bars: block state changes, leaving a
	 * group (which also ends delete mode before going back), and block or unblock success toasts.
	 */
	private final IRHMGroupChatting groupChatting = new IRHMGroupChatting() {

		@Override
		public void updateBlock(boolean isBlock) {
			// update action bar
			if (mFeatureHandler != null) {
				mFeatureHandler.updateBlock(isBlock);
			}
		}

		@Override
		public void onLeaveGroupSuccess() {
			cAdapter.setDeleteState(false);
			onBackPressed();
		}

		@Override
		public void onBlockSucess() {
			Toast.makeText(ChattingFragmentActivity.this, chatTitle + getString(R.string.chat_block_notification), Toast.LENGTH_SHORT).show();
			if (mFeatureHandler != null) {
				mFeatureHandler.updateBlock(true);
			}
		}

		@Override
		public void onUnBlockSuccess() {
			Toast.makeText(ChattingFragmentActivity.this, chatTitle + getString(R.string.chat_unblock_notification), Toast.LENGTH_SHORT).show();
			if (mFeatureHandler != null) {
				mFeatureHandler.updateBlock(false);
			}
		}

	};
	private PersonalSetting personalSetting;

	/**
	 * Every form button scrolls the conversation to its last row so the newest bubble stays
	 * visible above the form.
	 */
	private RHMChatForm.OnChatFormClicked onChatFormClicked = new RHMChatForm.OnChatFormClicked() {
		@Override
		public void onSendButtonClicked() {
			scrollEndListView();
		}

		@Override
		public void onFeatureButtonClicked() {
			scrollEndListView();
		}

		@Override
		public void onEmoButtonClicked() {
			scrollEndListView();
		}

		@Override
		public void onEditButtonClicked() {
			scrollEndListView();
		}
	};

	/**
	 * Saves the form's cached state when the screen loses focus; onResume clears isPaused again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		isPaused = true;
		if (mChatForm != null) {
			mChatForm.saveCache();
		}
	}

	/**
	 * The order here matters. The chat is marked current in PendingIncomingMessages, kick or
	 * delete results from onActivityResult are acted on, queued messages are merged, and only then
	 * does this activity become every manager's current listener and mark messages read.
	 */
	@Override
	protected void onResume() {
		LoggerUtils.getInstance().writeLogDebug(logger, "onResume : ChattingFragmentActivity is created");
		isActivityResume = true;
		super.onResume();
		isPaused = false;
		PendingIncomingMessages.getInstance().setCurrentChatJID(jid, chatViewType);
		showKickDialog();
		addPendingMessage();
		registerListener();
		ChatMessageHandler.getInstance().updateMessageRead(jid, chatViewType);
		FileSharingHandler.getInstance().registerReceiver(true, true);
		FileSharingHandler.getInstance().listenFileSharing(this);
	}

	/**
	 * Ignores a null channel. Otherwise it stores the channel and starts the channel-block listing
	 * worker from the UI thread, keyed by the channel id as a string.
	 */
	public void loadBlock(final Channel channel) {
		if (channel != null) {
			this.currentChannel = channel;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ListingTask.LoadListingWorker loadListing = new ListingTask.LoadListingWorker(ChattingFragmentActivity.this, ListingFragmentActivity.ListingActivityType.ChannelBlock, Integer.toString(channel.getChannelId()), false);
					AsynctaskUtils.executeAsyncTaskParallel(loadListing);
				}
			});
		}
	}

	/**
	 * Leaves the screen when onActivityResult recorded that the user was removed from this group.
	 * That happens only once the local group record is gone and the recorded room equals jid.
	 * Failures are logged.
	 */
	public void showKickDialog() {
		try {
			if (isGroupChat) {
				Group mGroup = GroupRepository.getInstance().getGroupByGroupJID(jid);
				if (mGroup == null && kickJID != null && kickName != null) {
					if (kickJID.equalsIgnoreCase(jid)) {
						slideBackWithBundle(Constant.RESULT_KICK, buildIntentKick(getIntent(), kickJID, kickName));
					}
				}
			}
			// The same deferred handling for a deleted channel leaves with RESULT_DELETED and
			// passes the channel key and name.
			if (deletedChannelJID != null && deletedChannelName != null) {
				if (deletedChannelJID.equalsIgnoreCase(jid)) {
					Intent intent = getIntent();
					if (intent != null) {
						intent.putExtra("channelKey", deletedChannelJID);
						intent.putExtra("channelName", deletedChannelName);
					}
					slideBackWithBundle(Constant.RESULT_DELETED, intent);
				}
			}
		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger, "Exception ", e);
		}
	}

	/**
	 * Called directly from onCreate and again when the activity is re-launched with a new intent.
	 * setPreCondition runs before setIntent, so the rebuilt screen depends on the stored result
	 * extras, not on getIntent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {

		LoggerUtils.getInstance().writeLogDebug(logger, "onNewIntent : call new intent");
		super.onNewIntent(intent);

		if (intent != null) {
			result = intent.getExtras();
			// An "isGCM" extra marks a launch from a push message and makes the authentication
			// service log in again.
			if (intent.getExtras().containsKey("isGCM")) {
				RHMAuthenticationService.getInstance().reLogin();
			}
		}
		setPreCondition();
		setIntent(intent);
	}

	/**
	 * restoreData runs before any setup so that isHeaderCreated and jid are known. findViewUIId
	 * must come before onNewIntent because setPreCondition dereferences every widget it finds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		LoggerUtils.getInstance().writeLogDebug(logger, "onCreate : ChattingFragmentActivity is created");
		// One worker thread, shut down in onDestroy; addSharingTemp checks isShutdown before
		// submitting.
		executor = Executors.newFixedThreadPool(1);

		if (savedInstanceState != null) {
			restoreData(savedInstanceState);
		}
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		EmoticonHelper.validateEmoticonUI(new WeakReference<Context>(ChattingFragmentActivity.this), PAGER_HEIGHT_PORTRAIT, PAGER_HEIGHT_LANDSCAPE);

		setContentView(R.layout.ui_chatting);
		findViewUIId();
		// Passing the launch intent through onNewIntent gives the first launch and later
		// re-deliveries the same setup path.
		onNewIntent(getIntent());
		createListener();

	}

	/**
	 * Tears down shared state: stops audio, detaches the feature handler, drops widget references,
	 * stops status listening, evicts the wallpaper bitmap, unregisters the file-sharing receiver,
	 * clears the channel block data and shuts the executor down.
	 */
	@Override
	protected void onDestroy() {
		LoggerUtils.getInstance().writeLogDebug(logger, "onDestroy : ChattingFragmentActivity is destoyed");
		super.onDestroy();
		AudioManager.getInstance().destroy();
		if (mFeatureHandler != null) {
			mFeatureHandler.detach();
		}

		chatSettings = null;
		chatUnknown = null;
		mFeatureHandler = null;
		chatCalls = null;

		mActionBar = null;
		mChatForm = null;
		if (activityContainer != null) {
			activityContainer.setListener(null);
		}

		if (cAdapter != null) {
			// Drops the wallpaper drawable from the background image view.
			imageView.setImageDrawable(null);
		}

		UserStatusUtils.getInstance().stopListenStatus();

		if (backgroundKey != null) {
			BitmapCache.getInstance().deleteBitmapFromMemoryCache(backgroundKey);
		}
		FileSharingHandler.getInstance().unregisterReceiver();

		ChannelBlockManagement.getInstance().clearAll();
		if (executor != null) {
			executor.shutdown();
		}
	}

	/**
	 * Clears the packet-message manager and then hands null to registerCallback. Every manager
	 * stops delivering to this activity before it is left.
	 */
	public void unRegisterListener() {
		UserStatusUtils.getInstance().stopListenStatus();
		PacketMessageListenerManager.getInstance().setCurrentImplementation(null);
		registerCallback(null);
	}

	@Override
	public void registerListener() {
		registerCallback(this);
	}

	/**
	 * Each manager keeps one current implementation. Passing this activity makes it the receiver
	 * of group, chat, packet, audio, contact, presence, push and channel events, and passing null
	 * detaches it.
	 */
	public void registerCallback(ChattingFragmentActivity activity) {

		GroupChatListenerManager.getInstance().setCurrentImplementation(activity);
		ChatListenerManager.getInstance().setCurrentImplementation(activity);
		PacketMessageListenerManager.getInstance().setCurrentImplementation(activity);
		AudioListenerManager.getInstance().setCurrentImplementation(activity);
		ContactChangeListenerManager.getInstance().setCurrentImplementation(activity);
		PresenceListenerManager.getInstance().setCurrentImplementation(activity);
		GCMListenerManager.getInstance().setCurrentImplementation(activity);
		ChannelMessageListenerManager.getInstance().setCurrentImplementation(activity);

		PresenceChannelHandler.getInstance().setFlagChannelListener(activity);

	}

	/**
	 * Stores the header flag, the action bar title, jid and the form's panel and emoticon state
	 * before the platform saves its own views.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putBoolean("isHeaderCreated", isHeaderCreated);
		if (mActionBar != null) {
			savedInstanceState.putString("title", mActionBar.getCurrentText());
		}
		savedInstanceState.putString("currentJID", jid);
		if (mChatForm != null) {
			savedInstanceState.putInt("currentType", mChatForm.getCurrentType());
			savedInstanceState.putString("currentEmoticon", mChatForm.getCurrentEmoGroup());
			savedInstanceState.putString("currentSticker", mChatForm.getCurrentStickerGroup());
		}

		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Each key is read only when present, so fields keep their defaults when the form was absent
	 * at save time.
	 */
	private void restoreData(Bundle savedInstanceState) {
		isHeaderCreated = savedInstanceState.getBoolean("isHeaderCreated");
		if (savedInstanceState.containsKey("currentJID")) {
			jid = savedInstanceState.getString("currentJID");
		}
		if (savedInstanceState.containsKey("currentType")) {
			currentType = savedInstanceState.getInt("currentType");
		}
		if (savedInstanceState.containsKey("currentEmoticon")) {
			currentEmoticon = savedInstanceState.getString("currentEmoticon");
		}
		if (savedInstanceState.containsKey("currentSticker")) {
			currentSticker = savedInstanceState.getString("currentSticker");
		}
	}

	@Override
	public void findViewUIId() {
		super.findViewUIId();
		chatView = (ListView) findViewById(R.id.chat_listview);

		mActionBarEdit = (RHMActionBarEdit) findViewById(R.id.actionBarEdit);
		mChatForm = (RHMChatForm) findViewById(R.id.form_chat);
		imageView = (ImageView) findViewById(R.id.background_chat_image_view);

		chatSettings = (RHMActionChatSettings) findViewById(R.id.chat_settings);
		chatUnknown = (RHMActionChatUnknown) findViewById(R.id.unknown_view);
		chatCalls = (RHMActionChatCall) findViewById(R.id.wrapper_chat_call_setting);
		activityContainer = (LinearLayoutThatDetectsSoftKeyboard) findViewById(R.id.chatting_container);
	}

	/**
	 * Sorts the chat by substrings of jid. A match on the formatted group service gives Group. A
	 * match on Config.channelServices gives a channel: the user's own channel becomes
	 * Channel_NonSubscriber and any other becomes Channel_Subscriber. Anything else is Single. An
	 * exact match with the admin JID then overrides the type to System. A channel key missing from
	 * the repository stays Channel_NonSubscriber with currentChannel null. Exceptions are logged
	 * and leave fields as they were.
	 */
	private void checkChatViewType(Bundle result) {

		try {
			// decide whether the chat is a group, channel or single chat
			if (result.containsKey("sidebarDirection")) {
				redirect = result.getString("sidebarDirection");
			}
			if (result.containsKey("name")) {
				chatTitle = (result.getString("name"));
			}

			if (result.containsKey("jid")) {
				jid = (result.getString("jid"));
			}

			if (result.containsKey("activity.caller")) {
				activityCaller = (result.getString("activity.caller"));
			}
			// Group chats neither build nor hide the load-earlier header here.
			if (jid.contains(XMPPClientConnection.getGroupServicesFormatted())) {
				this.isGroupChat = true;
				this.chatViewType = ChatUtils.ChatViewType.Group;
				ChatStatus.getInstance().setGroupChat();
				isChannel = false;
				currentChannel = null;
			} else if (jid.contains(Config.channelServices)) {
				isChannel = true;

				this.chatViewType = ChatUtils.ChatViewType.Channel_NonSubscriber;
				ChatStatus.getInstance().setGroupChat();
				this.currentChannel = ChannelsRepository.getInstance().getChannelsByChannelKey(jid);
				if (currentChannel != null) {
					isBlock = currentChannel.getIsDeleted() == null || !currentChannel.getIsDeleted() ? false : true;

					if (currentChannel.isMyChannel() != null && currentChannel.isMyChannel()) {
						this.chatViewType = ChatUtils.ChatViewType.Channel_NonSubscriber;
					} else {
						this.chatViewType = ChatUtils.ChatViewType.Channel_Subscriber;
					}
					ChatStatus.getInstance().setGroupChat();
					// The header is built only when none was created before recreation.
					// hideLoadEarlier keeps it hidden until populateLoadEarlier finds older
					// messages.
					if (!isHeaderCreated) {
						populateSingleLoad();
					}
					hideLoadEarlier();

				}
			} else {
				isChannel = false;
				currentChannel = null;
				ChatStatus.getInstance().setSingleChat();
				this.isGroupChat = false;
				this.chatViewType = ChatUtils.ChatViewType.Single;
				if (!isHeaderCreated) {
					populateSingleLoad();
				}
				hideLoadEarlier();
			}

			// Clears posted notifications when entering a group, single or system chat, but not a
			// channel.
			if (!isChannel) {
				PushNotification.clearNotification();
			}

			// The admin JID is resolved from a string resource, so jid is compared with the server
			// form of that user ID.
			isSystem = jid.equalsIgnoreCase(XMPPClientConnection.getInstance().getJIDofUserID(getString(R.string.admin_jid)));
			if (isSystem) {
				this.chatViewType = ChatUtils.ChatViewType.System;
			}

		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger, "Null Pointer when getting intent data", e);
		}
	}

	/**
	 * Sends the sticker code as an ordinary message using the chat type that checkChatViewType
	 * stored in ChatStatus, then closes the panels and scrolls to the new bubble.
	 */
	public void shareStickers(final String emoticon) {

		ChatManager.getInstance().sendMessage(emoticon, jid, ChatStatus.getInstance().getType(), null, false, null);
		hideFeature();
		scrollEndListView();

	}

	/**
	 * Rebuilds the whole screen for the current extras. After classification, each widget is
	 * initialised with jid and chatViewType, a new FeatureHandler is built over them, the personal
	 * setting drives the wallpaper, and setItemChatView creates the adapter and starts loading
	 * history.
	 */
	public void setPreCondition() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		checkChatViewType(result);
		mActionBarEdit.setVisibility(View.GONE);
		mActionBar.initiateContent(chatTitle, jid, chatViewType, onBackClick);
		mActionBarEdit.initiateContent(mActionBar, onActionBarClicked);
		chatSettings.initiateContent(jid, chatViewType, groupChatting);
		chatSettings.setVisibility(View.GONE);
		chatUnknown.initiateContent(jid, chatViewType, groupChatting);

		chatCalls.initiateContent(jid, chatViewType, onEditClick, onLoadClick);
		mChatForm.initiateContent(true, chatViewType, getSupportFragmentManager(), false, jid);
		mChatForm.setOnChatFormClickedListener(onChatFormClicked);
		mChatForm.setChatState(true);
		activityContainer.setListener(this);
		// Without an action bar the right-hand button is passed as null.
		mFeatureHandler = new FeatureHandler(ChattingFragmentActivity.this, chatViewType, mActionBar, chatSettings, chatUnknown, chatCalls, mChatForm, mActionBar != null?mActionBar.getButtonRight():null, jid, chatTitle, redirect);
		personalSetting = PersonalSettingUtils.getInstance().getPersonalSetting(jid);

		ChatMessageHandler.getInstance().setChatWallpaper(this, imageView, personalSetting);
		setItemChatView();

		hideFeature();
		chatView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

		// Refreshes the shared-image list for this chat once the adapter is in place.
		ChatMessageHandler.getInstance().updateShareImage(this.chatViewType, jid);
	}

	private void hideFeature() {
		if (mChatForm != null) {
			mChatForm.hideAll();
		}
	}

	public void hideLoadEarlier() {
		if (loadEarlierHeader != null) {
			LoggerUtils.getInstance().writeLogDebug(logger, "hideLoadEarlier : Load earlier is hidden");
			loadEarlierHeader.findViewById(R.id.chat_load).setVisibility(View.GONE);
			loadEarlierHeader.findViewById(R.id.section_load_earlier).setVisibility(View.GONE);
		}
	}

	public void showLoadEarlier() {
		if (loadEarlierHeader != null) {
			LoggerUtils.getInstance().writeLogDebug(logger, "showLoadEarlier : Load earlier is shown");
			loadEarlierHeader.findViewById(R.id.chat_load).setVisibility(View.VISIBLE);
			loadEarlierHeader.findViewById(R.id.section_load_earlier).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the header only while older rows remain. For example, 20 loaded of 35 stored shows it,
	 * and 35 of 35 hides it.
	 */
	public void populateLoadEarlier(long currentSize, long allSize) {
		// populate load earlier
		if (currentSize < allSize) {
			showLoadEarlier();
		} else {
			hideLoadEarlier();
		}

	}

	/**
	 * Removes any earlier header before inflating a new one, so repeated setup never stacks two.
	 * Its load button asks for earlier history with type 1.
	 */
	public void populateSingleLoad() {
		LoggerUtils.getInstance().writeLogDebug(logger, "populateSingleLoad : Load earlier is created ");
		if (loadEarlierHeader != null) {
			chatView.removeHeaderView(loadEarlierHeader);
		}
		loadEarlierHeader = inflater.inflate(R.layout.view_load_earlier, null, false);
		loadEarlierHeader.setFocusable(true);
		loadEarlierHeader.setFocusableInTouchMode(true);
		if (loadEarlierHeader != null) {
			RHMButton loadButton = (RHMButton) loadEarlierHeader.findViewById(R.id.chat_load);
			loadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadOtherChat(1);

				}
			});
		}
		// Before KitKat, ListView rejects a header added after setAdapter. That is the case when
		// setPreCondition runs again for a new intent, and the catch logs it.
		try {
			chatView.addHeaderView(loadEarlierHeader);
		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger, "Exception in add header view in listview", e);
		}

	}

	public void setBackgroundKey(String imageKey) {
		this.backgroundKey = imageKey;
	}

	/**
	 * Called with the loaded history. On the UI thread it replaces the adapter, re-adds bubbles
	 * for failed uploads, scrolls to the end, and starts any queued share.
	 */
	public void loadView(final List<ChattingData> msg) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				setChattingDataItem(msg);
				ChatMessageHandler.getInstance().addUploadFailed(ChattingFragmentActivity.this, jid, chatViewType);
				scrollEndListView();
				addSharingTemp();
			}
		});
	}

	/**
	 * Takes the pending sharing task and runs it on the single worker thread unless the executor
	 * was shut down in onDestroy.
	 */
	private void addSharingTemp() {
		SharingTask sharingTask = SharingMessage.getInstance().getSharingTask();
		if (sharingTask != null && !executor.isShutdown()) {
			executor.submit(sharingTask);
		}
	}

	/**
	 * A null list becomes empty. A new adapter replaces the old one on each call. With 11 rows the
	 * list stacks from the bottom; with 10 or fewer it fills from the top.
	 */
	public void setChattingDataItem(List<ChattingData> chat) {

		if (chat == null) {
			chat = new ArrayList<ChattingData>();
		}

		chatView.setStackFromBottom(chat.size() > MAX_SIZE);

		chatView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

		cAdapter = new ChatAdapter(this, personalSetting, false, this.chatViewType, mActionBarEdit, jid);
		chatView.setAdapter(cAdapter);
		cAdapter.setList(chat);

	}

	public void addChatItem(ChattingData aChattingData) {

		if (cAdapter != null) {
			cAdapter.add(aChattingData);
		}

		cAdapter.notifyDataSetChanged();

		scrollEndListView();
	}

	/**
	 * Attaches an empty adapter and context menu before any data arrives. Subscriber channels also
	 * start a flag sync, and loadChannelData then loads history for every chat type, not only
	 * channels.
	 */
	public void setItemChatView() {

		cAdapter = new ChatAdapter(ChattingFragmentActivity.this, personalSetting, false, this.chatViewType, mActionBarEdit, jid);
		registerForContextMenu(chatView);

		chatView.setAdapter(cAdapter);

		if (this.chatViewType.equals(ChatUtils.ChatViewType.Channel_Subscriber)) {
			startSyncChannel(jid);
		}
		loadChannelData();

	}

	public void loadChannelData() {
		ChatMessageHandler.getInstance().loadData(ChattingFragmentActivity.this, chatViewType, jid);
	}

	/**
	 * Starts a parallel task that sends a flag request for the given message with the chosen
	 * reason; the toast and edit bar are handed to the task.
	 */
	public void startFlaggingChannelTask(Reason reason, String jid, JSONMessages messages, RHMToastFlagReason toastFlag) {
		ChannelTask1.RequestFlagChannelOrThreadWorker task = new ChannelTask1.RequestFlagChannelOrThreadWorker(jid, reason, this, messages, toastFlag, mActionBarEdit);
		AsynctaskUtils.executeAsyncTaskParallel(task);

	}

	public void startSyncChannel(String jid) {
		ChannelTask1.RequestSyncChannelFlagThreadWorker task = new ChannelTask1.RequestSyncChannelFlagThreadWorker(jid, this);
		AsynctaskUtils.executeAsyncTaskParallel(task);
	}

	/**
	 * Any touch on the list closes open form panels. Returning false leaves the touch to the list,
	 * so scrolling still works.
	 */
	public void createListener() {

		chatView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideFeature();
				return false;
			}
		});

	}

	/**
	 * A successful kick closes the screen with RESULT_OK. A failure shows the group invitation
	 * error dialog.
	 */
	public void showResultKick(boolean result) {

		if (result) {
			setResult(RESULT_OK);
			finish();
		} else {
			ResponseErrorUtils.showGlobalError(this, getString(R.string.alert_dialog_group_invitation_title, getString(R.string.alert_dialog_group_invitation_content)));
		}
	}

	/**
	 * Toggles delete mode. Leaving it hides the edit bar and restores always-scroll. Entering it
	 * shows the bar and leaves scrolling disabled so checked rows stay in place.
	 */
	public void onEditClicked() {
		if (cAdapter != null) {
			chatView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
			boolean isDelete = cAdapter.isInDeleteState();
			if (isDelete) {
				mActionBarEdit.hide();
				cAdapter.setDeleteState(isDelete ? false : true);
				chatView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			} else {
				cAdapter.setDeleteState(isDelete ? false : true);
				mActionBarEdit.show();
			}
		}

	}

	private boolean isInDeleteStatus() {
		return cAdapter != null ? cAdapter.isInDeleteState() : false;
	}

	/**
	 * Leaves delete mode before loading, then asks for earlier messages with the adapter's current
	 * count as the offset of what is already shown.
	 */
	public void loadOtherChat(final int type) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (isInDeleteStatus()) {
					onEditClicked();
				}
				if (cAdapter != null) {
					ChatMessageHandler.getInstance().loadEarlier(ChattingFragmentActivity.this, chatViewType, type, jid, cAdapter.getCount());
				}
			}
		});

	}

	/**
	 * Keeps the reader's place when older rows are prepended. With count 40, previousSize 20,
	 * old_pos 0 and top -12, the list selects position 20 at -12 px, which is where the previously
	 * first row now sits. Type 0 posts the reselection on the list; type 1 does the whole update
	 * through runOnUiThread. Other types do nothing.
	 */
	public void reloadGetDataTask(final long currentSize, final long allSize, final int count, final long previousSize, final List<ChattingData> chat, int type) {
		// populate load earlier
		if (!isGroupChat) {
			populateLoadEarlier(currentSize, allSize);
		}
		ChatMessageHandler.getInstance().addUploadFailed(ChattingFragmentActivity.this, jid, chatViewType);
		// Records the first visible position and its pixel offset before the adapter's list is
		// replaced.
		final int old_pos = chatView.getFirstVisiblePosition();
		View v = chatView.getChildAt(0);
		final int top = (v == null) ? 0 : v.getTop();

		switch (type) {
			case 0:

				if (cAdapter != null) {
					chatView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
					cAdapter.setList(chat);
					cAdapter.notifyDataSetChanged();
					chatView.post(new Runnable() {
						public void run() {

							chatView.setSelectionFromTop((int) ((count - previousSize) + old_pos), top);
						}
					});
				}
				break;
			case 1:
				runOnUiThread(new Runnable() {
					public void run() {
						if (cAdapter != null) {
							chatView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
							cAdapter.setList(chat);
							cAdapter.notifyDataSetChanged();
							chatView.setSelectionFromTop((int) ((count - previousSize) + old_pos), top);
						}
					}
				});
				break;
			default:
				break;

		}

	}

	/**
	 * A null or empty list does nothing. Otherwise each bubble is removed with scrolling disabled,
	 * and the list is redrawn.
	 */
	public void deleteRows(final List<ChattingData> list) {

		if (list != null && list.size() > 0) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (cAdapter != null) {
						// disable scroll lisview
						chatView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
						for (ChattingData bubble : list) {
							cAdapter.removeBubble(bubble);
						}

						chatView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
						reloadListViewAfterDelete();
					}
				}
			});

		}
	}

	/**
	 * Stacks from the bottom only while the first visible position is past 10 after deletion, so a
	 * short remaining history fills from the top.
	 */
	public void reloadListViewAfterDelete() {
		runOnUiThread(new Runnable() {
			public void run() {
				chatView.setStackFromBottom(chatView.getFirstVisiblePosition() > MAX_SIZE);
				cAdapter.notifyDataSetChanged();
				chatView.invalidate();
			}
		});
	}

	/**
	 * Refreshes all rows without moving the list. It saves the transcript mode, disables it,
	 * notifies and restores it; exceptions are logged.
	 */
	public void updateAdapterNoScoll() {

		runOnUiThread(new Runnable() {
			public void run() {
				try {
					int preMode = chatView.getTranscriptMode();
					chatView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
					cAdapter.notifyDataSetChanged();
					chatView.setTranscriptMode(preMode);
				} catch (Exception e) {
					LoggerUtils.getInstance().writeLogError(logger, "Exception ", e);
				}
			}
		});
	}

	/**
	 * A packet ID the adapter already holds updates that row instead of adding a duplicate bubble.
	 */
	public synchronized void addBubble(ChattingData chatData, Message message) {

		if (!cAdapter.checkMessagePacketID(chatData.getPacketID())) {
			if (chatData != null) {

				cAdapter.add(chatData);
			}
			chatView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
			cAdapter.notifyDataSetChanged();
			scrollEndListView();
		} else {

			updateMessageReceivedBeta(message);
		}

	}

	/**
	 * Messages for another chat become push notifications, and so do current-chat messages while
	 * paused. A packet ID not yet shown starts GetBubbleWorker to build the bubble; a known one
	 * updates its row in place.
	 */
	public synchronized void updateReceivedMessage(final Message message) {
		if (message != null) {
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						if (ChatUtils.isMessageCurrentChat(message, jid)) {
							if (isPaused) {
								PushNotification.onMessageFailed(message);
							}

							if (!cAdapter.checkMessagePacketID(message.getPacketID())) {

								ChattingTask.GetBubbleWorker getBubble = new ChattingTask.GetBubbleWorker(ChattingFragmentActivity.this, message, chatViewType,
										jid);
								AsynctaskUtils.executeAsyncTaskParallel(getBubble);

							} else {
								updateMessageReceivedBeta(message);
							}
						} else {

							PushNotification.onMessageFailed(message);
						}
					} catch (Exception e) {
						LoggerUtils.getInstance().writeLogError(logger, "Exception in Update Received Message", e);
					}
				}
			});
		}
	}
	/**
	 * For the open chat, hands an approved flag to updateMessageFlagNotification, which removes
	 * the matching bubble. While paused it also raises a notification.
	 */
	public synchronized void updateFlagNotificationMessage(final Message message) {
		if (message != null) {
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						if (ChatUtils.isMessageCurrentChat(message, jid)) {
							if (isPaused) {
								PushNotification.onMessageFailed(message);
							}

							updateMessageFlagNotification(message);
						}
					} catch (Exception e) {
						LoggerUtils.getInstance().writeLogError(logger, "Exception in Update Received Message", e);
					}
				}
			});
		}

	}

	/**
	 * Marks the sidebar, chat, subscription and channel lists for refresh and frees bitmap memory.
	 * It then either returns RESULT_OK with jid to the screen named by "activity.caller" or opens
	 * the home screen with the sidebar section.
	 */
	public void slideBack() {

		SideBar.getInstance().setShown(false);
		RHMDataChat.getInstance().setUpdate(true);
		SubscriptionThread.getInstance().setUpdate(true);
		ChannelThread.getInstance().setUpdate(true);
		BitmapManagement.getInstance().destroy();
		Bundle b = new Bundle();
		if (redirect != null && (redirect.equalsIgnoreCase(getString(R.string.sidebar_channels)) || redirect.equalsIgnoreCase(getString(R.string.sidebar_channelsmarket))
				|| redirect.equalsIgnoreCase(getString(R.string.sidebar_subscription)) || redirect.equalsIgnoreCase(getString(R.string.sidebar_chats)))) {
			b.putString("sidebarDirection", redirect);
		}
		if (activityCaller != null && activityCaller.length() > 0) {
			b.putString("jid", jid);
			Intent intent = getIntent();
			if (intent != null) {
				intent.putExtras(b);

			}
			slideBackWithBundle(RESULT_OK, intent);

		} else {
			customSlide(HomeFragmentActivity.class, b, false);
		}

	}

	/**
	 * Unregisters before slideBack so the managers stop delivering events to this screen once it
	 * is left.
	 */
	private void finishChat() {
		// In delete mode, back only leaves delete mode and the screen keeps its listeners.
		if (cAdapter != null && cAdapter.isInDeleteState()) {
			onEditClicked();
		} else {
			unRegisterListener();
			slideBack();
		}
	}

	/**
	 * Back closes an open form panel first. Otherwise it clears the image list cache and calls
	 * finishChat, which may only leave delete mode.
	 */
	@Override
	public void onBackPressed() {

		if (mChatForm == null) {
			finishChat();
		} else {
			boolean isShowing = mChatForm.isAnyViewShowing();
			if (isShowing) {
				mChatForm.hideAll();
			} else {
				ImagesList.getInstance().deleteCache();
				finishChat();
			}
		}
	}

	public void saveChat() {

		if (cAdapter != null && cAdapter.getList() != null) {
			if (jid != null) {
			}
		}
	}

	/**
	 * Reads the list stored under jid from internal storage. A read failure or a stored object
	 * that is not a List yields an empty list.
	 */
	public List<ChattingData> getChat() {
		List<ChattingData> list;
		try {
			Object object = InternalStorage.readObject(this, jid);
			list = (List<ChattingData>) object;
		} catch (Exception e) {
			logger.error("Exception ", e);
			list = new ArrayList<ChattingData>();
		}
		return list;
	}

	/**
	 * The inner post waits until the list has laid out newly added rows. With the load-earlier
	 * header at position 0, position getCount is the last message row.
	 */
	public void scrollEndListView() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (cAdapter != null) {
					chatView.post(new Runnable() {
						@Override
						public void run() {
							chatView.setSelection(cAdapter.getCount());
						}
					});

				}
			}
		});
	}

	/**
	 * While paused, the superclass handles the join notice. When resumed and the room equals jid,
	 * the change is shown inline. A missing room ends in the caught NullPointerException.
	 */
	@Override
	public void onJoinGroupNotification(Bundle params) {
		if (isActivityResume) {
			try {
				if (isPaused && params != null) {
					super.onJoinGroupNotification(params);
				} else if (params.getString("room").equalsIgnoreCase(jid)) {
					addJoinChange(params);
				}
			} catch (NullPointerException e) {
				LoggerUtils.getInstance().writeLogError(logger, "No Room is passes to listener", e);
			}
		}
	}

	/**
	 * Both keys are normalised through getJIDofChannelKey before comparison, so different formats
	 * of the same channel match. A match refreshes currentChannel and adds the message's bubble.
	 */
	@Override
	public void onChannelNotification(MessageGlobalModel messageGlobalModel) {
		boolean isActivityResume = this.isActivityResume;
		try {
			if (isActivityResume) {
				if (messageGlobalModel != null && messageGlobalModel.getChannel() != null && messageGlobalModel.getMessage() != null) {
					super.onChannelNotification(messageGlobalModel);
					String channelKey = XMPPClientConnection.getInstance().getJIDofChannelKey(messageGlobalModel.getChannel().getChannelKey());
					String currentJID = XMPPClientConnection.getInstance().getJIDofChannelKey(jid);
					if (channelKey.equalsIgnoreCase(currentJID)) {
						this.currentChannel = messageGlobalModel.getChannel();
						addJoinGroup(messageGlobalModel.getMessage().getText(), messageGlobalModel.getMessage().getPacketID(),
								messageGlobalModel.getChannel().getIsSilent() != null && messageGlobalModel.getChannel().getIsSilent() ? true : false);
					}
				}
			}
		} catch (NullPointerException e) {
			LoggerUtils.getInstance().writeLogError(logger, "No Room is passes to listener", e);
		}
	}

	/**
	 * Builds a bubble from a stored message, or from an upload in progress with its error state
	 * and percentage.
	 */
	public ChattingData getBubble(Message message) {
		return ChatUtils.getChattingData(message, jid, this.chatViewType);
	}

	public ChattingData getBubble(TempUpload temp, boolean isError, boolean forceSend, int progress) {
		return ChatUtils.getChatFromTempUpload(jid, temp, isError, forceSend, progress);
	}

	/**
	 * Looks up the message by packet ID in the repository and appends its bubble. Group chats then
	 * refresh the group details through the feature handler.
	 */
	private void addJoinGroup(final String status, final String packetID, final boolean isSilent) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (packetID != null) {
						Message message = MessageRepository.getInstance().getMessageByPacketID(packetID);
						if (message != null) {
							ChattingData chat = getBubble(message);
							if (chat != null) {
								cAdapter.add(chat);
								cAdapter.notifyDataSetChanged();
								scrollEndListView();
							}
							if (chatViewType == ChatUtils.ChatViewType.Group) {
								updateGroupStateTask(jid);
							}
						}
					}
				} catch (NullPointerException e) {
					LoggerUtils.getInstance().writeLogError(logger, "Null Pointer in getting parameter", e);
				}
			}

		});
	}

	/**
	 * Acts only when resumed, the bundle carries "status" and the group still exists locally.
	 * "packetID" is optional and null when absent.
	 */
	public void addJoinChange(Bundle params) {

		if (isActivityResume) {
			if (params.containsKey("status")) {
				if (jid != null) {
					Group group = GroupRepository.getInstance().getGroupByGroupJID(jid);
					String packetID = null;
					if (params.containsKey("packetID")) {
						packetID = params.getString("packetID");
					}
					if (group != null) {
						addJoinGroup(params.getString("status"), packetID, group.isSilent());

					}
				}
			}
		}
	}

	public void updateGroupStateTask(String jid) {
		if (mFeatureHandler != null) {
			mFeatureHandler.updateGroupDetails();
		}
	}

	/**
	 * Queues the upload on the single worker thread so picked files upload in the order chosen,
	 * off the UI thread. The form panels close at once.
	 */
	private void share(final int requestCode, final int resultCode, final Intent data, final FilesUtils.FileType type) {
		try {
			executor.submit(new Runnable() {

				@Override
				public void run() {
					ShareImages.getInstance().UploadFile(jid, resultCode, requestCode, data, false, "", ChatStatus.getInstance().getType(), type);
				}
			});

			hideFeature();
		} catch (NullPointerException e) {
			LoggerUtils.getInstance().writeLogError(logger, "Null Pointer", e);
		}
	}

	/**
	 * Starts MessageUpdateTask for the packet ID from the UI thread.
	 */
	private void updateMessage(final String packetID) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ChattingTask.MessageUpdateTask messageUpdate = new ChattingTask.MessageUpdateTask(ChattingFragmentActivity.this, packetID);
				AsynctaskUtils.executeAsyncTaskParallel(messageUpdate);
			}
		});

	}

	/**
	 * Routes picker and sub-screen results. RESULT_OK branches act by request code. Kick and
	 * channel-deleted results are only stored here, because onResume calls showKickDialog right
	 * after this method returns. A grant-ownership result leaves the screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		try {
			if (mActionBar != null) {
				mActionBar.updateState();
			}
			if (resultCode == RESULT_OK) {

				// The picked contact data is forwarded to ShareContactActivity under
				// SHARE_CONTACT_REQUEST; a successful result for it only closes the form panels.
				if (requestCode == AppConstant.CONTACT_CONSTANT) {
					try {
						data.setClass(this, ShareContactActivity.class);
						data.putExtra("resultCode", resultCode);
						data.putExtra("requestCode", requestCode);
						data.putExtra("jid", jid);
						startActivityForResult(data, Constant.SHARE_CONTACT_REQUEST);
					} catch (NullPointerException e) {
						LoggerUtils.getInstance().writeLogError(logger, "Null Pointer exception ", e);
					}
				} else if (requestCode == AppConstant.PHOTO_CONSTANT || requestCode == AppConstant.CAMERA_CONSTANT || requestCode == AppConstant.IMAGE_KITKAT_GALLERY_CONSTANT) {
					// Photo, camera and gallery picks upload as images; the audio, video and
					// file-viewer codes below use the same path with their own file type.
					share(requestCode, resultCode, data, FilesUtils.FileType.image);
				} else if (requestCode == AppConstant.REQUEST_NEW || requestCode == AppConstant.REQUEST_EXISTING || requestCode == AppConstant.FORWARD_CONSTANT || requestCode == Constant.CONTACT_INFO_REQUEST) {
					// no action for these requests
				} else if (requestCode == AppConstant.AUDIO_CONSTANT || requestCode == AppConstant.AUDIO_GALLERY_CONSTANT || requestCode == AppConstant.AUDIO_KITKAT_GALLERY_CONSTANT) {
					share(requestCode, resultCode, data, FilesUtils.FileType.audio);

				} else if (requestCode == AppConstant.VIDEO_CONSTANT || requestCode == AppConstant.VIDEO_GALLERY_CONSTANT || requestCode == AppConstant.VIDEO_KITKAT_GALLERY_CONSTANT) {
					share(requestCode, resultCode, data, FilesUtils.FileType.video);
				} else if (requestCode == AppConstant.FILE_VIEWER_CONSTANT) {
					share(requestCode, resultCode, data, FilesUtils.FileType.document);

				} else if (requestCode == 22) {
					// Re-reads the personal setting for jid, gives it to the adapter, redraws the
					// rows and reapplies the wallpaper.
					personalSetting = PersonalSettingUtils.getInstance().getPersonalSetting(jid);
					cAdapter.setPersonalSetting(personalSetting);
					if (cAdapter != null) {
						cAdapter.notifyDataSetChanged();
					}
					ChatMessageHandler.getInstance().setChatWallpaper(this, imageView, personalSetting);
				} else if (requestCode == Constant.SHARE_CONTACT_REQUEST) {
					hideFeature();
				} else if (requestCode == 15) {
					ChatMessageHandler.getInstance().onGroupSentInvitation(ChattingFragmentActivity.this, jid);
				} else if (requestCode == Constant.GROUP_INFO_REQUEST) {
					updateGroupStateTask(jid);
				} else if (requestCode == Constant.NEW_GROUP_REQUEST) {
					onBackPressed();
				} else if (requestCode == Constant.CHANNEL_INFO_REQUEST) {
					// Reloads the channel by id. While still subscribed, a returned key equal to
					// jid after normalisation hands the result back to the caller; otherwise the
					// action bar is refreshed. Any other subscription status leaves the chat.
					if (currentChannel != null) {
						currentChannel = ChannelsRepository.getInstance().getChannelsByChannelId(currentChannel.getChannelId());

						if (currentChannel != null) {
							ChannelExtension.ChannelSubscriptionStatus status = ChannelStatusUtils.getChannelStatus(currentChannel);
							switch (status) {
								case subscribed:

									if (data != null && data.getExtras() != null) {
										Bundle extra = data.getExtras();
										if (extra.containsKey("jid")) {
											String channelKey = extra.getString("jid");
											if (jid != null && channelKey != null
													&& XMPPClientConnection.getInstance().getJIDofChannelKey(jid).equalsIgnoreCase(XMPPClientConnection.getInstance().getJIDofChannelKey(channelKey))) {
												slideBackWithBundle(RESULT_OK, data);

											} else if (mActionBar != null) {
												mActionBar.onChannelUpdate(currentChannel);
											}
										} else if (mActionBar != null) {
											mActionBar.onChannelUpdate(currentChannel);
										}
									}
									break;
								default:
									onBackPressed();
									break;
							}
						}
					}

				}
			} else if (resultCode == Constant.RESULT_KICK && requestCode == Constant.GROUP_INFO_REQUEST) {
				// Records the removed group's JID and name for showKickDialog.
				if (data != null && data.getExtras().containsKey("roomJID") && data.getExtras().containsKey("roomName")) {
					kickJID = data.getExtras().getString("roomJID");
					kickName = data.getExtras().getString("roomName");
				}

			} else if (resultCode == Constant.RESULT_DELETED && requestCode == Constant.CHANNEL_INFO_REQUEST) {
				// Records the deleted channel's key and name for showKickDialog.
				if (data != null && data.getExtras().containsKey("channelKey") && data.getExtras().containsKey("channelName")) {
					deletedChannelJID = data.getExtras().getString("channelKey");
					deletedChannelName = data.getExtras().getString("channelName");
				}

			} else if (resultCode == Constant.RESULT_GRANT_OWNERSHIP) {
				slideBack(resultCode);
			}
		} catch (NullPointerException e) {
			LoggerUtils.getInstance().writeLogError(logger, "Intent from contact list null", e);
		}

	}

	/**
	 * Runs only when the pending store holds messages for jid. The copy of the pending list is
	 * iterated so clearing the store does not affect the loop. Rows already in the adapter are
	 * skipped, and each newly shown one is marked read in the repository.
	 */
	public void addPendingMessage() {
		if (jid != null && PendingIncomingMessages.getInstance().checkPendingJID(jid)) {
			runOnUiThread(new Runnable() {
				public void run() {
					List<ChattingData> listPending = new ArrayList<ChattingData>(PendingIncomingMessages.getInstance().getPendingMessage());
					if (cAdapter != null && chatView != null && chatView.getAdapter() != null) {
						if (listPending.size() > 0) {
							for (ChattingData aChattingData : listPending) {
								if (aChattingData != null && aChattingData.getPacketID() != null) {

									if (cAdapter.getMessageFromPacketID(aChattingData.getPacketID()) == null) {

										Message temp = MessageRepository.getInstance().getMessageByPacketID(aChattingData.getPacketID());
										if (temp != null) {
											temp.setRead(true);
											MessageRepository.getInstance().update(temp);
										}
										chatView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
										cAdapter.add(aChattingData);
										cAdapter.notifyDataSetChanged();
									}
								}
							}
							PendingIncomingMessages.getInstance().clearAllPending();
							PendingIncomingMessages.getInstance().setCurrentChatJID(jid, chatViewType);
							scrollEndListView();
						}

					}
				}
			});

		}
	}

	/**
	 * Forwards progress only for the open chat. The position may be -1 when the bubble is not yet
	 * in the adapter, and onUploadUpdate covers that case.
	 */
	@Override
	public void updateUploadProgress(final String packetID, final int progress, final String from, final int status, final String oneJID, final boolean broadcast) {

		runOnUiThread(new Runnable() {
			public void run() {
				if (jid != null) {
					if (ChatUtils.isCurrentChat(oneJID, oneJID, jid, chatViewType)) {
						int position = cAdapter.getPositionByPacketID(packetID);
						onUploadUpdate(position, status, packetID, progress);
					}
				}
			}
		});
	}

	/**
	 * Rows are found by file name. Files with no matching row, or events arriving before the first
	 * onResume, are ignored.
	 */
	@Override
	public void updateDownloadProgress(final String filename, final int progress, final String from, final boolean isFinish, final String oneJID) {
		if (isActivityResume) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (ChatUtils.isCurrentChat(oneJID, from, jid, chatViewType)) {
						int position = cAdapter.getItemIndexByFilename(filename);
						if (position > -1) {
							onDownloadUpdate(position, progress, isFinish, filename);
						}
					}
				}
			});

		}
	}

	/**
	 * Lets a later progress event for this packet ID start a new bubble-building task.
	 */
	public void removeCurrentUpload(String packetID) {
		if (currentUpload != null) {
			currentUpload.remove(packetID);
		}
	}

	/**
	 * Adds the bubble only when its packet ID is not yet shown, then selects the last position so
	 * it becomes visible.
	 */
	public synchronized void addUploadBubble(final ChattingData chatData) {
		runOnUiThread(new Runnable() {
			public void run() {
				int position = cAdapter.getPositionByPacketID(chatData.getPacketID());
				if (position < 0) {
					hideFeature();
					cAdapter.add(chatData);
					cAdapter.notifyDataSetChanged();
					chatView.setSelection(cAdapter.getCount());
				}
			}
		});

	}

	/**
	 * Does nothing when a bubble task for this ID already started. The ID is added to
	 * currentUpload on the UI thread once the task is launched.
	 */
	private void updateBubbleUpload(final String id, final int percentage, final boolean isError, final boolean forceSend) {
		if (!currentUpload.contains(id)) {
			runOnUiThread(new Runnable() {
				public void run() {

					ChattingTask.GetBubbleFromTempUploadWorker getBubble = new ChattingTask.GetBubbleFromTempUploadWorker(
							ChattingFragmentActivity.this, id, jid, percentage, isError, forceSend);
					AsynctaskUtils.executeAsyncTaskParallel(getBubble);
					currentUpload.add(id);
				}
			});

		}
	}

	public synchronized void onUploadUpdate(int position, int status, String id, int percentage) {

		// status: 1 = in progress, 2 = finished, 3 = failed
		switch (status) {
			case 1:
				try {
					if (position > -1) {
						chatView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
						cAdapter.getItemRow(position).updateUpload(percentage);
						updateListViewVisible(position);
					} else {
						updateBubbleUpload(id, percentage, false, false);
					}
				} catch (NullPointerException e) {
					LoggerUtils.getInstance().writeLogError(logger, "Null Pointer in Adapter item ", e);
				}
				break;
			case 2:
				try {
					if (position > -1) {
						chatView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
						boolean updated = cAdapter.getItemRow(position).updateUploadStatus(2);
						BitmapCache.getInstance().deleteBitmapFromMemoryCache((cAdapter.getItemByImageId(id).getPacketID()));
						if (!updated) {
							updateListViewVisible(position);
						}
						ChatMessageHandler.getInstance().updateShareImage(this.chatViewType, jid);

					} else {
						updateBubbleUpload(id, percentage, false, false);
					}
				} catch (NullPointerException e) {
					LoggerUtils.getInstance().writeLogError(logger, "Null Pointer in Adapter item ", e);
				}
				break;

			case 3:
				try {
					chatView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					if (position > -1) {
						cAdapter.getItemRow(position).updateUploadStatus(3);
						updateListViewVisible(position);
					} else {
						updateBubbleUpload(id, percentage, true, false);
					}
				} catch (NullPointerException e) {
					LoggerUtils.getInstance().writeLogError(logger, "Null Pointer in Adapter item ", e);
				}
				break;
			default:
				break;

		}

	}

	/**
	 * Partial progress updates the row's bar with scrolling disabled. Finishing marks the row
	 * done, refreshes shared images and evicts the row's cached bitmap. Errors are logged.
	 */
	private synchronized void onDownloadUpdate(int position, int percentage, boolean isFinish, String filename) {
		try {
			if (!isFinish) {
				chatView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				cAdapter.getItemRow(position).updateUpload(percentage);
				updateListViewVisible(position);
			} else {
				ChatMessageHandler.getInstance().updateShareImage(this.chatViewType, jid);
				chatView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				cAdapter.getItemRow(position).updateUploadStatus(2);
				BitmapCache.getInstance().deleteBitmapFromMemoryCache((cAdapter.getItemRow(position).getPacketID()));
				updateListViewVisible(position);
			}
		} catch (Exception e) {
			logger.error("Exception ", e);
		}
	}

	/**
	 * Maps an adapter position to a child view of the list. Example: first visible 5 with one
	 * header gives firstPosition 4, so position 7 is child 3. Positions off screen are skipped,
	 * because their views are rebound when they scroll in.
	 */
	private synchronized void updateListViewVisible(int position) {
		int first = chatView.getFirstVisiblePosition();
		int last = chatView.getLastVisiblePosition();
		int firstPosition = first - chatView.getHeaderViewsCount();

		int wantedChild = position - firstPosition;
		if (wantedChild < 0 || wantedChild >= chatView.getChildCount()) {

		} else {
			// Make sure that we are updating realy where we want to
			if (position >= firstPosition && position <= last) {
				// Get the view to be refreshed
				View convertView = chatView.getChildAt(wantedChild);
				updateRow(cAdapter.getItemRow(position), convertView, position);

			}
		}

	}

	/**
	 * Rebinds only the one visible view instead of notifying the whole adapter. The section header
	 * and delete state are recomputed for that position.
	 */
	private void updateRow(ChattingData data, View convertView, int position) {
		// update row
		boolean showHeader = cAdapter.bindSection(convertView, position);
		if (convertView instanceof IRHMBubbleUpdate) {
			((IRHMBubbleUpdate) convertView).initiateContent(showHeader, personalSetting.getFontSize(), cAdapter.isInDeleteState(), mActionBarEdit, data, chatViewType);
		}
	}

	/**
	 * For the open chat: rings unless silent or paused, appends the bubble and queues it for a
	 * read receipt. It returns true only when a bubble was added, and that becomes the stored read
	 * flag. Other chats get a notification.
	 */
	private boolean addMessageSingleBeta(MessageGlobalModel model) {
		boolean flag = false;
		if (ChatUtils.isMessageCurrentChatBeta(model.getMessage(), model.getUser(), jid)) {
			notifyRingtone(model.getUser().isSilent());
			ChattingData chat = getBubble(model.getMessage());
			if (chat != null) {
				cAdapter.add(chat);
				cAdapter.notifyDataSetChanged();
				chatView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

				MessageReadManager.getInstance().add(model.getUser(), model.getMessage());
				flag = true;
			}
		} else {
			// notify device
			notify(model, model.getUser().isSilent());
		}
		return flag;
	}

	private boolean addMessageChannelBeta(MessageGlobalModel model) {
		boolean flag = false;
		// A null silent flag is set to false first, so the booleanValue call in the notify branch
		// cannot fail.
		if (model.getChannel().getIsSilent() == null) {
			model.getChannel().setIsSilent(false);
		}
		if (ChatUtils.isMessageCurrentChatBeta(model.getMessage(), model.getChannel(), jid)) {
			notifyRingtone(model.getChannel().getIsSilent());
			ChattingData chat = getBubble(model.getMessage());
			if (chat != null) {
				cAdapter.add(chat);
				chatView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				cAdapter.notifyDataSetChanged();
				MessageReadManager.getInstance().add(model.getChannel(), model.getMessage());
				flag = true;
			}
		} else {
			notify(model, model.getChannel().getIsSilent().booleanValue());
		}
		return flag;
	}

	/**
	 * Notifies only when not silent and not paused; while paused, onBackgroundNotification has
	 * already posted one.
	 */
	private void notify(MessageGlobalModel model, boolean silent) {
		if (!silent && !isPaused) {
			if (model != null) {

				PushNotification.onMessageReceived(model);
			}

		}
	}

	/**
	 * A null silent flag plays nothing. A false flag rings only while the screen is in front.
	 */
	private void notifyRingtone(Boolean silent) {
		if (silent == null) {

		} else if (!silent) {
			if (!isPaused) {
				Ringtone.getInstance().ringDefault();
			}
		}
	}

	/**
	 * Same flow as the single-chat case, keyed on the group and using the group's silent setting.
	 */
	private boolean addMessageGroupBeta(MessageGlobalModel model) {
		boolean flag = false;
		if (ChatUtils.isMessageCurrentChatBeta(model.getMessage(), model.getGroup(), jid)) {
			notifyRingtone(model.getGroup().isSilent());
			ChattingData chat = getBubble(model.getMessage());
			if (chat != null) {
				cAdapter.add(chat);
				chatView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				cAdapter.notifyDataSetChanged();
				MessageReadManager.getInstance().add(model.getGroup(), model.getMessage());
				flag = true;
			}
		} else {
			// notification
			notify(model, model.getGroup().isSilent());
		}
		return flag;
	}

	/**
	 * Finds the row by packet ID for the open chat and updates it from the message in place.
	 * Unknown IDs are ignored.
	 */
	public void updateMessageReceivedBeta(final Message message) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (message != null) {
						if (message.getPacketID() != null) {
							if (ChatUtils.isMessageCurrentChat(message, jid)) {
								int position = cAdapter.getPositionByPacketID(message.getPacketID());
								if (position > -1) {
									chatView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
									cAdapter.getItemRow(position).update(message);
									updateListViewVisible(position);
								}
							}
						}
					}
				} catch (Exception e) {
					LoggerUtils.getInstance().writeLogError(logger, "Exception in Update Received Message", e);
				}
			}
		});
	}
	
	/**
	 * Removes the flagged bubble from the open chat through deleteChat with false as its last
	 * argument.
	 */
	public void updateMessageFlagNotification(final Message message) {
		runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (message != null) {
						if (message.getPacketID() != null) {
							if (ChatUtils.isMessageCurrentChat(message, jid)) {
								int position = cAdapter.getPositionByPacketID(message.getPacketID());
								if (position > -1) {
									chatView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
									ChatMessageHandler.getInstance().deleteChat(ChattingFragmentActivity.this, Arrays.asList(cAdapter.getItemRow(position)), jid, false);
								}
							}
						}
					}
				} catch (Exception e) {
					LoggerUtils.getInstance().writeLogError(logger, "Exception in Update Received Message", e);
				}
			}
		});
	}

	/**
	 * Routes by message type, and broadcasts take the single-chat path. When not paused, the
	 * stored message's read flag is set to whether a bubble was added and saved to the repository.
	 */
	private void addMessageReceivedBeta(final MessageGlobalModel model) {
		if (isActivityResume) {
			runOnUiThread(new Runnable() {
				public void run() {

					try {
						boolean flag = false;
						if (model.getTypeMessage() != null) {
							switch (model.getTypeMessage()) {

								case single:
									if (model.getMessage() != null && model.getUser() != null) {
										flag = addMessageSingleBeta(model);
									}
									break;

								case group:
									if ((model.getMessage() != null) && (model.getGroup() != null) && (model.getUser() != null)) {
										flag = addMessageGroupBeta(model);
									}
									break;
								case broadcast:
									if (model.getMessage() != null && model.getUser() != null) {
										flag = addMessageSingleBeta(model);
									}
									break;
								case channel:
									if (model.getMessage() != null && model.getChannel() != null && model.getUser() != null) {
										flag = addMessageChannelBeta(model);
									}
								default:
									break;
							}
							if (!isPaused) {
								model.getMessage().setRead(flag);
								MessageRepository.getInstance().update(model.getMessage());
							}
						}

					} catch (Exception e) {
						LoggerUtils.getInstance().writeLogError(logger, "Null Pointer on received message", e);
					}
				}
			});
		}
	}

	/**
	 * While paused, every received model is posted as a push notification, whichever chat it
	 * belongs to.
	 */
	private void onBackgroundNotification(MessageGlobalModel model) {

		if (isPaused) {
			if (model != null) {
				PushNotification.onMessageReceived(model);
			}
		}
	}

	/**
	 * Dispatches on the "type" entry. Images open the pager viewer, contacts open the vCard
	 * viewer, and channels open the market info screen after parsing "id" as an int and finding
	 * the channel.
	 */
	@Override
	public void onImageClick(Bundle params) {
		if (params.getString("type").equalsIgnoreCase("image")) {
			Intent intent = new Intent(this, ImageViewerPagerFragmentActivity.class);

			intent.putExtra("path", params.getString("path"));
			intent.putExtra("jid", jid);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

		} else if (params.getString("type").equalsIgnoreCase("contact")) {
			Intent intent = new Intent(this, ViewContactActivity.class);
			intent.putExtra("vcard", params.getString("vcardstring"));
			startActivity(intent);
		} else if (params.getString("type").equalsIgnoreCase("channel")) {

			String channelID = params.getString("id");

			if (channelID != null) {
				Channel currentChannel = ChannelsRepository.getInstance().getChannelsByChannelId(Integer.parseInt(channelID));
				if (currentChannel != null) {
					IntentUtils.onChannelMarketInfoV2(this, currentChannel, "Chats", true);
				}

			}

		}

	}

	@Override
	public void onPINReceived(Bundle params) {

	}

	@Override
	public void onGroupUpdateDetails(String roomJID, Boolean error) {
		// Refreshes the feature handler's group details only for a non-null room with no error.
		if (roomJID != null && !error) {
			if (mFeatureHandler != null) {
				mFeatureHandler.updateGroupDetails();
			}
		}
	}

	@Override
	public void onCreatedGroupCallBack(Bundle params) {

	}

	/**
	 * Ignored until the first onResume; otherwise handled like any received message.
	 */
	@Override
	public void getPacketIDMessage(Message message) {
		if (isActivityResume) {
			if (message != null) {
				updateReceivedMessage(message);
			}
		}
	}

	@Override
	public void getMessageBroadcast(Broadcast broadcast) {
		if (isActivityResume) {
			if (broadcast != null) {

				// The broadcast id is used as the packet ID when looking up the stored message.
				Message message = MessageRepository.getInstance().getMessageByPacketID(broadcast.getBroadcastID());
				if (message != null) {
					updateReceivedMessage(message);
				}
			}
		}

	}

	@Override
	public void onUserGroupChangeNotification(Bundle params) {
		// While paused, the superclass handles the change. Once resumed, it is shown inline only
		// when the room equals jid.
		if (params.containsKey("room")) {
			String room = params.getString("room");
			if (room != null) {
				if (isPaused && params != null) {
					super.onUserGroupChangeNotification(params);
				} else if (isActivityResume) {
					if (room.equalsIgnoreCase(jid)) {
						addJoinChange(params);
					}
				}
			}
		}
	}

	@Override
	public void onGroupKickNotification(String roomJID, String roomName) {
		// Removal from the open group leaves at once with RESULT_KICK. Removal from any other
		// group is shown as a notification.
		if (isActivityResume) {

			if (jid != null) {
				if (roomJID.equalsIgnoreCase(jid)) {
					slideBackWithBundle(Constant.RESULT_KICK, buildIntentKick(getIntent(), roomJID, roomName));
					return;
				}
			}
			showGroupKickInNotification(roomJID, roomName);
		}
	}

	@Override
	public void onContactChangeStatus(Boolean status) {
		// Only a false status refreshes the displayed name.
		if (isActivityResume && !status) {
			if (mFeatureHandler != null) {
				mFeatureHandler.updateName();
			}
		}
	}

	@Override
	public void onContactUpdate(Integer userID) {
		// Updates the shared contact entry first so the name refresh reads the new data.
		RHMContact.getInstance().updateUserFromListener(userID);
		if (mFeatureHandler != null) {
			mFeatureHandler.updateName();
		}
	}

	@Override
	public void onCreatedGroupCallBack(ImagesModel imgModel, Boolean isError) {

	}

	@Override
	public void onGroupStateUpdate(String room) {

	}

	@Override
	public void onMessageUpdate(MessageGlobalModel model) {
		// Delivery reports share this path. Both update the matching row in place once the screen
		// has resumed.
		if (model != null) {
			if (isActivityResume) {
				updateMessageReceivedBeta(model.getMessage());
			}
		}
	}

	@Override
	public void onDeliveryReport(MessageGlobalModel model) {
		onMessageUpdate(model);
	}

	@Override
	public void onMessageReceived(final MessageGlobalModel model) {
		// A notification is posted first when paused. The message is shown inline once resumed,
		// and before that the superclass handles it.
		onBackgroundNotification(model);
		if (isActivityResume && model != null) {
			addMessageReceivedBeta(model);
		} else {
			super.onMessageReceived(model);
		}

	}

	@Override
	public void onGCMMessageReceived(MessageGlobalModel messageGlobalModel) {
		// Push-delivered messages take the same path as socket-delivered ones.
		onMessageReceived(messageGlobalModel);
	}

	@Override
	public void onMessageChannelError(final MessageGlobalModel model) {
		try {
			runOnUiThread(new Runnable() {
				public void run() {

					// Shows the model's last message text as a toast when one is present.
					if (model != null && model.getLastMessage() != null) {
						Toast.makeText(ChattingFragmentActivity.this, model.getLastMessage(), Toast.LENGTH_SHORT).show();
					}
				}
			});
		} catch (Exception e) {
			logger.error("Exception ", e);
		}

	}

	@Override
	public void onChannelDeletedCallback(MessageGlobalModel messageGlobalModel) {
		// The superclass runs first. When the deleted channel's id equals the open channel's, a
		// dialog is shown whose button leaves the chat.
		super.onChannelDeletedCallback(messageGlobalModel);
		if (messageGlobalModel != null && messageGlobalModel.getChannel() != null && currentChannel != null) {
			if (messageGlobalModel.getChannel().getChannelId() != null
					&& messageGlobalModel.getChannel().getChannelId().equals(currentChannel.getChannelId())) {
				ResponseErrorUtils.showGlobalError(this, messageGlobalModel.getChannel().getName()
						+ getString(R.string.alert_dialog_channel_deleted_title),
						getString(R.string.alert_dialog_channel_deleted_content), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								slideBack();
							}
						});
			}
		}
	}

	@Override
	public void seekAudio(String playSound, int progress) {
		// Finds the bubble by audio path and moves its playback position. Seek, complete and stop
		// share this pattern, each refreshing only the visible row.
		try {
			if (cAdapter != null) {
				int position = cAdapter.getItemIndexByAudioPath(playSound);
				if (position > -1) {
					chatView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
					ChattingData mChat = cAdapter.getItemRow(position);
					if (mChat != null && mChat.getAudio() != null) {
						cAdapter.getItemRow(position).getAudio().seek(progress);
						updateListViewVisible(position);
					}
				}
			}
		} catch (Exception e) {
			logger.error("Exception", e);
		}
	}

	@Override
	public void completeAudio(String playSound) {
		try {
			if (cAdapter != null) {
				int position = cAdapter.getItemIndexByAudioPath(playSound);
				if (position > -1) {
					chatView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
					ChattingData mChat = cAdapter.getItemRow(position);
					if (mChat != null && mChat.getAudio() != null) {
						cAdapter.getItemRow(position).getAudio().complete();
						updateListViewVisible(position);
					}
				}
			}
		} catch (Exception e) {
			logger.error("Exception", e);
		}
	}

	@Override
	public void stopAudio(String playSound) {
		try {
			if (cAdapter != null) {
				int position = cAdapter.getItemIndexByAudioPath(playSound);
				if (position > -1) {
					chatView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
					ChattingData mChat = cAdapter.getItemRow(position);
					if (mChat != null && mChat.getAudio() != null) {
						cAdapter.getItemRow(position).getAudio().stop();
						updateListViewVisible(position);
					}
				}
			}
		} catch (Exception e) {
			logger.error("Exception", e);
		}

	}

	@Override
	public void onChannelUserBlockFinish(final boolean isBlock, final ChannelUserData user) {

		runOnUiThread(new Runnable() {
			public void run() {
				// Shows the block or unblock result for the channel user on the UI thread.
				ResponseErrorUtils.onBlockProcessFinish(isBlock, ChattingFragmentActivity.this, user, null);

			}
		});
	}

	@Override
	public void onRecordFinish(String filepath, Uri result) {
		Intent data = new Intent();
		data.setData(result);
		// AUDIO_CONSTANT is one of the codes onActivityResult shares as audio. A finished
		// recording therefore takes the same upload path as a picked audio file.
		share(AppConstant.AUDIO_CONSTANT, RESULT_OK, data, FilesUtils.FileType.audio);

	}

	@Override
	public void onVideoDownloadUploadFinish(final VideoData videoData) {
		// Runs UpdateVideoTask for the finished transfer; onVideoUpdateFinish refreshes the row
		// that matches the video path.
		if (videoData != null) {
			runOnUiThread(new Runnable() {
				public void run() {
					FileSharingTask.UpdateVideoTask updateVideoTask = new FileSharingTask.UpdateVideoTask(ChattingFragmentActivity.this, videoData);
					AsynctaskUtils.executeAsyncTaskParallel(updateVideoTask);
				}
			});
		}
	}

	@Override
	public void onVideoUpdateFinish(final VideoData videoData) {
		// Ignores data without a path, then updates the matching video bubble in place.
		if (videoData != null) {
			if (videoData.getVideoPath() != null) {

				try {
					if (cAdapter != null) {
						int position = cAdapter.getItemIndexByVideoPath(videoData.getVideoPath());
						if (position > -1) {
							chatView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
							ChattingData mChat = cAdapter.getItemRow(position);
							if (mChat != null && mChat.getVideo() != null) {
								cAdapter.getItemRow(position).getVideo().update(videoData);
								updateListViewVisible(position);
							}
						}
					}
				} catch (Exception e) {
					logger.error("Exception", e);
				}
			}
		}
	}

	@Override
	public void onAudioDownloadUploadFinish(final AudioData audioData) {
		// Runs UpdateAudioTask for the finished transfer; onAudioUpdateFinish refreshes the row
		// that matches the audio path.
		if (audioData != null) {
			runOnUiThread(new Runnable() {
				public void run() {
					FileSharingTask.UpdateAudioTask updateAudioTask = new FileSharingTask.UpdateAudioTask(ChattingFragmentActivity.this, audioData);
					AsynctaskUtils.executeAsyncTaskParallel(updateAudioTask);
				}
			});
		}
	}

	@Override
	public void onAudioUpdateFinish(final AudioData audioData) {
		// Ignores data without a path, then updates the matching audio bubble in place.
		if (audioData != null) {
			if (audioData.getAudioPath() != null) {

				try {
					if (cAdapter != null) {
						int position = cAdapter.getItemIndexByAudioPath(audioData.getAudioPath());
						if (position > -1) {
							chatView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
							ChattingData mChat = cAdapter.getItemRow(position);
							if (mChat != null && mChat.getAudio() != null) {
								cAdapter.getItemRow(position).getAudio().update(audioData);
								updateListViewVisible(position);
							}
						}
					}
				} catch (Exception e) {
					logger.error("Exception", e);
				}
			}
		}
	}

	@Override
	public void onFileTransferDownloadUploadFinish(final DocumentData documentData) {
		// Runs UpdateDocumentTask for the finished transfer; onFileTransferUpdateFinish refreshes
		// the row that matches the document path.
		if (documentData != null) {
			runOnUiThread(new Runnable() {
				public void run() {
					FileSharingTask.UpdateDocumentTask updateDocumentTask = new FileSharingTask.UpdateDocumentTask(ChattingFragmentActivity.this, documentData);
					AsynctaskUtils.executeAsyncTaskParallel(updateDocumentTask);
				}
			});
		}

	}

	@Override
	public void onFileTransferUpdateFinish(DocumentData documentData) {
		// Ignores data without a path, then updates the matching document bubble in place.
		if (documentData != null) {
			if (documentData.getDocumentPath() != null) {

				try {
					if (cAdapter != null) {
						int position = cAdapter.getItemIndexByFileTransferPath(documentData.getDocumentPath());
						if (position > -1) {
							chatView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
							ChattingData mChat = cAdapter.getItemRow(position);
							if (mChat != null && mChat.getDocumentData() != null) {
								cAdapter.getItemRow(position).getDocumentData().update(documentData);
								updateListViewVisible(position);

							}
						}
					}
				} catch (Exception e) {
					logger.error("Exception", e);
				}
			}
		}
	}

	@Override
	public void updateUploadFinish(String packetID, String from, String oneJID, boolean isBroadcast, String resultURL, String tag) {

	}

	@Override
	public void onSoftKeyboardShown(boolean showing) {

		logger.debug("[Keyboard] Keyboard is : " + showing);
		// When the keyboard opens, the list scrolls to its end and all panels close so the
		// keyboard and a panel are not both shown.
		if (showing) {
			onChatFormClicked.onEditButtonClicked();
			if (mChatForm != null) {
				mChatForm.hideAll();
			}
		}
	}

	@Override
	public void onFlagNotification(FlagNotification flagNotification, Message message, MessageGlobalModel model, boolean isFlagRequest) {
		if (isActivityResume) {
			// An approved flag with a message removes the bubble. Otherwise a flag request raises
			// a channel flag notification, and any other case raises a flag response notification.
			if (message != null && model.isApproved() != null && model.isApproved()) {
				updateFlagNotificationMessage(message);
			} else if (isFlagRequest) {
				PushNotification.createFlagNotificationChannel(model);
			} else {
				PushNotification.createFlagResponseNotification(model);
			}
		}
	}
}
