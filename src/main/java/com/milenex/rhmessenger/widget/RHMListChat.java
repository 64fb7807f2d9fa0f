/*
 * Shows a swipeable list of chat threads, or a "no result" text when the list is empty. Loading
 * and deleting are delegated to the shared RHMDataChat instance, and group leave, ownership and
 * group-info requests go to RHMGroupManagement; both receive this view. After construction,
 * callers run initiateContent to set deletability, the empty text and callbacks, which also starts
 * a load. The first list delivered creates the adapter, and later lists are swapped into it. The
 * isEdit flag is read by the adapter, the swipe setup in reload and the front-view tap handler, so
 * it must change through edit and unedit.
 */
package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.NetworkManager;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.adapter.ChatThreadListAdapter;
import com.milenex.rhmessenger.data.management.RHMDataChat;
import com.milenex.rhmessenger.data.management.RHMGroupManagement;
import com.milenex.rhmessenger.fragmentactivity.RHMFragmentActivity;
import com.milenex.rhmessenger.fragments.ChatThreadFragment;
import com.milenex.rhmessenger.listener.OnRowListClick;
import com.milenex.rhmessenger.model.ChatThreadData;
import com.milenex.rhmessenger.model.ContactData;
import com.milenex.rhmessenger.util.ListUtils;
import com.milenex.rhmessenger.util.ResponseErrorUtils;
import com.milenex.rhmessenger.util.ScreenUtils;
import com.milenex.rhmessenger.util.SettingsManager;

import java.util.ArrayList;
import java.util.List;

public class RHMListChat extends RelativeLayout {
	private final static Logger logger = LoggerFactory.getLogger(ChatThreadFragment.class);
	/* view */
	private SwipeListView chatListview;
	/**
	 * Takes the place of the list whenever it has no rows; its text comes from resIDNoResult.
	 */
	private RHMTextView chatNoResult;

	/* adapter */
	private ChatThreadListAdapter adapter;

	/* other */
	private boolean isDeletable;
	/**
	 * True while rows are in multi-select delete mode; handed to the adapter via setDelete and to
	 * rows rebuilt in updateRow.
	 */
	private boolean isEdit;
	/**
	 * Only used by setFlag and may be null.
	 */
	private OnDeleteListener onDeleteListener;

	private OnRowListClick<ChatThreadData> onRowListClick;
	/**
	 * Holds this default until initiateContent replaces it.
	 */
	private int resIDNoResult = R.string.list_no_result;

	/**
	 * Receives whatever outcome is passed to setFlag.
	 */
	public interface OnDeleteListener {
		void onDeleteFinished(boolean isSuccess);
	}

	public RHMListChat(Context context) {
		super(context, null);
		init(context);
	}

	public RHMListChat(Context context, AttributeSet underlyingSet) {
		super(context, underlyingSet);
		init(context);
	}

