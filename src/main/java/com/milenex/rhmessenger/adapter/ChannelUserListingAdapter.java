/*
 * Lists channel users by name, each row with a delete button that reports the user to the
 * FragmentListener. deleteRow tags a user with the del action and moves it from the shown list
 * into deleteList. getAddList picks the shown users tagged with the add action. Between them, the
 * two lists give the users marked for removal and for addition.
 */
package com.milenex.rhmessenger.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.channel.jsonobject.UserManagement;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.listener.FragmentListener;
import com.milenex.rhmessenger.model.ChannelUserData;
import com.milenex.rhmessenger.widget.RHMTextView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DefaultLocale")
public class ChannelUserListingAdapter extends ArrayAdapter<ChannelUserData> {

	private final static Logger logger = LoggerFactory
			.getLogger(ChannelUserListingAdapter.class);

	private final int layoutID;
	private LayoutInflater inflater;
	private FragmentListener fragmentListener;
	/**
	 * deleteList is never cleared or replaced, so it keeps growing across setList calls.
	 */
	private List<ChannelUserData> list, deleteList = new ArrayList<ChannelUserData>();

	private ViewHolder holder;

	public ChannelUserListingAdapter(Context context, int textViewResourceId,
			List<ChannelUserData> list) {

		super(context, textViewResourceId);

		layoutID = textViewResourceId;

		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		setList(list);
	}

	public void setFragmentListener(FragmentListener fragmnetListener) {
		this.fragmentListener = fragmnetListener;
	}

	/**
	 * Copies the input. It does not notify observers and leaves deleteList as it is.
	 */
	public synchronized void setList(List<ChannelUserData> list) {
		this.list = new ArrayList<ChannelUserData>(list);
	}

	public List<ChannelUserData> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ChannelUserData getItem(int index) {
		return list.get(index);
	}

	/**
	 * The item is removed from list by equals. If it isn't in list, it is still tagged and added
	 * to deleteList, and deleting the same item twice adds it twice.
	 */
	public void deleteRow(ChannelUserData item) {
		item.setAction(UserManagement.actionType.del);
		deleteList.add(item);
		list.remove(item);
		notifyDataSetChanged();
	}

	/**
	 * Matches by jid, ignoring case, and skips null rows. Returns -1 when none match.
	 */
	public int getItemPosition(ChannelUserData channelUserData) {
		for (int i = 0; i < list.size(); i++) {
			ChannelUserData temp = list.get(i);
			if ((temp != null)
					&& temp.getJid().equalsIgnoreCase(channelUserData.getJid())) {
				return i;
			}
		}
		return -1;
	}

	public List<ChannelUserData> getDeleteList() {
		return deleteList;
	}
	
	public List<ChannelUserData> getAddList() {
		List<ChannelUserData> addList = new ArrayList<>();
		for (ChannelUserData aUser : list) {
			if (aUser != null && aUser.getAction()!= null && aUser.getAction().equals(UserManagement.actionType.add)) {
				addList.add(aUser);
			}
		}
		return addList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// Inflating with the parent and false keeps the parent's layout params without
			// attaching the row.
			convertView = inflater.inflate(layoutID, parent, false);

			holder = new ViewHolder();

			holder.name = (RHMTextView) convertView
					.findViewById(R.id.user_name);

			holder.delete = (ImageButton) convertView
					.findViewById(R.id.btn_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		bindView(holder, getItem(position), position);

		return convertView;
	}

	private void bindView(ViewHolder holder, final ChannelUserData item,
			final int position) {
		holder.name.setText(item.getName());

		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// role is sent as its ordinal. Any exception while building the bundle, such as
				// from a null role, is logged and the click does nothing more.
				try {
					if (fragmentListener != null) {
						Bundle bundle = new Bundle();
						bundle.putInt("position", position);
						bundle.putString("jid", item.getJid());
						bundle.putString("name", item.getName());
						bundle.putInt("role", item.getRole().ordinal());
						fragmentListener.onDeleteThread(bundle);
					}
				} catch (Exception e) {
					logger.error("Exception ", e);
				}
			}
		});
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Ignores null so it never reaches the base unregister, which rejects null.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	static class ViewHolder {
		RHMTextView name;
		ImageButton delete;
	}
}
