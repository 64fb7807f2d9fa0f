/*
 * Keeps one shared list of chat threads and handles what happens to it: opening a thread, removing
 * one, reloading the list in the background, pushing changes to the list widget, and deleting one
 * or more threads. One instance holds the inherited list and the current multi-delete task. The
 * public forwarding methods such as resumeDelete and checkGroupOwner only pass calls to that task,
 * so they do nothing until deleteData has created one. Work that touches views is posted to the
 * owning Activity's UI thread or to the widget's queue, and loading and removal run as parallel
 * async tasks.
 */
package com.milenex.rhmessenger.data.management;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.exception.InphoChatException;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.ChatCache;
import com.milenex.rhmessenger.data.ChatStatus;
import com.milenex.rhmessenger.data.management.listener.RHMListTaskInterface;
import com.milenex.rhmessenger.fragmentactivity.BroadcastThreadFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.ChattingFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.RHMFragmentActivity;
import com.milenex.rhmessenger.model.ChatThreadData;
import com.milenex.rhmessenger.task.ChatThreadTask;
import com.milenex.rhmessenger.util.ChatThreadUtils;
import com.milenex.rhmessenger.util.Constant;
import com.milenex.rhmessenger.util.ListUtils;
import com.milenex.rhmessenger.widget.ErrorMessage;
import com.milenex.rhmessenger.widget.RHMListChat;
import com.milenex.rhmessenger.widget.RHMToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RHMDataChat extends RHMList<ChatThreadData> implements
		RHMListTaskInterface<RHMListChat, ChatThreadData> {
	private static final Logger logger = LoggerFactory
			.getLogger(RHMDataChat.class);
	/**
	 * Created on the first getInstance call, so every caller shares this object and the list it
	 * holds.
	 */
	private static RHMDataChat instance;

	public static RHMDataChat getInstance() {
		if (instance == null)
			instance = new RHMDataChat();
		return instance;
	}

	private RHMDataChat() {
	}

	/**
	 * A fresh copy of the threads chosen for the latest delete; each deleteData call replaces it.
	 */
	private List<ChatThreadData> listMultiDelete;

	/**
	 * The delete task that the forwarding methods act on. It stays set after the task ends, which
	 * is why isInDeleteState also checks isFinish.
	 */
	private ChatThreadTask.MultiThreadDeleteTask taskMultiDelete;

	@Override
	public void openDetail(Context context, ChatThreadData object) {
		// The base openDetail does nothing. The guards reject a context that cannot host justSlide
		// and any thread that lacks a jid, name or type.
		super.openDetail(context, object);
		if (context == null || !(context instanceof RHMFragmentActivity)
				|| object == null || object.getJid() == null
				|| object.getUsername() == null || object.getThreadType() == null)
			return;
		try {
			// The bundle carries jid, type and name to the chat screen. The type is matched
			// ignoring case, so "GroupChat" takes the group branch.
			Bundle bundle = new Bundle();
			bundle.putString("jid", object.getJid());
			bundle.putString("type", object.getThreadType());
			bundle.putString("name", object.getUsername());
			if (object.getThreadType().equalsIgnoreCase(
					"singlechat")) {
				// ChatStatus is set before the slide, so it already reports single chat when the
				// chat screen starts.
				ChatStatus.getInstance().setSingleChat();

				((RHMFragmentActivity) context).justSlide(
						ChattingFragmentActivity.class, bundle, true, Constant.CHATS_REQUEST);
			} else if (object.getThreadType().equalsIgnoreCase(
					"groupchat")) {
				ChatStatus.getInstance().setGroupChat();

				((RHMFragmentActivity) context).justSlide(
						ChattingFragmentActivity.class, bundle, true, Constant.CHATS_REQUEST);
			} else if (object.getThreadType().equalsIgnoreCase(
					"broadcast")) {
				// Broadcast threads reuse single-chat status and open the broadcast screen with an
				// empty string instead of the bundle. A type that matches no branch opens nothing.
				ChatStatus.getInstance().setSingleChat();

				((RHMFragmentActivity) context)
						.justSlide(BroadcastThreadFragmentActivity.class, "",
								true, Constant.CHATS_REQUEST);
			}
		} catch (Exception e) {
			// Failures from the cast or the navigation are logged and swallowed, so the caller
			// sees no error.
			logger.error("Exception in open detail", e);
		}
	}

	@Override
	public void removeList(Context context, String jid) {
		// The lookup ignores case. If no thread matches, nothing is removed.
		ChatThreadData chatThreadData = getListShowJID(jid);
		if (chatThreadData != null)
			try {
				// The stored thread is removed first. If that throws, the cache and the in-memory
				// list stay unchanged and only the error is logged.
				ChatThreadUtils.removeSingleThread(chatThreadData);
				ChatCache.getInstance().deleteChat(jid);
				list.remove(chatThreadData);
			} catch (InphoChatException e) {
				LoggerUtils.getInstance().writeLogError(logger, e.getMessage(),
						e);
			}
	}

	@Override
	public void removeList(Context context, final ChatThreadData object) {
		// The cache entry goes first. Next, the first list entry whose jid matches ignoring case
		// is dropped, and then persistent removal runs as a background task.
		ChatCache.getInstance().deleteChat(object.getJid());

		for (Iterator<ChatThreadData> iterator = list.iterator(); iterator
				.hasNext();) {
			ChatThreadData temp = iterator.next();
			if (temp == null || object == null)
				continue;
			if (temp.getJid().equalsIgnoreCase(object.getJid())) {
				iterator.remove();
				// The loop stops after one match, so any later entries with the same jid stay in
				// the list.
				break;
			}
		}

		// Without an Activity the list and cache are already updated, but the RemoveSingleThread
		// task never starts.
		if (context == null || !(context instanceof Activity))
			return;

		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ChatThreadTask.RemoveSingleThread task = new ChatThreadTask.RemoveSingleThread(object);
				AsynctaskUtils.executeAsyncTaskParallel(
						task, new Void[] {});
			}
		});
	}

	@Override
	public void loadData(final RHMListChat object) {
		if (object != null) {
			Runnable loadChat = new Runnable() {

				@Override
				public void run() {
					// This runs on the widget's message queue. The widget shows the current
					// in-memory list first, then a reload worker starts for it.
					object.setListViewItem(getList());
					loadChat(object);
				}
			};
			object.post(loadChat);
		}
	}

	@Override
	public void loadDataCache(Context context) {
		if (context == null || !(context instanceof Activity))
			return;

		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Passing null starts the reload worker with no widget attached.
				loadChat(null);
			}
		});
	}

	/**
	 * A weak reference, so it does not keep a finished worker alive. loadChat checks it so that
	 * only one reload runs at a time.
	 */
	private WeakReference<ChatThreadTask.LoadChatThreadWorker> loadChatReference;

	private void loadChat(RHMListChat object) {
		// While the previous worker is pending or running, a new request is dropped rather than
		// queued, even if it targets a different widget.
		if (!AsynctaskUtils.isAsyncTaskPendingOrRunning(loadChatReference)) {
			ChatThreadTask.LoadChatThreadWorker task = new ChatThreadTask.LoadChatThreadWorker(object);
			loadChatReference = new WeakReference<ChatThreadTask.LoadChatThreadWorker>(task);
			AsynctaskUtils.executeAsyncTaskParallel(task,
					new Void[] {});
		}
	}

	@Override
	public void updateData(final RHMListChat object, final ChatThreadData value) {
		if (object == null || value == null)
			return;
		try {
			final Runnable updateData = new Runnable() {

				@Override
				public void run() {
					// If the list view already has an adapter, only the changed thread is updated.
					// Otherwise the whole shared list is bound again.
					if (ListUtils.isAdapterExistForListView(object.getAdapter(),
							object.getListView())) {
						object.updateDataThread(value);
					} else {
						object.bindListView(RHMDataChat.getInstance().getList());
					}
				}
			};
			// Nothing runs when the widget's context is not an Activity.
			runOnUIThread(object.getContext(), updateData);
		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger,
					"Exception in updating data", e);
		}
	}

	@Override
	public void deleteData(RHMListChat object, ChatThreadData value) {
		// Both overloads build a new list and task, show the task's dialog, and then start
		// deleting. A second call replaces the task that the forwarding methods use.
		listMultiDelete = new ArrayList<ChatThreadData>();
		listMultiDelete.add(value);
		taskMultiDelete = new ChatThreadTask.MultiThreadDeleteTask(object, listMultiDelete);
		taskMultiDelete.showDialog();
		taskMultiDelete.startDeleting();
	}

	@Override
	public void deleteData(RHMListChat object, List<ChatThreadData> values) {
		listMultiDelete = new ArrayList<ChatThreadData>();
		// The caller's items are copied into a new list, so later changes to the caller's list do
		// not reach the task.
		listMultiDelete.addAll(values);
		taskMultiDelete = new ChatThreadTask.MultiThreadDeleteTask(object, listMultiDelete);
		taskMultiDelete.showDialog();
		taskMultiDelete.startDeleting();
	}

	public void resumeDelete() {
		if (taskMultiDelete != null)
			taskMultiDelete.resumeDelete();
	}

	public void detach() {
		if (taskMultiDelete != null)
			taskMultiDelete.detach();
	}

	public void startDeleting() {
		if (taskMultiDelete != null)
			taskMultiDelete.startDeleting();
	}

	/**
	 * True only while the current task reports this room as running and not finished. It is false
	 * before any delete has started.
	 */
	public boolean isInDeleteState(String roomJID) {
		return taskMultiDelete != null && taskMultiDelete.isRoomRunning(roomJID)
				&& !taskMultiDelete.isFinish();
	}

	public void retryRequestGroupInfo() {
		if (taskMultiDelete != null)
			taskMultiDelete.showRetryRequestGroupInfo();
	}

	public void checkGroupOwner() {
		if (taskMultiDelete != null)
			taskMultiDelete.checkGroupOwner();
	}

	public void requestGroupInfo() {
		if (taskMultiDelete != null)
			taskMultiDelete.requestGroupInfo();
	}

	public void removeSingleThread() {
		if (taskMultiDelete != null)
			taskMultiDelete.removeSingleThread();
	}

	@Override
	public void runOnUIThread(Context context, Runnable runnable) {
		if (context == null || !(context instanceof Activity))
			return;
		((Activity) context).runOnUiThread(runnable);
	}

	public ChatThreadData getListShowJID(String jid) {
		ChatThreadData object = null;
		// A linear scan that returns the first jid match, ignoring case, or null if none matches.
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).getJid().equalsIgnoreCase(jid)) {
				object = list.get(i);
				break;
			}
		return object;
	}

	public void removeAllThreadConversation() {
		// Swaps in a new empty list. Lists handed out earlier by getList keep their old contents.
		newList();
	}

	public static enum DeleteType {
		Single, Multiple
	};

	/**
	 * Builds a confirmation dialog on the UI thread. The delete button asks the widget to delete
	 * its selected threads (Multiple) or deletes the one given thread (Single). The cancel button
	 * gets no listener here.
	 */
	public void showDialog(final Context context, final DeleteType deleteType,
			final ChatThreadData object, final RHMListChat listChat) {
		Runnable showDialog = new Runnable() {

			@Override
			public void run() {
				ErrorMessage errorMessage = new ErrorMessage(context,
						context.getString(R.string.alert_dialog_delete_title),
						context.getString(R.string.alert_dialog_delete_content),
						false, RHMToast.ToastButtonType.Double,
						context.getString(R.string.alert_dialog_cancel),
						context.getString(R.string.action_chat_button_delete),
						null, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								switch (deleteType) {
								case Multiple:
									listChat.deleteMultiThread();
									break;
								case Single:
									deleteData(listChat, object);
									break;

								default:
									break;
								}
							}
						});
				errorMessage.show();
			}
		};
		runOnUIThread(context, showDialog);
	}
}
