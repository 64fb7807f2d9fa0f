/*
 * Runs the chat-thread screen's background work as nested AsyncTask classes and one Handler, each
 * doing database or network calls off the UI thread and then updating a list widget, fragment or
 * activity on the UI thread. UI objects are held through WeakReference and checked before use, so
 * a closed screen just gets no update. Several tasks copy the shared RHMDataChat list, edit the
 * copy and store it back with setList. MultiThreadDeleteTask walks a list of threads by index,
 * posting one Runnable per step into RHMListChat, and ends the run through detach.
 */
package com.milenex.rhmessenger.task;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.exception.InphoChatException;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.client.group.NewGroupChatManager;
import com.milenex.inphochat.data.BroadcastRepository;
import com.milenex.inphochat.data.GroupRepository;
import com.milenex.inphochat.data.GroupUserRepository;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.modeldata.Broadcast;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.modeldata.GroupUser;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.utils.BadgeUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.EmailSharingUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.ParticipantGroup;
import com.milenex.rhmessenger.data.RHMContact;
import com.milenex.rhmessenger.data.cache.util.FileCacheManager;
import com.milenex.rhmessenger.data.management.RHMDataChat;
import com.milenex.rhmessenger.fragmentactivity.ImportContactFragmentActivity;
import com.milenex.rhmessenger.fragments.ChatThreadFragment;
import com.milenex.rhmessenger.listener.ProgressAction;
import com.milenex.rhmessenger.model.ChatThreadData;
import com.milenex.rhmessenger.model.ContactData;
import com.milenex.rhmessenger.model.ParticipantData;
import com.milenex.rhmessenger.util.ChatThreadUtils;
import com.milenex.rhmessenger.widget.RHMListChat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holder for static nested tasks; being static, none of them keeps a reference to an outer
 * instance, and the class has no state besides the logger.
 */
public class ChatThreadTask {

	/**
	 * One logger shared by every nested task, passed to LoggerUtils for error and debug output.
	 */
	private static final Logger logger = LoggerFactory
			.getLogger(ChatThreadTask.class);

	/**
	 * Builds an email-sharing intent off the UI thread, since withMedia may make it attach media.
	 * A progress indicator is shown around the work when the activity implements ProgressAction.
	 * The result is then offered through a system chooser.
	 */
	public static class ShareEmail extends AsyncTask<Void, Void, Void> {

		/**
		 * Weak so a pending task does not keep a closed activity in memory.
		 */
		private final WeakReference<Activity> activityReference;
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask runs these in that order.
		 */
		private Intent emailIntent;
		private final String subject;
		private final String bodyEmail;
		private final boolean withMedia;
		private final String jid;

		public ShareEmail(Activity activity, String subject,
				String bodyEmail, boolean withMedia, String jid) {

			this.activityReference = new WeakReference<Activity>(
					activity);
			this.subject = subject;
			this.bodyEmail = bodyEmail;
			this.withMedia = withMedia;
			this.jid = jid;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Progress is shown only when the activity is still referenced, not finishing, and
			// implements ProgressAction; any other activity gets no indicator.
			if (activityReference != null && activityReference.get() != null) {
				Activity activity = activityReference.get();
				if (!activity.isFinishing()
						&& (activity instanceof ProgressAction))
					((ProgressAction) activity).showProgress(activity);
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			emailIntent = EmailSharingUtils.getInstance().creatingEmailIntent(
					subject, bodyEmail, withMedia, jid);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (activityReference != null && activityReference.get() != null) {
				Activity activity = activityReference.get();

				if (!activity.isFinishing()
						&& (activity instanceof ProgressAction))
					((ProgressAction) activity).dismissProgress();
				// The chooser title comes from the app's string resources; if the activity
				// reference has been cleared, the built intent is simply dropped.
				activity.startActivity(Intent.createChooser(emailIntent,
						activity.getString(R.string.alert_dialog_import_send_email)));
			}
		}
	}

