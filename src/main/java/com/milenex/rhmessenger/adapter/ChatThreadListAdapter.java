/*
 * Lists chat threads. Each row holds an RHMChatThreadDataView that draws itself from the item, the
 * delete-mode flag and the shared row click listener. The adapter keeps its own copy of the
 * threads. setList replaces its contents and refreshes the view, while getList exposes that live
 * copy. Inside a SwipeListView, each reused row is handed to the list's recycle call before its
 * content is bound.
 */
package com.milenex.rhmessenger.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.listener.OnRowListClick;
import com.milenex.rhmessenger.model.ChatThreadData;
import com.milenex.rhmessenger.widget.RHMChatThreadDataView;
import com.milenex.rhmessenger.widget.SwipeListView;

import java.util.ArrayList;
import java.util.List;

public class ChatThreadListAdapter extends BaseAdapter {

	private ViewHolder holder;
	private LayoutInflater inflater;
	private List<ChatThreadData> list;
	private final OnRowListClick<ChatThreadData> onRowListClick;
	/**
	 * Delete mode is passed to every row on bind; changing it affects only rows bound afterwards.
	 */
	private boolean isDelete;

	static class ViewHolder {
		RHMChatThreadDataView mChatThreadView;
	}

	public ChatThreadListAdapter(Context ctx, List<ChatThreadData> objects,
			OnRowListClick<ChatThreadData> onClick, boolean isDelete) {
		this.list = new ArrayList<ChatThreadData>(objects);
		this.isDelete = isDelete;
		this.onRowListClick = onClick;
		this.inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Returns the adapter's own list rather than a copy, so changes made through it show only
	 * after notifyDataSetChanged.
	 */
	public List<ChatThreadData> getList() {
		return list;
	}

	/**
	 * The list is cleared before copying. Passing the list returned by getList therefore leaves
	 * the adapter empty.
	 */
	public synchronized void setList(List<ChatThreadData> newlist) {
		list.clear();
		list.addAll(newlist);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.ui_chat_thread_swipe_row, null);
			holder = new ViewHolder();
			holder.mChatThreadView = (RHMChatThreadDataView) convertView
					.findViewById(R.id.chat_thread_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The swipe list gets the reused view and its position before the content is rebound.
		if (parent instanceof SwipeListView) {
			((SwipeListView) parent).recycle(convertView, position);
		}
		bindView(parent.getContext(), holder,
				(ChatThreadData) getItem(position), position);
		return convertView;
	}

	/**
	 * The view is not refreshed here; call notifyDataSetChanged to apply the new mode to visible
	 * rows.
	 */
	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	private void bindView(Context context, ViewHolder holder,
			ChatThreadData item, int position) {
		holder.mChatThreadView.initiateContent(this.isDelete, item,
				onRowListClick);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (null != observer) {
			super.unregisterDataSetObserver(observer);
		}
	}

	/**
	 * Linear search that ignores case. It returns the index of the first thread whose JID matches,
	 * or -1 when none does. Every item must have a non-null JID.
	 */
	public int getItemByJID(String jid) {
		int listPositionId = -1;
		for (int index = 0; index < list.size(); index++) {
			ChatThreadData object = (ChatThreadData) getItem(index);
			if (object.getJid().equalsIgnoreCase(jid)) {
				listPositionId = index;
				break;
			}
		}
		return listPositionId;
	}

	/**
	 * Clears the check flag on every thread without refreshing the view.
	 */
	public void updateUnChecked() {
		for (ChatThreadData object : list) {
			object.setCheck(false);
		}
	}
}
