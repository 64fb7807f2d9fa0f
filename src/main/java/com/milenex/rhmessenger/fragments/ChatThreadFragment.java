/*
 * Shows the home screen's list of chat threads and keeps it current as messages, presence, group
 * and profile-picture events arrive. On attach and on every resume it registers itself with five
 * listener managers, so events routed through them reach this instance. The list widget
 * mChatThread is built once in onCreateView and reused while the instance is retained; onDetach
 * drops the view. Group changes go to background workers started in parallel from the UI thread,
 * while message and join events received during a pause only flag the shared chat data for update.
 * Action-bar buttons switch edit mode through setFlag.
 */
package com.milenex.rhmessenger.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.exception.InphoChatException;
import com.milenex.inphochat.client.XMPPListener;
import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.listener.ChatListener;
import com.milenex.inphochat.listener.GCMListener;
import com.milenex.inphochat.listener.GroupDetailsChangesListener;
import com.milenex.inphochat.listener.PresenceListener;
import com.milenex.inphochat.listener.ProfilePictureChangeListener;
import com.milenex.inphochat.model.ImagesModel;
import com.milenex.inphochat.serverservices.FindFriends;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.ParsingPacketUtils;
import com.milenex.notification.PushNotification;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.SideBar;
import com.milenex.rhmessenger.data.management.RHMDataChat;
import com.milenex.rhmessenger.fragmentactivity.HomeFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.PickContactFragmentActivity;
import com.milenex.rhmessenger.listener.OnRowListClick;
import com.milenex.rhmessenger.listener.manager.ChatListenerManager;
import com.milenex.rhmessenger.listener.manager.GCMListenerManager;
import com.milenex.rhmessenger.listener.manager.GroupChatListenerManager;
import com.milenex.rhmessenger.listener.manager.PresenceListenerManager;
import com.milenex.rhmessenger.listener.manager.ProfilePictureChangeListenerManager;
import com.milenex.rhmessenger.model.ChatThreadData;
import com.milenex.rhmessenger.task.ChatThreadTask.GroupKickedWorker;
import com.milenex.rhmessenger.task.ChatThreadTask.UpdateGroupWorker;
import com.milenex.rhmessenger.util.Constant;
import com.milenex.rhmessenger.util.IncomingMessageUtils;
import com.milenex.rhmessenger.util.StateSaver;
import com.milenex.rhmessenger.widget.RHMActionBar;
import com.milenex.rhmessenger.widget.RHMListChat;
import com.milenex.rhmessenger.widget.RHMListChat.OnDeleteListener;

