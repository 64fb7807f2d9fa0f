/*
 * Shows chat setting entries as themed rows, each with an icon and a label, from a private copy of
 * the list given to the constructor. getView reuses rows through a ViewHolder stored in the view's
 * tag, then bindView styles each row from its item; an item whose text is "Blank" becomes a
 * disabled, empty placeholder. updateNotification and updateBlock change the first matching item
 * of that copy in place. They do not call notifyDataSetChanged, so the caller must refresh the
 * view after using them.
 */
package com.milenex.rhmessenger.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.model.ChatSettingData;
import com.milenex.rhmessenger.util.ThemeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ChatSettingListAdapter extends
		ArrayAdapter<ChatSettingData> {


	/**
	 * Scratch reference, reassigned on every getView call; it holds meaning only during that call.
	 */
	private ViewHolder holder;
	private LayoutInflater inflater;
	private List<ChatSettingData> list;

	private static class ViewHolder {
		LinearLayout wrapper;
		ImageView image;
		TextView text;
	}

	public ChatSettingListAdapter(Context context, int textViewResourceId,
			List<ChatSettingData> objects) {
		super(context, textViewResourceId, objects);
		// getCount and getItem read this copy. ArrayAdapter's own add, remove and clear act on the
		// list passed to super, so they do not change what this adapter shows.
		this.list = new ArrayList<ChatSettingData>(objects);
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ui_chat_setting_item,
					parent, false);
			holder = new ViewHolder();
			holder.wrapper = (LinearLayout) convertView
					.findViewById(R.id.wrapper_chat_setting);
			holder.image = (ImageView) convertView
					.findViewById(R.id.chat_setting_img);
			holder.text = (TextView) convertView
					.findViewById(R.id.chat_setting_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The parent's context is used because bindView resolves theme attributes through it.
		bindView(parent.getContext(), holder, getItem(position));
		return convertView;
	}

	private void bindView(Context context, ViewHolder holder,
			ChatSettingData item) {
		// The match ignores case, so "blank" also counts as a placeholder; getChatText must not
		// return null here.
		if (item.getChatText().equalsIgnoreCase("Blank")) {
			// Setting the wrapper disabled puts the selector background into its disabled state;
			// the enabled branch must set it back because rows are recycled.
			holder.wrapper.setEnabled(false);
			holder.wrapper.setBackgroundDrawable(ThemeUtils
					.getInstance()
					.getDrawable(new WeakReference<Context>(context),
							R.attr.rhmChattingFeatureBlankBackground));
			// INVISIBLE rather than GONE keeps the placeholder the same size as a normal row.
			holder.image.setVisibility(View.INVISIBLE);
			holder.text.setVisibility(View.INVISIBLE);
		} else {
			holder.wrapper.setEnabled(true);
			holder.wrapper.setBackgroundDrawable(ThemeUtils
					.getInstance()
					.getDrawable(new WeakReference<Context>(context),
							R.attr.rhmChattingFeatureSelector));
			holder.image.setImageDrawable(item.getDrawable());
			holder.image.setVisibility(View.VISIBLE);
			holder.text.setText(item.getChatText());
			holder.text.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ChatSettingData getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers cannot tell rows apart by id.
		return 0;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// A null observer is ignored here instead of being passed to the superclass.
		if (null != observer) {
			super.unregisterDataSetObserver(observer);
		}
	}

	/**
	 * Swaps the icon of the notification item: when isNotificationOFF is true it gets the
	 * NotificationON theme drawable, and when false the NotificationOFF one. The item is found by
	 * comparing its text, case-insensitively, with the chat_user_notification string.
	 */
	public void updateNotification(Context context,
			boolean isNotificationOFF) {
		for (ChatSettingData object : list) {
			if (null != object) {
				if (object.getChatText().equalsIgnoreCase(
						context.getResources().getString(
								R.string.chat_user_notification))) {
					if (isNotificationOFF) {
						object.setDrawable(ThemeUtils
								.getInstance()
								.getDrawable(
										new WeakReference<Context>(
												context),
										R.attr.rhmChattingInfoNotificationON));
					} else {
						object.setDrawable(ThemeUtils
								.getInstance()
								.getDrawable(
										new WeakReference<Context>(
												context),
										R.attr.rhmChattingInfoNotificationOFF));
					}
					// Only the first matching item is changed.
					break;
				}
			}
		}
	}

	/**
	 * The item is found by either the block or the unblock label, so the toggle works from either
	 * state. For example, isBlock true turns a "block" item into the unblock label, and calling it
	 * again with true leaves that label unchanged.
	 */
	public void updateBlock(Context context, boolean isBlock) {
		for (ChatSettingData object : list) {
			if (null != object) {
				if (object.getChatText().equalsIgnoreCase(
						context.getResources().getString(
								R.string.chat_user_block))
						|| object.getChatText().equalsIgnoreCase(
								context.getResources().getString(
										R.string.chat_user_unblock))) {
					if (isBlock) {
						object.setChatText(context.getResources()
								.getString(R.string.chat_user_unblock));
					} else {
						object.setChatText(context.getResources()
								.getString(R.string.chat_user_block));
					}
					break;
				}
			}
		}
	}
}