	/**
	 * Refills the shared ParticipantGroup singleton with the stored members of one group. The
	 * execute arguments are ignored; the group JID comes from the constructor.
	 */
	public static class GetGroupParticipant extends
			AsyncTask<String, Integer, Boolean> {

		private final String roomJid;

		public GetGroupParticipant(String groupJID) {
			this.roomJid = groupJID;
		}

		/**
		 * Retrieving the group participants from the group JID
		 * 
		 */
		@Override
		protected Boolean doInBackground(String... arg0) {

			ContactData contactData = null;
			ParticipantData participant = null;

			try {
				Group group = GroupRepository.getInstance()
						.getGroupByGroupJID(roomJid);
				// An unknown JID returns false and leaves ParticipantGroup as it was.
				if (group != null) {
					// Cleared before the room is set so members of a previously loaded group do
					// not remain.
					ParticipantGroup.getInstance().removeAll();
					ParticipantGroup.getInstance().setRoom(
							group.getGroupJID(), group.getGroupName());
					List<GroupUser> groupUsers = GroupUserRepository
							.getInstance().getGroupUserByGroupID(
									group.getGroupID());

					for (GroupUser groupUser : groupUsers) {
						User user;
						try {
							user = UserRepository.getInstance()
									.getUserByUserID(
											groupUser.getUser().getUserID());
							// Only name, JID and image come from the stored user; the remaining
							// constructor arguments are fixed values.
							contactData = new ContactData(user.getName(),
									user.getUserJID(), "0", true, "",
									user.getImage(), "", "", 0);
							participant = new ParticipantData(
									contactData);
							ParticipantGroup.getInstance().addParticipant(
									participant);

						} catch (Exception e) {
							// A failing member, for example one whose user lookup gives null, is
							// logged at info level and skipped, so the remaining members are still
							// added.
							LoggerUtils.getInstance().writeLogInfo(logger,
									e.getMessage(), e);
						}
					}
					// True once the group exists, even if every member was skipped or the group
					// has no members.
					return true;
				}

			} catch (NullPointerException e) {
				// Only a NullPointerException outside the member loop is caught here, for example
				// from a null member list; it gives false.
				LoggerUtils.getInstance().writeLogError(logger,
						"Null Pointer in setting up group participants", e);
			}

			return false;
		}

	}