import java.lang.ref.WeakReference;
import java.util.List;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ChatThreadFragment extends RHMFragment implements ChatListener, PresenceListener,
		ProfilePictureChangeListener, GroupDetailsChangesListener, GCMListener {

	private static final Logger logger = LoggerFactory
			.getLogger(ChatThreadFragment.class);

	/**
	 * Set in onPause and cleared in onResume and setPreCondition; while true, message and
	 * join-group events mark RHMDataChat for update instead of refreshing the list directly.
	 */
	private boolean isPaused;
	private RHMListChat mChatThread;
	/**
	 * Each new group-update worker replaces this reference, so it points only at the most recently
	 * started one; being weak, it does not keep that task from being collected.
	 */
	private WeakReference<UpdateGroupWorker> updateGroupDataRef;
	private WeakReference<GroupKickedWorker> groupKickedWorker;

	/**
	 * Opens the contact picker through the home activity, passing CHATS_REQUEST as the request
	 * code.
	 */
	private final OnClickListener onImageClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			((HomeFragmentActivity) getActivity()).justSlide(
					PickContactFragmentActivity.class, "Chat", true, Constant.CHATS_REQUEST);
		}

	};
	/**
	 * Edit-mode flag; written only by setFlag, which also pushes it to the action bar and the
	 * list.
	 */
	private boolean isDelete = false;

	private final OnClickListener onBackClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// With the default back icon the button leaves edit mode; any other icon type passes
			// the click to the home activity's left-image handler.
			switch (getIconType()) {
			case RHMActionBar.BACK_DEFAULT:
				ChatThreadFragment.this.setFlag(false);
				break;
			default:
				if (getActivity() != null
						&& getActivity() instanceof HomeFragmentActivity) {
					((HomeFragmentActivity) getActivity()).doLeftImage();
				}
				break;
			}
		}
	};

	private final OnClickListener onRightClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Edit mode is entered only when the list exists and has at least one row; on an empty
			// list the tap does nothing.
			if (mChatThread != null
					&& mChatThread.getAdapterList() != null
					&& mChatThread.getAdapterList().size() > 0)
				ChatThreadFragment.this.setFlag(true);
		}
	};

	private final OnClickListener onDeleteClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// With rows selected, the delete button opens the multiple-delete dialog on the list;
			// with none selected it just leaves edit mode.
			if (mChatThread != null && mChatThread.isMultipleSelected())
				RHMDataChat.getInstance().showDialog(getActivity(),
						RHMDataChat.DeleteType.Multiple, null, mChatThread);
			else
				ChatThreadFragment.this.setFlag(false);
		}
	};

	private OnRowListClick<ChatThreadData> onRowListClick = new OnRowListClick<ChatThreadData>() {

		@Override
		public void onIconClick(ChatThreadData object) {
		}

		@Override
		public void onSwipeDeleteClicked(ChatThreadData object) {

			// A swiped row's delete button opens the single-delete dialog for that one thread.
			RHMDataChat.getInstance().showDialog(getActivity(),
					RHMDataChat.DeleteType.Single, object, mChatThread);

		}

		@Override
		public void onRowClick(ChatThreadData object) {
			RHMDataChat.getInstance().openDetail(getActivity(), object);
		}
	};

	private OnDeleteListener onDeleteListener = new OnDeleteListener() {

		@Override
		public void onDeleteFinished(boolean isShown) {

			// The list reports whether edit mode should stay shown after a delete; setFlag applies
			// that, then any row left swiped open is closed.
			setFlag(isShown);
			closeOpenedItem();

		}
	};

	/**
	 * Each manager holds one current implementation, so this call makes this fragment the receiver
	 * and replaces whatever was set before; it runs from both onAttach and onResume.
	 */
	public void registerListener() {

		GCMListenerManager.getInstance().setCurrentImplementation(this);

		ChatListenerManager.getInstance().setCurrentImplementation(this);

		GroupChatListenerManager.getInstance().setCurrentImplementation(this);

		ProfilePictureChangeListenerManager.getInstance()
				.setCurrentImplementation(this);

		PresenceListenerManager.getInstance().setCurrentImplementation(this);
	}

	/**
	 * Parses a fixed presence string and hands the result to XMPPListener's push-packet path, as
	 * if it had arrived by push.
	 */
	public void test() {
		String message = "<presence id=\"FLAG_NOTIF_213623_0_+10000000001@chat.example_20150409193253.719\" type=\"flagNotif\" from=\"+10000000001@chat.example\" to=\"+10000000002@chat.example\"><flag requesterName=\"Sample \" id=\"689\" type=\"message\" channelId=\"213623\"><message id=\"+10000000001@chat.example_20150409193253.719\" to=\"room@channel.chat.example\" type=\"groupchat\" from=\"+10000000001@chat.example/0000000000000000|RHM\"><body>D</body></message><reason code=\"3\"/></flag></presence>";
		XmlPullParser parser = ParsingPacketUtils.getPresenceParser(message);

		// The packet is processed only when the parser is positioned on a presence element.
		if (parser.getName().equals("presence")) {

			System.out.println("Enter GCM Presence1");

			Packet packetMessage = null;
			// If parsing throws, the trace is printed and packetMessage stays null, and that null
			// is what gets passed on.
			try {
				packetMessage = PacketParserUtils.parsePresence(parser);
			} catch (Exception e) {

				e.printStackTrace();
			}

			XMPPListener.getInstance().processGCMPacket(packetMessage);

		}
	}

	public void onPause() {
		super.onPause();
		isPaused = true;
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained across configuration changes. mView and mChatThread are kept while the
		// activity lives; onCreateView relies on this to reuse the built view.
		setRetainInstance(true);

		// Any pending chat notifications are cleared whenever the fragment is created.
		PushNotification.clearNotification();
		if (savedInstanceState != null)
			try {
				// Restores state kept by StateSaver; a failure is only logged and creation
				// continues.
				StateSaver.getInstance().getState(savedInstanceState);
			} catch (InphoChatException e) {
				LoggerUtils.getInstance().writeLogError(logger, e.getMessage(),
						e);
			}
	}

	public void onResume() {
		super.onResume();
		isPaused = false;
		// Marks Chats as the current screen for ContextUtils and the sidebar before listeners are
		// registered and the list is refreshed.
		ContextUtils.setCurrentFragment("Chats");
		SideBar.getInstance().setCurrentState("Chats");
		((HomeFragmentActivity) getActivity()).updateSideBarWhenResume();
		registerListener();
		updateSideBar();
		updateListOnResume();
	}

	/**
	 * Reloads the list's data and closes any row left swiped open; does nothing before the view is
	 * built.
	 */
	private void updateListOnResume() {
		if (mChatThread != null) {
			
			mChatThread.updateData();
			closeOpenedItem();
		}
	}

	private void closeOpenedItem() {
		if (mChatThread != null)
			mChatThread.closeOpenedItem();
	}

	public boolean isDelete() {
		// Reports the list's own edit state rather than the isDelete field, and false when no list
		// exists yet.
		return mChatThread != null ? mChatThread.isEdit() : false;
	}

	public String setCurrentTitle() {
		return getTitle(R.string.sidebar_chats);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The view is built only once per activity; later calls return the existing
		// mView, and the chat data is flagged for update only on that first build.
		if (mView == null) {
			createNewView(inflater, container);
			RHMDataChat.getInstance().setUpdate(true);
		}
		return mView;
	}

	/**
	 * Order matters: findViewUIId sets mChatThread, which setPreCondition needs to initialise
	 * content and pass to the activity.
	 */
	public void createNewView(LayoutInflater inflater, ViewGroup container) {

		mView = getView(inflater, container, R.layout.ui_chat_thread_swipe,
				false);
		findViewUIId();
		setPreCondition();
		createListener();
	}

	public void updateSideBar() {
		if (getActivity() != null) {
			((HomeFragmentActivity) getActivity()).updateRHMLeftImage();
		}
	}

	public void onDestroyView() {
		super.onDestroyView();
		// Removes every child of the old parent, not only mView, so the retained view can be added
		// to a new container on the next onCreateView.
		if (mView.getParent() != null) {
			ViewGroup vg = (ViewGroup) mView.getParent();
			vg.removeAllViews();
		}
	}

	public void findViewUIId() {
		super.findViewUIId(mView);

		mChatThread = (RHMListChat) mView.findViewById(R.id.chat_thread_view);
	}

	public void setPreCondition() {

		isPaused = false;

		// Hooks the delete and row-click handlers into the list and sets the text shown when there
		// are no threads.
		mChatThread.initiateContent(true, R.string.chat_thread_no_result,
				onDeleteListener, onRowListClick);

		// If the sidebar is open when the view is built, it is toggled closed and its shown flag
		// reset.
		if (SideBar.getInstance().isShown()) {
			((HomeFragmentActivity) getActivity()).doToggle();
			SideBar.getInstance().setShown(false);
		}

		// Action-bar handlers are passed in the order back, image, right, delete.
		super.initiateActionBar(R.string.sidebar_chats,
				R.string.action_chat_button_edit, R.attr.rhmThreadSelect,
				R.string.action_chat_button_delete, onBackClick, onImageClick,
				onRightClick, onDeleteClick);

		super.updateDefaultRedIcon();

		((HomeFragmentActivity) getActivity()).ignore(mChatThread);
	}

	@Override
	public void onStatusUpdateChanged(final Bundle params) {
		super.onStatusUpdateChanged(params);
	
	}

	public void updateData() {

		if (mChatThread != null)
			mChatThread.updateData();
	}

	@Override
	public void onUserAcceptFriendRequest(final Bundle params) {

	}

	@Override
	public void onRequestConfirm(Bundle params) {

	}

	@Override
	public void onUserGroupChangeNotification(final Bundle params) {
		super.onUserGroupChangeNotification(params);
		if (getActivity() != null) {
			// The worker is created and started from the UI thread, and only when the bundle
			// carries user, status and room; otherwise nothing runs.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (params.containsKey("user")
							&& params.containsKey("status")
							&& params.containsKey("room")) {
						UpdateGroupWorker task = new UpdateGroupWorker(getActivity(),
										ChatThreadFragment.this, params
												.getString("user"), params
												.getString("status"), params
												.getString("room"));
						updateGroupDataRef = new WeakReference<UpdateGroupWorker>(task);
						AsynctaskUtils.executeAsyncTaskParallel(
								task, new Void[0]);
					}
				}
			});

		}
	}

	@Override
	public void onGroupKickNotification(final String roomJId,
			final String roomName) {

		// The inherited onGroupKick runs first, then a GroupKickedWorker is started for the room
		// when an activity is attached.
		onGroupKick(roomJId, roomName);
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					GroupKickedWorker task = new GroupKickedWorker(getActivity(),
									ChatThreadFragment.this, roomJId);
					groupKickedWorker = new WeakReference<GroupKickedWorker>(task);
					AsynctaskUtils.executeAsyncTaskParallel(
							task, new Void[0]);
				}
			});

		}
	}

	@Override
	public void onProfileChange(String jid) {

		// A profile change only refreshes the adapter's rows; the list data is not reloaded.
		if (mChatThread != null)
			mChatThread.updateAdapterOnly();
	}

	@Override
	public void onProfileChangedSuccess(boolean isError, String path,
			Bitmap bitmap, String name) {
	}

	@Override
	public void onGroupUpdateDetails(String roomJID, Boolean isError) {
		if (mChatThread != null) {
			// For a room awaiting deletion, the group-info reply drives the delete: an error
			// retries the request and success checks ownership; for any other room a group-update
			// worker starts and the adapter is refreshed.
			if (mChatThread.isInDeleteState(roomJID)) {
				if (isError)
					mChatThread.retryRequestGroupInfo();
				else
					mChatThread.checkGroupOwner();
			} else {
				onGroupStateUpdate(roomJID);
				if (mChatThread != null) {

					mChatThread.updateAdapterOnly();
				}
			}
		}
	}

	public void onCreatedGroupCallBack(final Bundle bundle) {
	}

	public void resetDeleted() {
		if (mChatThread != null)
			mChatThread.closeOpenedItem();
	}

	/**
	 * The single switch for edit mode, e.g. setFlag(true) stores the flag, shows the action bar's
	 * delete state and calls edit() on the list.
	 */
	public void setFlag(boolean delete) {
		isDelete = delete;
		updateDeleteState();

		if (mChatThread != null) {
			if (isDelete)
				mChatThread.edit();
			else
				mChatThread.unedit();
		}
	}

	private void updateDeleteState() {
		super.showDeleteState(isDelete);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		registerListener();
		// The find-friend request is sent only while the preference says it is the first one,
		// using the application context if no activity is given.
		if (PreferenceManager.getInstance().isFirstFindFriend())
			FindFriends.getInstance().sendFindFriend(
					activity == null ? ContextUtils.getContext() : activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The list is detached before the view is dropped.
		if (mChatThread != null)
			mChatThread.detach();
		// The kept view holds the old activity's context, so it is dropped here.
		mView = null;
	}

	public void createListener() {

	}

	private void processIncomingMessage(MessageGlobalModel messageModel) {
		// A null model or one without a message is ignored; the rest is passed on with this
		// fragment and its activity.
		if (messageModel != null && messageModel.getMessage() != null) {

			IncomingMessageUtils.populateIncomingMessage(messageModel, this,
					getActivity(), null, false);
		}
	}

	@Override
	public void onJoinGroupNotification(final Bundle params) {
		super.onJoinGroupNotification(params);
		// While paused, a join only flags the chat data for update; otherwise a group-update
		// worker starts for the room, if one is given.
		if (isPaused) {
			RHMDataChat.getInstance().setUpdate(true);
		} else {
			if (params.containsKey("room"))
				onGroupStateUpdate(params.getString("room"));
		}
	}
	
	@Override
	public String setCurrentFragment() {
		return "Chats";
	}

	@Override
	public void onPINReceived(Bundle params) {
		
	}
	
	/**
	 * Setters here forward to the list and are ignored before the view is built.
	 */
	public void setListViewItem(List<ChatThreadData> listViewItem) {
		if (mChatThread != null) {
			mChatThread.setListViewItem(listViewItem);
		}
	}
	
	public void updateChatThreadData(ChatThreadData chatThread) {
		if (mChatThread != null)
			mChatThread.updateChatThreadData(chatThread);
	}

	@Override
	public void onCreatedGroupCallBack(ImagesModel model, Boolean success) {
		
	}

	@Override
	public void onGroupStateUpdate(final String groupJID) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// User and status are null here, so the worker gets only the group JID.
					UpdateGroupWorker task = new UpdateGroupWorker(getActivity(),
									ChatThreadFragment.this, null, null,
									groupJID);
					updateGroupDataRef = new WeakReference<UpdateGroupWorker>(task);
					AsynctaskUtils.executeAsyncTaskParallel(
							task, new Void[0]);
				}
			});

		}
	
	}

	@Override
	public void onUpdateGroupCallback(ImagesModel model, Boolean success) {
		
	}

	@Override
	public void onGCMMessageReceived(
			MessageGlobalModel messageGlobalModel) {
		// Push-delivered messages take the same path as directly received ones.
		onMessageReceived(messageGlobalModel);		
	}

	@Override
	public void onMessageUpdate(
			MessageGlobalModel messageGlobalModel) {
		
	}

	@Override
	public void onDeliveryReport(
			MessageGlobalModel messageGlobalModel) {
		
	}

	@Override
	public void onMessageReceived(MessageGlobalModel messageGlobalModel) {
		// The sidebar is reloaded first, then a notification is shown unless the message is marked
		// silent.
		if(getActivity() != null && getActivity() instanceof HomeFragmentActivity)
			((HomeFragmentActivity) getActivity()).reloadSidebarOnMessageReceived(messageGlobalModel);
		
		if (!messageGlobalModel.isSilent())
			PushNotification.onMessageReceived(messageGlobalModel);
		
		// While paused, the chat data is flagged for update, and the message is still processed
		// afterwards.
		if (isPaused) {
			RHMDataChat.getInstance().setUpdate(true);
		}
		processIncomingMessage(messageGlobalModel);
	}

	@Override
	public void onMessageChannelError(
			MessageGlobalModel messageGlobalModel) {
		
	}

}