	/**
	 * Inflates with attachToRoot true, so the found views are children of this layout; both
	 * constructors run this, so the views exist before any other method is called.
	 */
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.ui_list_chat_thread, this, true);
		chatListview = (SwipeListView) view.findViewById(R.id.swipelistview);
		chatNoResult = (RHMTextView) view.findViewById(R.id.no_result);
	}

	/**
	 * Stores the settings and callbacks that every later bind reads, disables transcript scrolling
	 * so new data does not jump the list to its end, then starts a load.
	 */
	public void initiateContent(boolean isDeletable, int resIDNoResult, final OnDeleteListener onDeleteListener,
			final OnRowListClick<ChatThreadData> onRowListClick) {
		this.isDeletable = isDeletable;
		this.resIDNoResult = resIDNoResult;
		this.onDeleteListener = onDeleteListener;
		this.onRowListClick = onRowListClick;
		chatListview.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
		updateData();
	}

	/**
	 * Forwards the outcome to the delete listener; does nothing if none was given.
	 */
	public void setFlag(boolean flag) {
		if (onDeleteListener != null) {
			onDeleteListener.onDeleteFinished(flag);
		}
	}

	public boolean isEdit() {
		return isEdit;
	}

	/**
	 * Slides back any row whose swipe actions are showing and redraws.
	 */
	public void closeOpenedItem() {
		if (chatListview != null) {
			chatListview.closeOpenedItems();
			chatListview.invalidate();
		}
	}

	public void updateData() {
		RHMDataChat.getInstance().loadData(this);
	}

	/**
	 * Turns off selection in the adapter and queues a redraw, then restores the swipe setup; with
	 * no adapter yet only the flag and swipe setup change.
	 */
	public void unedit() {
		isEdit = false;
		if (adapter != null) {
			adapter.setDelete(isEdit);
			updateAdapterOnly();
		}
		updateEditView();
	}

	public void edit() {
		isEdit = true;
		if (adapter != null) {
			adapter.setDelete(isEdit);
			// Entering edit mode also has the adapter run updateUnChecked before the redraw.
			adapter.updateUnChecked();
			updateAdapterOnly();
		}
		updateEditView();
	}

	/**
	 * Opened rows are closed first so none stays slid open under the new swipe settings.
	 */
	private void updateEditView() {
		if (chatListview != null) {
			chatListview.closeOpenedItems();
		}
		reload();
	}

	/**
	 * Writes the swipe mode and left action into the SettingsManager singleton, then copies every
	 * swipe setting from it into the list, so the singleton keeps the last mode any list chose.
	 */
	private void reload() {
		// swipe is only enabled for deletable lists outside of edit mode
		if (!isDeletable || isEdit) {
			SettingsManager.getInstance().setSwipeMode(0);
			SettingsManager.getInstance().setSwipeActionLeft(3);
		} else {
			SettingsManager.getInstance().setSwipeMode(3);
			SettingsManager.getInstance().setSwipeActionLeft(0);
		}
		// The values are read back from SettingsManager, so the right action, offsets (stored in
		// dp, converted to pixels here), animation time and long-press all come from the shared
		// settings.
		chatListview.setSwipeMode(SettingsManager.getInstance().getSwipeMode());
		chatListview.setSwipeActionLeft(SettingsManager.getInstance().getSwipeActionLeft());
		chatListview.setSwipeActionRight(SettingsManager.getInstance().getSwipeActionRight());
		chatListview.setOffsetLeft(ScreenUtils.getInstance().convertDpToPixel(
				SettingsManager.getInstance().getSwipeOffsetLeft()));
		chatListview.setOffsetRight(ScreenUtils.getInstance().convertDpToPixel(
				SettingsManager.getInstance().getSwipeOffsetRight()));
		chatListview.setAnimationTime(SettingsManager.getInstance().getSwipeAnimationTime());
		chatListview.setSwipeOpenOnLongPress(SettingsManager.getInstance().isSwipeOpenOnLongPress());
	}

	/**
	 * The work is posted to the UI thread, so this can be called from a worker thread; the first
	 * delivery builds the adapter via bindListView, and later ones replace the adapter's list.
	 */
	public void setListViewItem(final List<ChatThreadData> list) {// update
		// chat
		// thread
		try {
			post(new Runnable() {
				@Override
				public void run() {
					// showListView runs before the swap so the empty text matches the new size.
					if (ListUtils.isAdapterExistForListView(adapter, chatListview)) {
						showListView(list.size());
						adapter.setList(list);
						adapter.notifyDataSetChanged();
					} else {
						bindListView(list);
					}
				}
			});
		} catch (Exception exceptionAtTaskCompleted) {
			LoggerUtils.getInstance().writeLogError(logger, "Exception in set listview", exceptionAtTaskCompleted);
		}
	}

	/**
	 * Builds a new adapter with the current isEdit and click callback, attaches the swipe
	 * listener, then reapplies swipe settings; it runs on the caller's thread. A null list throws
	 * at size() before anything changes and is only logged.
	 */
	public void bindListView(List<ChatThreadData> list) {
		try {
			showListView(list.size());

			adapter = new ChatThreadListAdapter(getContext(), list, onRowListClick, isEdit);
			chatListview.setSwipeListViewListener(swipeListener);
			chatListview.setAdapter(adapter);
			reload();
		} catch (Exception exceptionIn) {
			LoggerUtils.getInstance().writeLogError(logger, "Exception when bind listview", exceptionIn);
		}
	}

	/**
	 * This plain item-click handler is separate from the swipe listener's front-view tap, and this
	 * class never installs it itself.
	 */
	public void setBaseListener() {
		chatListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (adapter != null) {
					try {
						final ChatThreadData data = (ChatThreadData) adapter.getItem(position);
						if (onRowListClick != null && data != null) {
							onRowListClick.onRowClick(data);
						}
					} catch (Exception exceptionAtOnItemClick) {
						logger.error("Exception", exceptionAtOnItemClick);
					}
				}
			}
		});
	}

	/**
	 * A front-view tap opens the thread in normal mode and toggles its checkbox in edit mode; taps
	 * are ignored until an adapter exists.
	 */
	private final BaseSwipeListViewListener swipeListener = new BaseSwipeListViewListener() {
		@Override
		public void onClickFrontView(int position) {
			if (adapter != null && !isEdit) {
				onSwipeListItemClicked((ChatThreadData) adapter.getItem(position));
			} else if (adapter != null && isEdit) {
				onSwipeListItemDelete(position);
			}
		}
	};

	/**
	 * Uses INVISIBLE rather than GONE, so both views keep their layout space; a size of 0 or less
	 * shows the text from resIDNoResult.
	 */
	public void showListView(int size) {
		if (size > 0) {
			chatNoResult.setVisibility(View.INVISIBLE);
			chatListview.setVisibility(View.VISIBLE);
		} else {
			chatNoResult.setText(resIDNoResult);
			chatNoResult.setVisibility(View.VISIBLE);
			chatListview.setVisibility(View.INVISIBLE);
		}
	}

	public BaseAdapter getAdapter() {
		return adapter;
	}

	public ListView getListView() {
		return chatListview;
	}

	/**
	 * Returns null before the first bind.
	 */
	public List<ChatThreadData> getAdapterList() {
		return adapter == null ? null : adapter.getList();
	}

	/**
	 * One checked row is enough to return true; an adapter must already be bound.
	 */
	public boolean isMultipleSelected() {
		for (ChatThreadData aChatThread : adapter.getList()) {
			if (aChatThread.isCheck()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Moves the updated thread to the top: at index 0 it is replaced in place, at -1 it is treated
	 * as absent and inserted, and any other index is removed and reinserted. Example: updating d
	 * in [a,b,c,d] (index 3) gives [d',a,b,c]. The adapter's list is changed directly on the
	 * calling thread.
	 */
	public void updateDataThread(ChatThreadData aChatThreadData) {
		int index = adapter.getItemByJID(aChatThreadData.getJid());
		if (index == 0) {
			adapter.getList().set(index, aChatThreadData);
		} else if (index == -1) {
			adapter.getList().add(0, aChatThreadData);
		} else if (index > 0) {
			adapter.getList().remove(index);
			adapter.getList().add(0, aChatThreadData);
		}
		adapter.notifyDataSetChanged();
		showListView(adapter.getCount());
	}

	/**
	 * Negative indexes, an empty or unbound list and a null jid all leave the view unchanged.
	 */
	public synchronized void onProfileImageUpdate(String jid) {
		// refresh the visible row of the given jid
		if (adapter != null && jid != null && adapter.getCount() != 0 && chatListview != null) {
			int index = adapter.getItemByJID(jid);
			if (index >= 0) {
				updateListViewVisible(index);
			}
		}
	}

	/**
	 * Maps the adapter index to an on-screen child as index - (firstVisible - headerCount).
	 * Example: first visible 5 with one header and index 6 gives child 2. Rows off screen are
	 * skipped because ListView rebinds them when they scroll in.
	 */
	private synchronized void updateListViewVisible(int index) {
		int first = chatListview.getFirstVisiblePosition();
		int last = chatListview.getLastVisiblePosition();
		int firstPosition = first - chatListview.getHeaderViewsCount();
		int wantedChild = index - firstPosition;
		if (wantedChild >= 0 && wantedChild < chatListview.getChildCount() && index >= firstPosition
				&& index <= last) {
			View convertView = chatListview.getChildAt(wantedChild);
			ChatThreadData item = (ChatThreadData) adapter.getItem(index);
			updateRow(item, convertView);
		}
	}

	/**
	 * Rebinds the row's thread view in place with the current edit flag, then also queues a full
	 * adapter refresh.
	 */
	private void updateRow(ChatThreadData item, View convertView) {
		RHMChatThreadDataView mChatThreadView = (RHMChatThreadDataView) convertView
				.findViewById(R.id.chat_thread_view);
		mChatThreadView.initiateContent(isEdit, item, onRowListClick);
		updateAdapterOnly();
	}

	public void updateChatThreadData(ChatThreadData aChatThreadData) {
		RHMDataChat.getInstance().updateData(this, aChatThreadData);
	}

	/**
	 * Queues a redraw of the existing rows without replacing data; because it goes through post,
	 * it can be called from any thread. Failures are logged.
	 */
	public void updateAdapterOnly() {
		post(new Runnable() {
			@Override
			public void run() {
				try {
					if (ListUtils.isAdapterExistForListView(adapter, chatListview)) {
						adapter.notifyDataSetChanged();
					}
				} catch (Exception exceptionAtTaskCompleted) {
					LoggerUtils.getInstance().writeLogError(logger, "Exception in update adapter",
							exceptionAtTaskCompleted);
				}
			}
		});
	}

	public boolean isInDeleteState(String roomJID) {
		return RHMDataChat.getInstance().isInDeleteState(roomJID);
	}

	public void retryRequestGroupInfo() {
		RHMDataChat.getInstance().retryRequestGroupInfo();
	}

	public void checkGroupOwner() {
		RHMDataChat.getInstance().checkGroupOwner();
	}

	/* ------------------------------START : method for retry task------------------------ */
	public void showRetryGetGroupInfo(ChatThreadData item) {
		RHMGroupManagement.getInstance().requestGroupInfo(getContext(), item.getJid());
	}

	/**
	 * Collects the checked, non-null rows in list order and hands them over in one call; an empty
	 * selection still makes the call.
	 */
	public void deleteMultiThread() {
		List<ChatThreadData> list = new ArrayList<ChatThreadData>();
		for (ChatThreadData aChatThreadData : adapter.getList()) {
			if (aChatThreadData != null && aChatThreadData.isCheck())
				list.add(aChatThreadData);
		}
		RHMDataChat.getInstance().deleteData(this, list);
	}

	public void deleteSingleThread(ChatThreadData aChatThreadData) {
		RHMDataChat.getInstance().deleteData(this, aChatThreadData);
	}

	private void onSwipeListItemClicked(ChatThreadData item) {
		if (onRowListClick != null) {
			onRowListClick.onRowClick(item);
		}
	}

	/**
	 * Flips the checked state of the row at position on the UI thread, then redraws; edit-mode
	 * front-view taps arrive here.
	 */
	public void onSwipeListItemDelete(final int position) {
		post(new Runnable() {
			@Override
			public void run() {
				if (ListUtils.isAdapterExistForListView(adapter, chatListview)) {
					ChatThreadData item = (ChatThreadData) adapter.getItem(position);
					((ChatThreadData) adapter.getItem(position)).setCheck(!item.isCheck());
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	public void detach() {
		RHMDataChat.getInstance().detach();
	}

	/**
	 * Chooses the delete path by thread type. A group chat requests group info when online;
	 * offline it detaches RHMDataChat and, when hosted in an RHMFragmentActivity, shows an error
	 * dialog. Single and broadcast threads are removed directly, and other types do nothing.
	 */
	public void deleteThread(ChatThreadData item) {
		switch (item.getType()) {
		case ChatThreadData.GROUP_CHAT:
			if (NetworkManager.getInstance().isConnectingToInternet())
				RHMDataChat.getInstance().requestGroupInfo();
			else {
				RHMDataChat.getInstance().detach();
				if (getContext() != null && getContext() instanceof RHMFragmentActivity)
					ResponseErrorUtils.showGlobalError(getContext(), getContext().getString(
							R.string.alert_dialog_group_delete_online_title), getContext().getString(
							R.string.alert_dialog_group_delete_online_content));
			}
			break;
		case ChatThreadData.SINGLE_CHAT:
		case ChatThreadData.BROADCAST:
			RHMDataChat.getInstance().removeSingleThread();
			break;
		}
	}

	public void showRetryGetLeavedGroupNonOwner(ChatThreadData item) {
		// retry leaving the group without granting ownership
		RHMGroupManagement.getInstance().retryLeaveGroup(getContext(), this, item.getJid(), null, item);
	}

	public void showRetryGrantOwnerShip(ChatThreadData item, String ownerJID) {
		// retry leaving the group, granting ownership to ownerJID
		RHMGroupManagement.getInstance().retryLeaveGroup(getContext(), this, item.getJid(), ownerJID, item);
	}

	/**
	 * A null ownerJID, as passed by showRetryGetLeavedGroupNonOwner, leaves without handing over
	 * ownership.
	 */
	public void requestLeaveGroup(String groupJID, String ownerJID, ChatThreadData threadDelete) {
		RHMGroupManagement.getInstance().leaveGroup(getContext(), this, groupJID, ownerJID, threadDelete);
	}

	/**
	 * Delegates to getMemberForOwnership with this view as the target.
	 */
	public void deleteSingleThreadTask(ChatThreadData aChatThreadData) {
		RHMGroupManagement.getInstance().getMemberForOwnership(getContext(), this, aChatThreadData);
	}

	public void showGroupToast(Group group, ArrayList<ContactData> listInvitation, ChatThreadData item) {
		RHMGroupManagement.getInstance().showOwnership(getContext(), this, group, listInvitation, item);
	}

	public void requestGroupInfo(String groupJID) {
		RHMGroupManagement.getInstance().requestGroupInfo(getContext(), groupJID);
	}

	/**
	 * Both progress-dialog methods defer to RHMGroupManagement with this view's context.
	 */
	public void showProgressDialog() {
		RHMGroupManagement.getInstance().showProgressDialog(getContext());
	}

	public void dismissProgressDialog() {
		RHMGroupManagement.getInstance().dismissProgressDialog(getContext());
	}
}