	/**
	 * Deletes one chat thread through ChatThreadUtils, then refreshes the badge on the UI thread.
	 */
	public static class RemoveSingleThread extends
			AsyncTask<Void, Void, Boolean> {

		private ChatThreadData chatThreadData;

		public RemoveSingleThread(ChatThreadData chatThreadData) {
			this.chatThreadData = chatThreadData;
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			boolean result = false;

			try {
				ChatThreadUtils.removeSingleThread(chatThreadData);
				result = true;

			} catch (InphoChatException e) {
				LoggerUtils.getInstance().writeLogError(logger,
						e.getMessage(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The badge is refreshed whether or not the removal succeeded.
			BadgeUtils.getBadge();
		}
	}

	/**
	 * Steps through a batch of threads to delete. As a Handler, its Runnables run on the Looper it
	 * was created on. Each public step method sets currentThreadDelete from currentIndex and posts
	 * one Runnable that calls RHMListChat; resumeDelete moves the index on, and detach ends the
	 * run.
	 */
	public static class MultiThreadDeleteTask extends Handler {
		private final WeakReference<RHMListChat> listReference;
		private final List<ChatThreadData> listMultiDelete;
		/**
		 * Cursor into listMultiDelete. With three items the indexes are 0, 1 and 2; after the
		 * third resumeDelete it becomes 3 and isFinish turns true.
		 */
		private int currentIndex = 0;
		/**
		 * Set by every step method before posting, because the Runnables read it later when the
		 * Handler runs them.
		 */
		private ChatThreadData currentThreadDelete;
		/**
		 * Unlike the other step Runnables, this one does nothing (no detach) when the list or
		 * current thread is gone.
		 */
		private Runnable mCheckThread = new Runnable() {

			@Override
			public void run() {
				if (listReference != null && listReference.get() != null
						&& currentThreadDelete != null) {
					RHMListChat rhmListReference = listReference.get();
					rhmListReference.deleteThread(currentThreadDelete);
				}
			}
		};

		/**
		 * Asks the list to run the single-thread delete, which may involve a group ownership
		 * check, for the current item.
		 */
		private Runnable mCheckGroupOwner = new Runnable() {

			@Override
			public void run() {
				if (listReference != null && listReference.get() != null
						&& currentThreadDelete != null) {
					RHMListChat rhmListReference = listReference.get();
					rhmListReference.deleteSingleThreadTask(currentThreadDelete);
				} else {
					detach();
				}
			}
		};
		
		/**
		 * Shows the retry prompt after a failed group-info request for the current item.
		 */
		private Runnable mShowRetryGroupInfo = new Runnable() {
			
			@Override
			public void run() {
				if (listReference != null && listReference.get() != null
						&& currentThreadDelete != null) {
					RHMListChat rhmListReference = listReference.get();
					rhmListReference.showRetryGetGroupInfo(currentThreadDelete);
				} else {
					detach();
				}
			}
		};
		
		/**
		 * Passes the current thread's JID to the list's group-info request.
		 */
		private Runnable mRequestGroupInfo = new Runnable() {
			
			@Override
			public void run() {
				if (listReference != null && listReference.get() != null
						&& currentThreadDelete != null) {
					RHMListChat rhmListReference = listReference.get();
					rhmListReference.requestGroupInfo(currentThreadDelete.getJid());
				} else {
					detach();
				}
			}
		};

		/**
		 * The dialog Runnables do not need a current item, so they check only the list reference.
		 */
		private Runnable mShowDialog = new Runnable() {

			@Override
			public void run() {
				if (listReference != null && listReference.get() != null) {
					RHMListChat rhmListReference = listReference.get();
					rhmListReference.showProgressDialog();
				} else {
					detach();
				}
			}
		};

		private Runnable mDismissDialog = new Runnable() {

			@Override
			public void run() {
				if (listReference != null && listReference.get() != null) {
					RHMListChat rhmListReference = listReference.get();
					rhmListReference.dismissProgressDialog();
				} else {
					detach();
				}
			}
		};

		/**
		 * The caller's list object is kept, not copied, so the clear in detach empties the
		 * caller's list as well.
		 */
		public MultiThreadDeleteTask(RHMListChat rhmListChat,
				List<ChatThreadData> listDelete) {
			this.listReference = new WeakReference<RHMListChat>(rhmListChat);
			this.listMultiDelete = listDelete;
		}

		/**
		 * True when the index has reached or passed the list size, including after detach has
		 * cleared the list.
		 */
		public boolean isFinish() {
			if (currentIndex >= listMultiDelete.size()) {
				return true;
			} else
				return false;
		}

		/**
		 * Case-insensitive JID match over the whole batch, including items already processed;
		 * after detach clears the list it always returns false.
		 */
		public boolean isRoomRunning(String roomJID) {
			if (listMultiDelete != null) {
				for (ChatThreadData aChatThread : listMultiDelete) {
					if (aChatThread.getJid().equalsIgnoreCase(roomJID))
						return true;
				}
			}
			return false;
		}

		/**
		 * Advances, then lets startDeleting decide: with two items and index 1, the index becomes
		 * 2, startDeleting sees the run finished and detaches.
		 */
		public void resumeDelete() {
			if (!isFinish()) {
				currentIndex++;
				startDeleting();
			} else {
				detach();
			}
		}

		/**
		 * Step methods share one pattern: if work remains and the list still exists, pick the item
		 * at currentIndex and post the matching Runnable, otherwise end the run with detach.
		 */
		public void checkGroupOwner() {
			if (!isFinish() && listReference != null
					&& listReference.get() != null) {
				currentThreadDelete = listMultiDelete.get(currentIndex);
				post(mCheckGroupOwner);
			} else {
				detach();
			}
		}
		
		public void showRetryRequestGroupInfo(){
			if (!isFinish() && listReference != null
					&& listReference.get() != null) {
				currentThreadDelete = listMultiDelete.get(currentIndex);
				post(mShowRetryGroupInfo);
			} else {
				detach();
			}
		}
		
		public void requestGroupInfo(){
			if (!isFinish() && listReference != null
					&& listReference.get() != null) {
				currentThreadDelete = listMultiDelete.get(currentIndex);
				post(mRequestGroupInfo);
			} else {
				detach();
			}
		}

		public void startDeleting() {
			if (!isFinish() && listReference != null
					&& listReference.get() != null) {
				currentThreadDelete = listMultiDelete.get(currentIndex);
				post(mCheckThread);
			} else {
				detach();
			}
		}

		/**
		 * Runs synchronously rather than by posting: the current item is removed from RHMDataChat,
		 * and the run moves on through resumeDelete. If the run ends there, detach refreshes the
		 * list view.
		 */
		public void removeSingleThread() {
			if (!isFinish() && listReference != null
					&& listReference.get() != null) {
				currentThreadDelete = listMultiDelete.get(currentIndex);
				RHMListChat chatListReference = listReference.get();
				RHMDataChat.getInstance().removeList(
						chatListReference.getContext(), currentThreadDelete);

				if (!isFinish()) {
					resumeDelete();
				} else {
					chatListReference.setListViewItem(RHMDataChat.getInstance()
							.getList());
					detach();
				}
			} else {
				detach();
			}
		}

		/**
		 * The progress dialog is only shown while items remain.
		 */
		public void showDialog() {
			if (!isFinish() && listReference != null
					&& listReference.get() != null) {
				post(mShowDialog);
			} else {
				detach();
			}
		}

		/**
		 * Has no detach branch; it only posts when the list still exists.
		 */
		public void dismissDialog() {
			if (listReference != null && listReference.get() != null)
				post(mDismissDialog);
		}

		/**
		 * Ends the run. The list view is redrawn from RHMDataChat, its flag is reset and any open
		 * item is closed. Clearing the batch makes isFinish true, so any later step call detaches
		 * again.
		 */
		public void detach() {

			if (listReference != null && listReference.get() != null) {
				RHMListChat rhmListReference = listReference.get();
				dismissDialog();
				rhmListReference.setListViewItem(RHMDataChat.getInstance()
						.getList());
				rhmListReference.setFlag(false);
				rhmListReference.closeOpenedItem();
				listMultiDelete.clear();
			}

			// Pending step Runnables are removed even when the list is gone; the dialog Runnables
			// are not, so the dismiss posted above still runs.
			removeCallbacks(mCheckThread);
			removeCallbacks(mCheckGroupOwner);
			removeCallbacks(mShowRetryGroupInfo);
			removeCallbacks(mRequestGroupInfo);
		}
	}

	// Load All Chat Thread with worker AsyncTask
	public static class LoadChatThreadWorker extends
			AsyncTask<Void, Integer, Boolean> {

		/**
		 * Weak so a loading task does not keep a closed list widget alive.
		 */
		private final WeakReference<RHMListChat> listReference;

		public LoadChatThreadWorker(RHMListChat rhmListChat) {
			this.listReference = new WeakReference<RHMListChat>(rhmListChat);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (listReference != null) {
				RHMListChat rhmListChat = listReference.get();
				if (rhmListChat != null) {
					rhmListChat.setListViewItem(RHMDataChat.getInstance()
							.getList());
				}
			}
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {

			boolean result = false;
			try {

				// The rebuild runs only when the list is empty or flagged for update; otherwise
				// the task still returns true and the cache is saved unchanged.
				if (RHMDataChat.getInstance().getCount() == 0
						|| RHMDataChat.getInstance().isUpdate()) {

					List<User> listSingle = UserRepository.getInstance()
							.getSingleThreadUser();
					List<Group> listGroup = GroupRepository.getInstance()
							.getGroupChatThread();
					Broadcast broadcast = BroadcastRepository.getInstance()
							.getLastBroadcastNotDeleted();
					// Every stage edits this copy and then stores it with setList and publishes,
					// in this order: refresh existing entries, add the broadcast, add single
					// chats, add groups, drop deleted chats.
					List<ChatThreadData> temp = new ArrayList<ChatThreadData>(
							RHMDataChat.getInstance().getList());

					if (temp.size() > 0) {
						ChatThreadUtils.updateInitilizationChat(temp);
					}

					if (broadcast != null) {
						ChatThreadUtils.populateBroadcast(temp, broadcast);
					}
					RHMDataChat.getInstance().setList(temp);
					publishProgress();

					if (listSingle.size() > 0) {
						ChatThreadUtils.populateAllChatByUser(temp, listSingle);
					}
					RHMDataChat.getInstance().setList(temp);
					publishProgress();

					if (listGroup.size() > 0) {
						ChatThreadUtils.populateGroup(temp, listGroup);
					}
					RHMDataChat.getInstance().setList(temp);
					publishProgress();

					if (temp.size() > 0) {
						// Running last means entries added by every earlier stage are filtered
						// too.
						ChatThreadUtils.removeDeletedChat(temp);
					}
					RHMDataChat.getInstance().setList(temp);
					publishProgress();
				}

				result = true;

			} catch (Exception e) {
				// Any exception gives false, so nothing is cached; stages already stored in
				// RHMDataChat stay there.
				LoggerUtils.getInstance().writeLogError(logger,
						"Exception ", e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				if (listReference != null && listReference.get() != null) {
					RHMListChat rhmListChat = listReference.get();
					// The thread list is written to the file cache only after a successful run
					// while the list widget still exists.
					FileCacheManager.saveCacheChatThread(
							rhmListChat.getContext(), RHMDataChat.getInstance()
									.getList());
				}
			}
		}
	}

	/**
	 * Sends a leave request for one group, passing a target owner JID that may be null. Success
	 * removes the thread and continues RHMDataChat's delete sequence. Failure shows a retry
	 * prompt, and the list view is refreshed either way.
	 */
	public static class LeaveGroupWorker extends
			AsyncTask<Void, Void, Boolean> {

		private final WeakReference<RHMListChat> rhmListReference;
		private final String groupJID;
		private final String targetOwnerJID;
		private final ChatThreadData singleThread;

		public LeaveGroupWorker(RHMListChat rhmListChat,
				String groupJID, ChatThreadData singleThread,
				 String targetOwnerJID) {
			rhmListReference = new WeakReference<RHMListChat>(rhmListChat);
			this.singleThread = singleThread;
			this.groupJID = groupJID;
			this.targetOwnerJID = targetOwnerJID;

		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean result = false;
			try {
				// Only an InphoChatException is caught; it makes the result false.
				NewGroupChatManager.getInstance().requestLeaveGroup(groupJID, targetOwnerJID);
				result = true;
			} catch (InphoChatException e) {
				LoggerUtils.getInstance().writeLogError(logger,
						"Exception in leave group", e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (rhmListReference != null && rhmListReference.get() != null) {
				RHMListChat rhmListChat = rhmListReference.get();
				if (!result) {
					// A non-null target owner selects the ownership-transfer retry prompt; null
					// selects the non-owner retry.
					if ((targetOwnerJID != null))
						rhmListChat.showRetryGrantOwnerShip(singleThread, targetOwnerJID);
					else
						rhmListChat.showRetryGetLeavedGroupNonOwner(singleThread);
					
				} else {
						RHMDataChat.getInstance().removeList(rhmListChat.getContext(),
							singleThread);
						// Lets RHMDataChat move on to the next pending deletion after this group
						// is gone.
						RHMDataChat.getInstance().resumeDelete();
				}
				rhmListChat.setListViewItem(RHMDataChat.getInstance().getList());
			}
		}

	}
	
	/**
	 * Drops a group's thread from the shared list after the user is removed from it, then redraws
	 * the chat-thread fragment. The activity reference is only null-checked.
	 */
	public static class GroupKickedWorker extends
	AsyncTask<Void, Void, Boolean> {
		

		private final WeakReference<Activity> activityRef;
		private final WeakReference<Fragment> fragmentRef;
		private final String roomJID;

		public GroupKickedWorker(Activity activity, Fragment fragment, String groupJID) {
			activityRef = new WeakReference<Activity>(activity);
			fragmentRef = new WeakReference<Fragment>(fragment);
			roomJID = groupJID;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean result = false;
			try {
				List<ChatThreadData> tempList = new ArrayList<ChatThreadData>(RHMDataChat.getInstance().getList());
				if (tempList.size() > 0){
					for (ChatThreadData aChatThreadData: tempList){
						// JIDs are compared ignoring case, and only the first match is removed.
						if (aChatThreadData.getJid().equalsIgnoreCase(roomJID)){
							tempList.remove(aChatThreadData);
							RHMDataChat.getInstance().setList(tempList);
							result = true;
							// Leaving the for-each loop right after removing from the list it
							// iterates avoids a ConcurrentModificationException on the next step.
							break;
						}
					}
				}
			} catch (Exception e) {
				LoggerUtils.getInstance().writeLogError(logger,
						"Exception in group kicked", e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// The fragment is redrawn whatever the result, but only when it is a
			// ChatThreadFragment.
			if (activityRef != null && fragmentRef != null && fragmentRef.get() != null) {
				if (fragmentRef.get() instanceof ChatThreadFragment) {
					ChatThreadFragment chatThreadFragment = (ChatThreadFragment) fragmentRef.get();
					chatThreadFragment.setListViewItem(RHMDataChat.getInstance().getList());
				}
			}
		}

	}

	/**
	 * Before leaving a group, lists its other members and checks whether any of them is an owner.
	 * Then onPostExecute either shows the group toast with those members or leaves directly with
	 * no target owner.
	 */
	public static class SingleGroupCheckOwnerWorker extends
			AsyncTask<Void, Void, Boolean> {

		private final WeakReference<RHMListChat> listReference;
		/**
		 * Starts true and turns false when any other listed member has the role "Owner" (ignoring
		 * case).
		 */
		private boolean isOwner = true;
		/**
		 * Created before the group lookup, so onPostExecute can read its size even when the group
		 * is not found.
		 */
		private ArrayList<ContactData> listInvitation;
		private final ChatThreadData singleThread;
		/**
		 * Kept for onPostExecute, which passes it to showGroupToast.
		 */
		private Group group;

		public SingleGroupCheckOwnerWorker(RHMListChat rhmListChat,
				ChatThreadData singleThread) {
			listReference = new WeakReference<RHMListChat>(rhmListChat);
			this.singleThread = singleThread;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {

			boolean result = false;
			List<GroupUser> groupUsers;
			User aListUser;
			// A null thread gives false, and onPostExecute then does nothing.
			if (singleThread == null) {
				return result;
			}

			try {
				group = GroupRepository.getInstance().getGroupByGroupJID(
						singleThread.getJid());
				listInvitation = new ArrayList<ContactData>();
				if (group != null) {
					groupUsers = GroupUserRepository.getInstance()
							.getGroupUserByGroupID(group.getGroupID());
					// Deduplicates members by JID; this check is case-sensitive, while the
					// own-account check below ignores case.
					Set<String> listedJIDs = new HashSet<String>();
					for (GroupUser aGroupUser : groupUsers) {
						if (aGroupUser.getUser() != null) {
							aListUser = UserRepository.getInstance()
									.getUserByUserID(
											aGroupUser.getUser().getUserID());
							// Skips a JID already listed and the active account's own JID, so the
							// current user never appears as a candidate.
							if (!listedJIDs.contains(aListUser.getUserJID())
									&& !aListUser.getUserJID()
											.equalsIgnoreCase(
													Cache.getActiveAccount()
															.getJid())) {
								if (aGroupUser.getRole().equalsIgnoreCase(
										"Owner"))
									isOwner = false;
								listInvitation
										.add(new ContactData(aListUser
												.getName(), aListUser
												.getUserJID(), "0", true,
												aListUser.getStatus(),
												aListUser.getImage(), "",
												XMPPClientConnection
														.getInstance()
														.getUserIDfromJID(
																aListUser
																		.getUserJID()),
												aListUser.getUserID().intValue()));
								listedJIDs.add(aListUser.getUserJID());
							}

						}
					}
					// A failed sort is only logged, and the unsorted list is still used.
					try {
						if (listInvitation != null && listInvitation.size() > 0) {
							Collections.sort(listInvitation,
									new RHMContact.ContactSorter());
						}
					} catch (Exception e) {
						logger.error(
								"Exception ", e);
					}
				}

				result = true;
			} catch (Exception e) {
				// Any other exception gives false, and onPostExecute then takes no action.
				LoggerUtils.getInstance().writeLogError(logger,
						"Exception in checkGroup", e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (listReference != null && listReference.get() != null) {
				RHMListChat rhmListChat = listReference.get();
				if (result) {
					// Example: other members B (Member) and C (Member) give isOwner true and two
					// entries, so the toast is shown. If B is Owner, isOwner becomes false and the
					// leave is requested at once. A missing group gives an empty list, which also
					// leaves at once.
					if (isOwner && (listInvitation.size() > 0)) {
						rhmListChat.showGroupToast(group, listInvitation,
								singleThread);
					} else {
						rhmListChat.requestLeaveGroup(singleThread.getJid(),
								null, singleThread);
					}
				}

			}
		}

	}

	/**
	 * Performs the same removal as RemoveSingleThread but without refreshing the badge.
	 */
	public static class ChatThreadSingleDeleteWorker extends
			AsyncTask<Void, Void, Boolean> {

		private final ChatThreadData aChatThreadData;

		public ChatThreadSingleDeleteWorker(ChatThreadData aChatThreadData) {
			this.aChatThreadData = aChatThreadData;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = false;

			try {
				ChatThreadUtils.removeSingleThread(aChatThreadData);
				result = true;

			} catch (InphoChatException e) {
				LoggerUtils.getInstance().writeLogError(logger,
						e.getMessage(), e);
			}
			return result;
		}

	}
	
	/**
	 * Starts a group-info request for one JID off the UI thread; there is no UI callback here.
	 */
	public static class RequestGroupInfoWorker extends
	AsyncTask<Void, Void, Boolean> {
		
		private final String groupJID;
		
		public RequestGroupInfoWorker(String groupThreadDeleteJID){
			groupJID = groupThreadDeleteJID;
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			NewGroupChatManager.getInstance().requestGroupInfo(groupJID, true);
			return null;
		}
	}
	
	/**
	 * Refreshes one group's entry in the shared thread list from its last message, then redraws
	 * the chat-thread fragment if the Chats screen is current.
	 */
	public static class UpdateGroupWorker extends AsyncTask<Void, Void, Boolean>{
		
		private final WeakReference<Activity> activityRef; 
		private final WeakReference<Fragment> fragmentRef;
		private final String groupStatus;
		private final String groupJID;
		
		public UpdateGroupWorker(Activity activity, Fragment fragment, 
				String name, String status, String roomJID){
			this.activityRef = new WeakReference<Activity>(activity);
			this.fragmentRef = new WeakReference<Fragment>(fragment);
			this.groupStatus = status;
			this.groupJID = roomJID;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			
			boolean result = false;
			try {
				
				LoggerUtils
				.getInstance()
				.writeLogDebug(
						logger,
						"updateGroup : update group thread ");

				// Any failure here is wrapped in InphoChatException, so the outer catch logs every
				// failure the same way and returns false.
				try {
					Group group = GroupRepository.getInstance()
							.getGroupByGroupJID(groupJID);

					List<ChatThreadData> tempList = new ArrayList<ChatThreadData>(
							RHMDataChat.getInstance().getList());
					// An unknown group leaves the list untouched, but the result is still true.
					if (group != null) {
						Message message = MessageRepository.getInstance()
								.getLastMessageGroup(group.getGroupID());
						ChatThreadUtils.addGroup(
								tempList,
								message,
								group, false);

						RHMDataChat.getInstance().setList(tempList);
					}
				} catch (Exception e) {
					throw new InphoChatException(
							"Exception in update group thread only", e);
				}


				result = true;
			} catch (InphoChatException e) {
				LoggerUtils.getInstance().writeLogError(logger,
						e.getMessage(), e);
				result = false;
			}

			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if (result){
				
				// The redraw needs both references alive and the current fragment named "Chats"
				// (ignoring case).
				if (activityRef != null 
						&& activityRef.get() != null
						&& fragmentRef != null
						&& fragmentRef.get() != null
						&& ContextUtils.getCurrentFragment().equalsIgnoreCase("Chats")){
					
					if (fragmentRef.get() instanceof ChatThreadFragment){
						ChatThreadFragment chatThreadFragment = (ChatThreadFragment)fragmentRef.get();
						chatThreadFragment.setListViewItem(RHMDataChat.getInstance().getList());
					}
					
					if (activityRef.get() instanceof ImportContactFragmentActivity){
					}
				}
			}
		}
		
	}
	
	/**
	 * Does no background work; it only runs the fragment's updateData on the UI thread once the
	 * task completes.
	 */
	public static class UpdateChatThreadOnResume extends AsyncTask<Void, Void, Boolean>{
		
		private final WeakReference<ChatThreadFragment> fragmentRef;
		
		public UpdateChatThreadOnResume(ChatThreadFragment fragment){
			this.fragmentRef = new WeakReference<ChatThreadFragment>(
					fragment);
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			return null;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			if (fragmentRef !=null && fragmentRef.get() != null){
				ChatThreadFragment chatThreadFragment = fragmentRef.get();
				chatThreadFragment.updateData();
			}
		}
		
	}

}
