/*
 * Shows an existing group chat's name, picture and member list, lets the user edit them, and sends
 * the changes. Setup runs from onCreate through findViewUIId into setPreCondition, which reads the
 * group JID from the "message" extra, rebuilds the non-member contact list in the background and
 * starts GroupInfoTask workers for that JID. Group data lives in the GroupInfo singleton, which
 * this screen, its adapter and the invitation screen all read and change; public methods such as
 * updateGroupInfo and updateGroupNameImage copy it back into the views. preTitle, the
 * thumbnail-changed flag and the gap between preMemberCount and currentMemberCount decide, in
 * setFlag, whether the done button is enabled. The same checks in onRightClick decide what is
 * sent: an info submit whose callback then invites added members, or the invitation alone.
 */
package com.milenex.rhmessenger.fragmentactivity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.BitmapHelper;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.data.GroupRepository;
import com.milenex.inphochat.data.GroupUserRepository;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.emoticon.EmoticonUIData;
import com.milenex.inphochat.emoticon.EmoticonUtils;
import com.milenex.inphochat.listener.GroupDetailsChangesListener;
import com.milenex.inphochat.listener.PresenceListener;
import com.milenex.inphochat.model.ImagesModel;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.modeldata.GroupUser;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.sharingfile.AppConstant;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.adapter.GroupInfoAdapter;
import com.milenex.rhmessenger.data.ContactList;
import com.milenex.rhmessenger.data.GalleryData;
import com.milenex.rhmessenger.data.GroupInfo;
import com.milenex.rhmessenger.data.PendingIncomingMessages;
import com.milenex.rhmessenger.listener.FragmentListener;
import com.milenex.rhmessenger.listener.manager.GroupChatListenerManager;
import com.milenex.rhmessenger.model.ContactData;
import com.milenex.rhmessenger.task.ChattingTask;
import com.milenex.rhmessenger.task.GroupInfoTask;
import com.milenex.rhmessenger.task.image.ImageGroupLoader;
import com.milenex.rhmessenger.util.ChatUtils;
import com.milenex.rhmessenger.util.Constant;
import com.milenex.rhmessenger.util.DefaultDrawable;
import com.milenex.rhmessenger.util.ResponseErrorUtils;
import com.milenex.rhmessenger.widget.EmoticonView;
import com.milenex.rhmessenger.widget.RHMEditText;
import com.milenex.rhmessenger.widget.RHMImagePhoto;
import com.milenex.rhmessenger.widget.RHMTextView;
import com.milenex.rhmessenger.widget.TimerProgressDialog;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Implements the fragment, presence and group-change listener interfaces so group events can reach
 * it; registerListener makes it the current implementation in GroupChatListenerManager.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GroupInfoFragmentActivity extends RHMFragmentActivity implements FragmentListener, PresenceListener, GroupDetailsChangesListener {

	// logger
	private static final Logger logger = LoggerFactory
			.getLogger(GroupInfoFragmentActivity.class);

	/**
	 * Bundle keys for the loaded title and the text typed in the name field, written in
	 * onSaveInstanceState and read back in onRestoreInstanceState.
	 */
	public static final String GROUP_TITLE = "group_title";
	/**
	 * Affiliation values, compared case-insensitively by isOwner and getRole.
	 */
	public static final String ROLE_OWNER = "owner";
	public static final String ROLE_MODERATOR = "moderator";
	public static final String CURRENT_GROUP_NAME_INPUT = "group_title_current";

	private String selectedImagePath;
	/**
	 * Replaced in setPreCondition by the "message" extra, which can be null; loadData and the
	 * notification callbacks check for null before comparing.
	 */
	private String jid = "";
	private ListView listview;
	private GroupInfoAdapter brAdapter;
	private RHMEditText groupText;
	private TextView groupNumber;
	private RHMTextView brSearch;
	private ImageButton brAdd;
	private boolean isCreate;
	/**
	 * Name the group had when loaded; setFlag and onRightClick treat a non-empty name field that
	 * differs from it, ignoring case, as an edit.
	 */
	private String preTitle;
	private String currentTypeGroupName;
	/**
	 * Member count at the last group info load (updateGroupInfo); it is the baseline for detecting
	 * added members.
	 */
	private int preMemberCount;
	/**
	 * Member count after returning from the invitation screen and after local removals; a value
	 * above preMemberCount means members are waiting to be invited.
	 */
	private int currentMemberCount;
	private boolean isEmoticonShown; // first hide the emoticon
	private boolean isKeyboardShown; // first should show the keyboard
	private ImageButton emoButton;
	private EmoticonView emoView;
	private RHMImagePhoto mImagePhoto;
	private boolean isOwner;
	private TimerProgressDialog dialog;
	/**
	 * True until the first onGroupUpdateDetails; passed to both load workers so they can tell the
	 * first load from a reload.
	 */
	private boolean isFirstTimeLoading;
	
	/**
	 * Weak references, so remembering the last started task does not keep it reachable after it
	 * finishes.
	 */
	private WeakReference<GroupInfoTask.UpdateGroupNameWorker> updateGroupNameTaskRef;
	private WeakReference<ChattingTask.UpdateTitleWorker> updateTitleWorkerRef;
	private WeakReference<GroupInfoTask.UpdateGroupInfoWorker> updateGroupInfoTaskRef;
	private WeakReference<GroupInfoTask.SubmitGroupInfoWorker> submitGroupInfoTaskRef;
	private WeakReference<GroupInfoTask.RequestInviteNewMember> requestInviteNewMemberTaskRef;
	private WeakReference<GroupInfoTask.GroupKickUserWorker> kickGroupUserTaskRef;
	/**
	 * Kick confirmation dialog, rebuilt on every showDialogKick call.
	 */
	protected Dialog aToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LoggerUtils.getInstance()
				.writeLogDebug(logger, "onCreate : GroupInfoFragmentActivity is created");
		// Set before super.onCreate so the keyboard starts hidden, which matches isKeyboardShown
		// starting false.
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		super.onCreate(savedInstanceState);
		isFirstTimeLoading = true;
		// registerListener does not touch views, so it can run before the layout is set.
		registerListener();
		setContentView(R.layout.ui_group);
		// findViewUIId runs the rest of setup, including setPreCondition, so it must follow
		// setContentView.
		findViewUIId();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saving the typed name as well as the title lets a rotation keep an unsaved edit;
		// onResume writes it back into the field.
		outState.putString(GROUP_TITLE, preTitle);
		// save data current group name
		currentTypeGroupName = groupText.getText().toString();
		outState.putString(CURRENT_GROUP_NAME_INPUT, currentTypeGroupName);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restore runs after onCreate has already loaded the name from the repository, so these
		// saved values override it before onResume applies them.
		preTitle = savedInstanceState.getString(GROUP_TITLE);
		currentTypeGroupName = savedInstanceState
				.getString(CURRENT_GROUP_NAME_INPUT);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The action bar gets the loaded title and the field gets the current input; on a fresh
		// start both are the repository name.
		super.updateActionBar(preTitle);
		updateTitle(groupText, currentTypeGroupName);
	}

	/**
	 * Update the given text view with the title in the background
	 * 
	 * @param textview
	 * @param title
	 */
	public void updateTitle(TextView textview, String title) {
		// The title is written by a ChattingTask worker on the parallel executor, so the field
		// updates after this method returns.
		ChattingTask.UpdateTitleWorker task = new ChattingTask.UpdateTitleWorker(textview, title);
		updateTitleWorkerRef= new WeakReference<ChattingTask.UpdateTitleWorker>(task);
		AsynctaskUtils.executeAsyncTaskParallel(task);
	}

	/**
	 * Find view ID.
	 */
	@Override
	public void findViewUIId() {
		// action bar
		super.findViewUIId();
		// Every view is looked up before setPreCondition and createListener, because both use
		// these fields right away.
		groupText = (RHMEditText) findViewById(R.id.chat_message);
		groupNumber = (TextView) findViewById(R.id.group_number);
		brAdd = (ImageButton) findViewById(R.id.group_add);
		brSearch = (RHMTextView) findViewById(R.id.group_search);
		listview = (ListView) findViewById(R.id.group_contact_selected);
		mImagePhoto = (RHMImagePhoto) findViewById(R.id.group_img);
		emoButton = (ImageButton) findViewById(R.id.group_emoticon);
		emoView = (EmoticonView) findViewById(R.id.emoticon_view);
		setPreCondition();
		createListener();
	}

	/**
	 * Setup layout for activity
	 */
	public void setPreCondition() {
		// group roomJID
		try {
			// Marks this group as the current chat in PendingIncomingMessages with the Group view
			// type.
			jid = getIntent().getStringExtra("message");
			PendingIncomingMessages.getInstance().setCurrentChatJID(jid, ChatUtils.ChatViewType.Group);
			// get name title according to roomJID
			Group group = GroupRepository.getInstance().getGroupByGroupJID(jid);
			preTitle = group.getGroupName();
			currentTypeGroupName = preTitle;
		} catch (Exception e) { // nullpointer or cursor is empty
			LoggerUtils.getInstance()
					.writeLogError(logger, "Null Pointer in getting group for group info", e);
			preTitle = getString(R.string.action_title_info_group);
		}
		// init view header when enter to group info
		super.initiateActionBar(preTitle,
				R.string.action_chat_button_done, null, onRightClick);
		// picture
		mImagePhoto.initiate(RHMImagePhoto.ImageType.Edit, DefaultDrawable
				.getInstance().getGroupImage(), true);
		// No image model at start; a cropped image or a delete later sets GroupInfo's model
		// instead.
		mImagePhoto.setImageModel(null);
		mImagePhoto.setButtonText(getString(R.string.edit_profile_text),
				Gravity.CENTER);
		mImagePhoto.updateTextColor(getResources().getColor(
				android.R.color.black));

		// init emoticon view
		emoView.init(getSupportFragmentManager(), groupText, true);
		emoView.updateEmoticonFragment();
		emoView.setEmoticonType(EmoticonView.TYPE_EMOTICON);
		emoView.setVisibility(View.GONE);

		// selected number of contact
		groupText.setMaxLength(Constant.MAX_GROUP_NAME);

		// Starts with owner rights off; updateGroupInfo later passes the real flag.
		setAccess(false);

		// Order: contacts reload in the background, loadData starts both group workers, and
		// setFlag sets the initial done state from preTitle.
		populateContact();
		loadData(jid);
		setFlag();
	}

	@Override
	public void registerListener() {
		// update view
		GroupChatListenerManager.getInstance().setCurrentImplementation(this);
	}
	
	public void unregisterLIstener() {
	}

	/**
	 * Builds a label such as the member string plus " (3/N)" for three members, with N being
	 * Constant.MAX_GROUP_PARTICIPANTS.
	 */
	public void setGroupMemberNumber() {
		brSearch.setVisibility(View.VISIBLE);
		brSearch.setText(getResources().getString(R.string.chat_group_member)
				+ String.format(" (%d/%d)",
						GroupInfo.getInstance().getCount(), Constant.MAX_GROUP_PARTICIPANTS));
	}

	/**
	 * Load data (group name, picture, status)
	 * 
	 * @param roomJID
	 */
	public void loadData(String roomJID) {
		// Runs only for this screen's group, compared ignoring case; roomJID must not be null.
		// Both workers run in parallel, so their results can arrive in either order.
		if ((jid != null) && roomJID.equalsIgnoreCase(jid)) { 
			// load group name
			GroupInfoTask.UpdateGroupNameWorker task = new GroupInfoTask.UpdateGroupNameWorker(this, jid, isFirstTimeLoading);
			updateGroupNameTaskRef = new WeakReference<GroupInfoTask.UpdateGroupNameWorker>(task);
			AsynctaskUtils.executeAsyncTaskParallel(task);

			// update group information
			GroupInfoTask.UpdateGroupInfoWorker infoTask = new GroupInfoTask.UpdateGroupInfoWorker(this, jid, isFirstTimeLoading);
			updateGroupInfoTaskRef = new WeakReference<GroupInfoTask.UpdateGroupInfoWorker>(infoTask);
			AsynctaskUtils.executeAsyncTaskParallel(infoTask);
		}
	}

	/**
	 * Replaces any open dialog with a new one that can't be cancelled. It is skipped while
	 * finishing. The inner dismissProgressDialog call runs directly, which is fine because this
	 * runnable is on the UI thread.
	 */
	public void showProgressDialog() {
		runOnUiThread(new Runnable() { //update view
			@Override
			public void run() {
				if (dialog != null) {
					dismissProgressDialog();
				}
				if ((!(GroupInfoFragmentActivity.this == null)) && !isFinishing()) {
					dialog = new TimerProgressDialog(GroupInfoFragmentActivity.this);
					dialog.setMessage(getString(R.string.alert_dialog_processing));
					dialog.setCancelable(false);
					dialog.show();
				}					
			}
		});
	}

	/**
	 * A dismiss that fails, for example because the window is gone, is logged and not rethrown.
	 */
	public void dismissProgressDialog() {
		try {
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		} catch (Exception e) {
			LoggerUtils.getInstance()
					.writeLogError(logger, "Dialog is not in the getActivity()", e);
		}
	}

	@Override
	public void onBackPressed() {
		// The first back press only closes the emoticon panel or keyboard. A later press clears
		// GroupInfo and returns RESULT_OK.
		if (isEmoticonShown || isKeyboardShown) { // hide the emoticon
			setFlag(false, false);
		}
		else {
			GroupInfo.getInstance().removeAll();
			slideBack(RESULT_OK);
		}
	}

	@Override
	public void onUserGroupChangeNotification(Bundle params) {
		super.onUserGroupChangeNotification(params);
	}

	@Override
	public void onGroupKickNotification(String roomJId, String roomName) {
		// Group JIDs are compared ignoring case; roomJId must not be null.
		if ((jid != null) && roomJId.equalsIgnoreCase(jid)) { 
			// A kick from this group closes the screen with RESULT_KICK, the same code forwarded
			// from the invitation screen. Other groups only get a notification.
			slideBackWithBundle(Constant.RESULT_KICK, buildIntentKick(getIntent(), roomJId, roomName));
		}
		else {
			showGroupKickInNotification(roomJId, roomName);
		}
	}

	/**
	 * Runs on the UI thread. The GroupInfo count read here becomes preMemberCount, so members
	 * added earlier are no longer counted as pending.
	 */
	public void updateGroupInfo(final boolean isOwner) { 
		// handle all things about group info here
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setAccess(isOwner); // set view
				preMemberCount = GroupInfo.getInstance().getCount();
				setViewItem(); // set list contact
			}
		});
	}

	/**
	 * Check if it is owner when receive presence remind
	 * 
	 * @param affliation
	 * @param jid
	 * @return
	 */
	public boolean isOwner(String affliation, String jid) {
		// True only when the JID contains the active account's JID, a substring match, and the
		// affiliation is "owner" in any case.
		return checkIsYou(jid) && affliation.equalsIgnoreCase(ROLE_OWNER);
	}

	/**
	 * Return current role when receive presence remind
	 * 
	 * @param affliation
	 * @return
	 */
	public String getRole(String affliation) {
		// Every affiliation other than "owner", for example "member", maps to moderator.
		return affliation.equalsIgnoreCase(ROLE_OWNER) ? ROLE_OWNER
				: ROLE_MODERATOR;
	}

	/**
	 * Check if it is you
	 * 
	 * @param jid
	 * @return
	 */
	public boolean checkIsYou(String jid) {
		// Substring test against the active account's JID; Cache.getActiveAccount() must not
		// return null here.
		return jid.contains(
				Cache.getActiveAccount()
						.getJid());
	}

	/**
	 * Setup access of you with group current
	 * 
	 * @param isOwner
	 */
	public void setAccess(boolean isOwner) {
		// The stored flag is only used later by setViewItem's adapter; the name field, search
		// label, add button and counter are enabled and shown whatever its value.
		this.isOwner = isOwner;
		LoggerUtils.getInstance()
				.writeLogDebug(logger, "setAccess : Group info in owner state");
		groupText.setEnabled(true);
		brSearch.setEnabled(true);
		brAdd.setVisibility(View.VISIBLE); // enable add button
		groupNumber.setVisibility(View.VISIBLE);
	}

	/**
	 * Populate all the contact current (invite contact)
	 */
	public void populateContact() { 
		AsynctaskUtils.executeAsyncTaskParallel(new LoadContact());
	}
			
	/**
	 * Rebuilds ContactList with the account's users who are not members of this group. The Boolean
	 * result only says whether that worked; nothing runs after it.
	 */
	private class LoadContact extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Both singletons are cleared first so repeated loads do not add duplicates.
				GroupInfo.getInstance().removeAll();
				ContactList.getInstance().removeAll();
				List<User> listUser = UserRepository.getInstance()
						.getUsersByAccountID();
				Group group = GroupRepository.getInstance()
						.getGroupByGroupJID(jid);
				List<GroupUser> groupUsers = GroupUserRepository.getInstance()
						.getGroupUserByGroupID(group.getGroupID());		
				// Each user is checked against every group member by user ID, so the cost grows
				// with users times members.
				for (User user : listUser) {
					boolean flag = false;
					for (GroupUser groupUser : groupUsers) {
						if (user.getUserID().equals(
								groupUser.getUser().getUserID())) {
							flag = true;
							break;
						}
					}
					if (!flag) { // different then add
						ContactList.getInstance()
								.addContact(new ContactData(user.getName(), user
										.getUserJID(), "0", true, user
										.getStatus(),
										user.getImage(), "", "", 0));
					}
				}
				// copyClone runs only after the list is fully built.
				ContactList.getInstance()
						.copyClone();
				return true;
			} catch (NullPointerException e) {
				LoggerUtils.getInstance()
						.writeLogError(logger, "Null Pointer", e);
			} catch (SQLException e) {
				LoggerUtils.getInstance()
						.writeLogError(logger, "Failed in querying database", e);
			}
			return false;
		}
	}

	/**
	 * Set title of action bar when finish check
	 */
	public void setTextSubject() {
		try{
		// The loaded room name becomes both preTitle and the current input, so setFlag stops
		// treating it as an edit.
		if (GroupInfo.getInstance().getRoomName()!= null) {
			preTitle = GroupInfo.getInstance().getRoomName();
			currentTypeGroupName = preTitle;
			super.updateActionBar(preTitle);
			updateTitle(groupText, preTitle);
			if (groupText.getText().toString().length() > 0) {
				groupText.setSelection(groupText.getText().toString().length());
			}
		}
		}catch (NullPointerException e){
			LoggerUtils.getInstance()
			.writeLogError(logger, "Null pointer when reload group subject", e);
		}
	}

	/**
	 * Update name picture status group
	 */
	public void updateGroupNameImage() {
		// Refreshes the name and character counter, then loads the group picture at low quality,
		// showing the default group drawable until it arrives.
		setTextSubject();
		setTextNumber();
		if (mImagePhoto != null && mImagePhoto.getImageView() != null) {
			ImageGroupLoader.getInstance()
					.downloadImage(new WeakReference<>(this),
							mImagePhoto.getImageView(), jid,
							DefaultDrawable.getInstance()
									.getGroupImage(), BitmapHelper.ImageQuality.Low);
		}
	}

	/**
	 * Update view for contact added and textNumber
	 */
	public void setViewItem() {
		// A new adapter is built on every call from GroupInfo's contacts and the stored owner
		// flag, so the list always matches the singleton.
		brAdapter = new GroupInfoAdapter(this, R.layout.ui_group_info_item,
				isOwner, GroupInfo.getInstance()
						.getGroupContact());
		listview.setAdapter(brAdapter);
		listview.setVisibility(View.VISIBLE);
		setGroupMemberNumber();
	}

	/**
	 * Enable save button 
	 * when have data changed
	 */
	public void setFlag() {
		 // Example: preTitle "Team" and input "team" is not a change; empty input is never a
		 // change; preMemberCount 3 with currentMemberCount 4 is a change.
		 isCreate =((groupText.getText().toString().length() > 0)
				&& (!preTitle.equalsIgnoreCase(groupText.getText()
						.toString()))) || GroupInfo.getInstance()
						.isChangedThumbnail() || (preMemberCount < currentMemberCount);
		// call show list
		showList();
	}

	/**
	 * Show list disable and enable
	 */
	public void showList() {
		// With no edit, the list is still shown while the group has members. INVISIBLE keeps its
		// space in the layout.
		if (isCreate) {
			listview.setVisibility(View.VISIBLE);
		} else {
			if (GroupInfo.getInstance()
					.getCount() > 0) {
				listview.setVisibility(View.VISIBLE);
			} else {
				listview.setVisibility(View.INVISIBLE);
			}
		}
		// Enables or disables the done button from the same flag.
		super.updateActionBar(isCreate);
	}
	
	/**
	 * Overload for the input panel state: it stores both flags and applies them at once.
	 */
	public void setFlag( boolean isEmoticonShown, boolean isKeyboardShown ) {
		this.isEmoticonShown = isEmoticonShown;
		this.isKeyboardShown = isKeyboardShown;
		showOrHideEmoticon();
	}
	
	public void showOrHideEmoticon() {
		emoView.setVisibility( ( isEmoticonShown ? View.VISIBLE : View.GONE ) );
		// The keyboard call gets only a weak reference to the activity.
		emoView.showKeyboard( new WeakReference<>( this ), isKeyboardShown );
	}

	/**
	 * Create all events to init
	 */
	public void createListener() {
		emoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// Toggles the emoticon panel and always hides the keyboard.
				setFlag( !isEmoticonShown, false );
			}
		});
		// Tapping the name field or the picker's keyboard key swaps the picker for the keyboard.
		groupText.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				setFlag(false, true);
			}
		});
		emoView.setEmoticonListener(new EmoticonView.EmoticonListener() {
			public void onEmoticonKeyboardClicked() {
				setFlag(false, true);
			}
		});
		mImagePhoto.setOnPhotoClick(new RHMImagePhoto.OnPhotoClickListener() {
			@Override
			public void onPhotoDelete() {
				// Deleting the picture counts as a thumbnail change, clears the stored image, and
				// enables done through setFlag.
				GroupInfo.getInstance()
						.setChangedThumbnail(true);
				GroupInfo.getInstance()
						.setImagesModel(null);
				GroupInfo.getInstance()
						.setThumbnail("");
				setFlag();
			}

			@Override
			public void onPhotoGallery() {
				// Marks a gallery or camera pick as in progress; onActivityResult clears the mark
				// when the result arrives.
				GalleryData.getInstance()
						.setCurrentGallery(true);
			}

			@Override
			public void onPhotoCamera() {
				GalleryData.getInstance()
						.setCurrentGallery(true);
			}
		});

		// When the name is at its length limit, the text before an edit is kept; after the edit,
		// if EmoticonUtils converts that snapshot, the field is replaced with the converted text.
		groupText.addTextChangedListener(new TextWatcher() {
			private String preText;
			private boolean justChange = false;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// A deletion makes the text shorter than the snapshot, so the snapshot is dropped.
				if (preText != null
						&& s.length() < preText.length()) {
					preText = null;
				}
				// The count check passes only at the limit: with a limit of 25, a count of 25
				// passes because 25 > 24.
				if ((groupText.getEditTextCount() > groupText
						.getMaxLength() - 1)
						&& (preText == null)
						&& !justChange) {
					preText = groupText.getText()
							.toString();
				}
				justChange = false;
			}

			@Override
			public void afterTextChanged(Editable s) {
				if ((groupText.getEditTextCount() > groupText
						.getMaxLength() - 1)
						&& (preText != null)) {
					EmoticonUIData emoticon = EmoticonUtils
							.convertEmoticon(preText);
					if (emoticon != null && emoticon.getEmoticon() != null) {
						preText = null;
						justChange = true;
						// setText fires this watcher again; justChange makes that next
						// beforeTextChanged skip taking a new snapshot.
						groupText.setText(emoticon.getEmoticon());
					}
				}
				// On every edit the cursor moves to the end and the counter and done state are
				// recomputed.
				groupText.setSelection(groupText.getText()
						.length());
				setTextNumber();
				setFlag();
			}
		});
		brAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoggerUtils.getInstance()
						.writeLogDebug(logger, "createListener : group add contact is clicked no search text");
				// The invitation screen gets this group's JID under the same "message" key this
				// screen reads.
				Bundle bundle = new Bundle();
				bundle.putString("message", jid);
				// The pre-edit count is passed on. GROUP_INFO_PICK_REQUEST is matched in
				// onActivityResult.
				bundle.putInt("count", preMemberCount);
				justSlide(InvitationListFragmentActivity.class, bundle, true,
						Constant.GROUP_INFO_PICK_REQUEST);
			}
		});
	}

	/**
	 * Like showProgressDialog but with the profile processing message. Because this runs on the UI
	 * thread, dismissDialog's runOnUiThread executes at once and closes the old dialog before the
	 * field is replaced.
	 */
	public void showDialog() {
		runOnUiThread(new Runnable() { //update view
			
			@Override
			public void run() {
				if ((!(GroupInfoFragmentActivity.this == null)) && !isFinishing()) { //if iscanceling
					dismissDialog();

					dialog = new TimerProgressDialog(
							GroupInfoFragmentActivity.this);
					dialog.setMessage(getString(R.string.profile_dialog_processing));

					dialog.setCancelable(false);
					dialog.show();
				}					
			}
		});
	}

	/**
	 * Posts the dismiss to the UI thread, so any thread can call it.
	 */
	public void dismissDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (dialog != null) {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				} catch (Exception e) {
					LoggerUtils
							.getInstance()
							.writeLogError(
									logger,
									"Dialog is not in the context",
									e);
				}
			}
		});

	}

	/**
	 * Set the number of character
	 */
	@SuppressLint("SetTextI18n")
	public void setTextNumber() {
		// Shows the current length against the limit, for example "12/25".
		if (groupNumber != null && groupText != null) {
			// The "/25" must match setMaxLength(Constant.MAX_GROUP_NAME) in setPreCondition.
			groupNumber.setText(groupText.getEditTextCount() + "/25");
		}
	}

	/**
	 * Reset CurrentContacts and then clear search editext
	 */
	public void resetSearch() {
		// brSearch otherwise shows the member count label from setGroupMemberNumber.
		brSearch.setText("");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any pending gallery or camera mark is cleared first.
		try {
			// always true if you choose library or camera
			GalleryData.getInstance()
					.setCurrentGallery(false);

			// reset changedPicture, except when returning from the invitation screen
			if (requestCode != Constant.GROUP_INFO_PICK_REQUEST) {
				GroupInfo.getInstance()
						.setChangedThumbnail(false);
			}
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				case Constant.GROUP_INFO_PICK_REQUEST: // update view
					// The invitation screen changes GroupInfo directly. Example: preMemberCount 3
					// and a count of 5 here enables done, and onRightClick then invites the two
					// new members.
					currentMemberCount = GroupInfo.getInstance()
							.getCount();
					setViewItem();
					setFlag();
					break;
				// These request codes go to the photo widget with the group JID. Only a result
				// matching AppConstant.CROP_CONSTANT stores the image model and marks the
				// thumbnail changed; the other codes leave the gallery mark set.
				case 102:
				case 103:
				case 113:
				case 100:
					if (mImagePhoto != null) {
						mImagePhoto.onActivityResult(requestCode, resultCode,
								data, jid, this);
						GalleryData.getInstance()
								.setCurrentGallery(true); // if done or update in dialogProgress
						if (requestCode == AppConstant.CROP_CONSTANT) {
							GroupInfo.getInstance()
									.setChangedThumbnail(true);
							ImagesModel temp = mImagePhoto
									.getImageModel();
							GroupInfo.getInstance()
									.setImagesModel(temp);
							setFlag();
							GalleryData.getInstance()
									.setCurrentGallery(false);
						}
					}
				default:
					break;
				}
			} else { // resultCode != RESULT_OK
				// RESULT_KICK from the invitation screen is passed straight back to the caller.
				if (resultCode == Constant.RESULT_KICK
						&& requestCode == Constant.GROUP_INFO_PICK_REQUEST) {
					slideBackWithBundle(resultCode, data);
					return;
				}
			}
		} catch (NullPointerException e) {
			// Results that arrive with missing data are logged and ignored.
			LoggerUtils.getInstance()
					.writeLogError(logger, "Intent from contact list null");
		}
	}

	@Override
	public void onFragmentCallBack(Bundle params) {
	}

	@Override
	public void onJoinGroupNotification(Bundle params) {
		// Join notices are queued only for this group's room; notices for other rooms are dropped.
		if (params.containsKey("room") && (jid != null)
				&& (params.getString("room")
						.equalsIgnoreCase(jid))) {
			// show join notification
			PendingIncomingMessages.getInstance()
					.addNewPendingGroup(params);
		}
	}

	@Override
	public void onGroupUpdateDetails(String roomJID, Boolean isError) {
		// Every details update closes the progress dialog and starts both load workers again as a
		// reload.
		dismissProgressDialog();
		isFirstTimeLoading = false;
		loadData(roomJID);
	}

	@Override
	public void onCreatedGroupCallBack(ImagesModel imagesModel, Boolean isError) {
	}

	@Override
	public void onGroupStateUpdate(String groupJID) {
		// dismissDialog already posts to the UI thread; here it runs directly inside this
		// runnable.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissDialog();
			}
		});
	}

	/**
	 * On success invite the new members or go back, else alert the update error
	 */
	@Override
	public void onUpdateGroupCallback(final ImagesModel imagesModel,
			final Boolean isError) {
		runOnUiThread(new Runnable() { //update view
			@Override
			public void run() {
				// Only callbacks for this group are handled. An error shows an alert. A success
				// with added members starts the invite request and leaves the dialog open;
				// otherwise the screen closes with RESULT_OK.
				if (imagesModel != null 
				 && imagesModel.getJid().equalsIgnoreCase(jid)) {
					if (isError) { // error
						dismissDialog();
						showErrorUpdateGroupInfo();
					} else {
						if (preMemberCount < currentMemberCount) { // not finish
							GroupInfoTask.RequestInviteNewMember task = new GroupInfoTask.RequestInviteNewMember(
									GroupInfoFragmentActivity.this, jid);
							requestInviteNewMemberTaskRef = new WeakReference<GroupInfoTask.RequestInviteNewMember>(task);
							AsynctaskUtils.executeAsyncTaskParallel(task);
						} else { // finish
							dismissDialog();
							slideBack(RESULT_OK);
						}
					}
				}
			}
		});
	}

	/**
	 * Remove a contact from the list or ask to kick it from the group
	 */
	@Override
	public void onDeleteThread(Bundle params) {
		try {
			// All three keys must be present. "delete" removes the member from GroupInfo locally,
			// with no request sent here; "kick" first asks for confirmation.
			if (params.containsKey("type")
					&& params.containsKey("jid") 
					&& params.containsKey("name")) {
				String type = params.getString("type");
				if (type.equalsIgnoreCase("delete")) { // content delete contact
					LoggerUtils
							.getInstance()
							.writeLogDebug(logger,
									"onDeleteThread : button Delete Group delete contact is clicked");
					GroupInfo
							.getInstance()
							.removeItem(
									params.getString("jid"));

					// update view
					currentMemberCount--;
					// Auto-scroll is turned off while the adapter is replaced, then set back to
					// always scroll.
					listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
					setViewItem(); // set adapter group info
					setFlag();
					listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				} else if (type.equalsIgnoreCase("kick")) { // Button Delete Group in adapter setup
					LoggerUtils
							.getInstance()
							.writeLogDebug(
									logger,
									"onDeleteThread : button Delete Group kick contact is clicked");
					showDialogKick(params.getString("jid"), params.getString("name"));
				}
			}
		} catch (NullPointerException e) {
			LoggerUtils.getInstance()
					.writeLogError(logger, "Null Pointer exception", e);
		}
	}

	/**
	 * Request kicking the given contact from the group
	 * @param jid
	 */
	public void kickUser(String jid) {
		// The kick request uses GroupInfo's room JID, not this screen's jid field, which the
		// parameter hides here.
		GroupInfoTask.GroupKickUserWorker task = new GroupInfoTask.GroupKickUserWorker(
				this, GroupInfo.getInstance().getRoomJID(), jid);
		kickGroupUserTaskRef = new WeakReference<GroupInfoTask.GroupKickUserWorker>(task);
		AsynctaskUtils.executeAsyncTaskParallel(task);
	}

	/**
	 * Both counts drop by one, so the pending-invite gap is kept: 4 and 5 become 3 and 4.
	 */
	public void updateKickUser() {
		listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
		currentMemberCount--;
		preMemberCount--;
		setViewItem();
		listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		setFlag();
	}

	/**
	 * Create an alert dialog to user want this event
	 * @param jid
	 * @param name
	 */
	public void showDialogKick(final String jid, String name) {
		if(this == null || isFinishing()) {
			return;
		}
		// Yes kicks the member and closes the dialog; No only closes it.
		aToast = new Dialog(this, R.style.alert_dialog_custom);
		aToast.requestWindowFeature(Window.FEATURE_NO_TITLE);
		aToast.setContentView(R.layout.ui_toast);
		TextView atitle = (TextView) aToast.findViewById(R.id.toast_title);
		TextView content = (TextView) aToast.findViewById(R.id.toast_content);
		Button btn1 = (Button) aToast.findViewById(R.id.toast_btn1);
		Button btn2 = (Button) aToast.findViewById(R.id.toast_btn2);
		btn2.setText(getResources().getString(R.string.alert_dialog_yes));
		btn1.setText(getResources().getString(R.string.alert_dialog_no));
		atitle.setText(getResources().getString(R.string.alert_dialog_group_kick_title));
		content.setText(getResources().getString(R.string.alert_dialog_group_kick_content));
		dismissAlertDialog(aToast);
		aToast.show();
		// event button
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAlertDialog(aToast);
				kickUser(jid);
			}
		});
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAlertDialog(aToast);
			}
		});
	}
	
	/**
	 * Show the group info update error.
	 */
	public void showErrorUpdateGroupInfo() {
		// Shown by onUpdateGroupCallback when the info update reports an error.
		ResponseErrorUtils.showGlobalError(this, getString(R.string.alert_dialog_error_info_group_title),
				getString(R.string.alert_dialog_error_info_group_content));
	}

	/**
	 * Show the kick error.
	 */
	public void showErrorKickGroupInfo() {
		ResponseErrorUtils.showGlobalError(this, getString(R.string.alert_dialog_error_kick_title),
				getString(R.string.alert_dialog_error_kick_content));
	}
	
	/**
	 * Done handler. A changed picture or name sends the info first, and onUpdateGroupCallback
	 * later invites any added members. With only added members, the invitation is sent directly.
	 * With no changes, nothing is sent.
	 */
	private final View.OnClickListener onRightClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (GroupInfo.getInstance()
							.isChangedThumbnail()
							|| ((groupText.getText().toString().length() > 0)
									&& !preTitle.equalsIgnoreCase(groupText.getText()
									.toString()))) { 
						LoggerUtils.getInstance()
								.writeLogDebug(logger, "SubmitGroup : Submit group name and info changes");								
						GroupInfoTask.SubmitGroupInfoWorker task = new GroupInfoTask.SubmitGroupInfoWorker(
									GroupInfoFragmentActivity.this, GroupInfo
											.getInstance().getImagesModel(), jid,
											groupText.getText().toString(), mImagePhoto.isDelete());
						submitGroupInfoTaskRef = new WeakReference<GroupInfoTask.SubmitGroupInfoWorker>(task);
						AsynctaskUtils.executeAsyncTaskParallel(task);
					} else {
						//user just only an added
						if (preMemberCount < currentMemberCount) {// compare with preMemberCount
							GroupInfoTask.RequestInviteNewMember task = new GroupInfoTask.RequestInviteNewMember(
										GroupInfoFragmentActivity.this, jid);
							requestInviteNewMemberTaskRef = new WeakReference<GroupInfoTask.RequestInviteNewMember>(task);
							AsynctaskUtils.executeAsyncTaskParallel(task);
						}
					}
				}
			});
		}
	};
}
