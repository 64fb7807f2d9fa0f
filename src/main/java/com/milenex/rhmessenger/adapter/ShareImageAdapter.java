/*
 * Turns a list of chat threads into rows that show an avatar chosen by thread type, the name, the
 * latest message or state text, the time and an unread badge. Two lists are kept: the full list
 * given at construction and the list currently shown, which starts as the same object. The Filter
 * from getFilter always searches the full list by user name and then swaps the shown list for the
 * matches. resetFilter puts the full list back, and getCount and getItem always read whichever
 * list is shown.
 */
package com.milenex.rhmessenger.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.cache.BitmapHelper;
import com.milenex.inphochat.model.NormalMessage;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.model.ChatThreadData;
import com.milenex.rhmessenger.util.ChatThreadUtils;
import com.milenex.rhmessenger.util.DefaultDrawable;
import com.milenex.rhmessenger.util.ImageLoader;
import com.milenex.rhmessenger.widget.RHMCircleImageView;

import java.util.ArrayList;
import java.util.Locale;

public class ShareImageAdapter extends ArrayAdapter<ChatThreadData> {

	private static final Logger logger = 
			LoggerFactory.getLogger(ShareImageAdapter.class);
	
	private LayoutInflater inflater;
	/**
	 * Rows currently on screen. getCount and getItem read this list, and publishResults replaces
	 * it with each filter result.
	 */
	private ArrayList<ChatThreadData> list;
	/**
	 * Full, unfiltered thread list. Filtering always searches this list, so typing a longer query
	 * never narrows an already narrowed result, and getRealCount reports its size.
	 */
	private ArrayList<ChatThreadData> listReal;
	
	public ShareImageAdapter(Context context, int resLayoutID, ArrayList<ChatThreadData> list) {
		// The superclass gets no items. Rows come only from the lists here through the overridden
		// getCount and getItem, so items added through ArrayAdapter's own methods are not counted.
		super(context, resLayoutID);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Both fields point at the caller's list until a filter result is published, so edits the
		// caller makes to that list appear in both.
		this.list = list;
		listReal = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The row layout is fixed here. The resLayoutID passed to the constructor only reaches
			// the superclass.
			convertView = inflater.inflate(R.layout.ui_chat_thread_swipe_item, parent, false);
			holder = new ViewHolder();
			holder.image = (RHMCircleImageView) convertView.findViewById(R.id.chat_thread_user_image);
			holder.name = (TextView) convertView.findViewById(R.id.chat_thread_user);
			holder.message = (TextView) convertView.findViewById(R.id.chat_thread_message);
			holder.time = (TextView) convertView.findViewById(R.id.chat_thread_time);
			holder.jid = (TextView) convertView.findViewById(R.id.chat_thread_user_jid);
			holder.type = (TextView) convertView.findViewById(R.id.chat_thread_user_type);
			holder.notif = (TextView) convertView.findViewById(R.id.notification);
			holder.check = (ImageButton) convertView.findViewById(R.id.check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		bindView(parent.getContext(), holder, this.getItem(position));
		
		return convertView;
	}

	private void bindView(Context context, ViewHolder holder, ChatThreadData item) {
		
		// The check button is never used in this adapter, and it is hidden again on every bind
		// because rows are recycled.
		holder.check.setVisibility(View.GONE);
		
		// Thread types are compared ignoring case. "singlechat", "groupchat" and "broadcast" each
		// get their own avatar path, and any other type falls back to the single-chat default
		// image.
		if (item.getThreadType().equalsIgnoreCase("singlechat")) {
			
			ChatThreadUtils.getImageUserBitmap(BitmapHelper.ImageQuality.Low, getContext(), item, holder.image,
					DefaultDrawable.getInstance().getSingleImage());
			
		} else if(item.getThreadType().equalsIgnoreCase("groupchat")) {
			
			// Group avatars are looked up in the memory cache by jid first. If that misses and the
			// thread has a non-empty thumbnail, the image is loaded under the same jid key.
			// Otherwise the default group image is shown.
			Bitmap imageBitmap = BitmapCache.getInstance().getBitmapFromMemCache(item.getJid());
			
			if (imageBitmap != null) {
				holder.image.setImageBitmap(imageBitmap);
			} else if (item.getThumbnail() != null && item.getThumbnail().length() > 0){
				ImageLoader.getInstance().loadImage(item.getJid(), item.getThumbnail(),
						holder.image, DefaultDrawable.getInstance().getGroupImage());
			} else {
				holder.image.setImageDrawable(DefaultDrawable.getInstance().getGroupImage());
			}
			
		} else if(item.getThreadType().equalsIgnoreCase("broadcast")) {
			holder.image.setImageDrawable(DefaultDrawable.getInstance().getBroadcastImage());
		} else {
			holder.image.setImageDrawable(DefaultDrawable.getInstance().getSingleImage());
		}
		
		// Showing the latest message from the user
		if (item.getEmoticonUsername() != null) {
			// isState is passed as false, so the name row shows the emoticon or plain text of the
			// user name and never the state string.
			showMessage(holder.name, item.getEmoticonUsername(), false, item.getState());
		} else {
			holder.name.setText(item.getUsername(), TextView.BufferType.SPANNABLE);
		}

		if (item.getNormalMessage() !=  null) {

			// When item.isState() is true, the message row shows getState() instead of the last
			// message.
			showMessage(holder.message, item.getNormalMessage(), item.isState(), item.getState());

		} else {
			holder.message.setText(item.getMessage(), TextView.BufferType.SPANNABLE);
		}
	
		// If message exist
		if (item.getTimeChat() != null) {
			holder.time.setText(item.getTimeChat());
			holder.time.setVisibility(View.VISIBLE);
		} else {
			holder.time.setVisibility(View.GONE);
		}
		
		holder.type.setText(item.getThreadType());
		
		// The badge appears only for a count above zero, and its text comes from
		// getNotificationString.
		if (item.getNotification() > 0) {
			holder.notif.setText(item.getNotificationString());
			holder.notif.setVisibility(View.VISIBLE);
		} else {
			holder.notif.setVisibility(View.GONE);
		}
		holder.jid.setText(item.getJid());
		 
	}
	
	/**
	 * When isState is false, the emoticon version of the message wins over the plain one, and the
	 * view is hidden when both are null. When isState is true, only currentState is shown and
	 * object is not read. A NullPointerException, for example from a null object, is logged and
	 * leaves the view as it was.
	 */
	public void showMessage(TextView text, NormalMessage object, boolean isState, String currentState) {
		try {
			if (!isState) {
				if (object.getEmoticonMessage() != null) {
					text.setText(object.getEmoticonMessage(), TextView.BufferType.SPANNABLE);
					text.setVisibility(View.VISIBLE);
				} else if (object.getNormalMessage() != null) {
					text.setText(object.getNormalMessage(), TextView.BufferType.SPANNABLE);
					text.setVisibility(View.VISIBLE);
				} else {
					text.setVisibility(View.GONE);
				}
			} else {
				text.setText(currentState, TextView.BufferType.SPANNABLE);
				text.setVisibility(View.VISIBLE);
			}
		} catch (NullPointerException e) {
			LoggerUtils.getInstance().writeLogError(logger, "Null Pointer Message", e);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}
	
	/**
	 * getCount follows the filtered list while this follows the full one. With 10 threads and a
	 * filter matching 3, getCount returns 3 and getRealCount returns 10.
	 */
	public int getRealCount() {
		return listReal.size();
	}

	@Override
	public ChatThreadData getItem(int position) {
		return list.get(position);
	}
	
	static class ViewHolder {
		RHMCircleImageView image;
		TextView name;
		TextView message;
		TextView time;
		TextView jid;
		TextView type;
		TextView notif;
		ImageButton check;
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	/**
	 * Restores the shown list to the full list object and redraws.
	 */
	public void resetFilter() {
		list = listReal;
		notifyDataSetChanged();
	}
	
	@Override
	public Filter getFilter() {
		// android.widget.Filter runs performFiltering on a worker thread and publishResults on the
		// UI thread, so the shown list is only swapped on the UI thread.
		return new Filter() {
			@Override
			protected void publishResults(CharSequence constraint, FilterResults result) {
				list = new ArrayList<ChatThreadData>();
				// result.values is the list built by getFilteredResults, and it becomes the shown
				// list.
				list = (ArrayList<ChatThreadData>) result.values;
				notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				ArrayList<ChatThreadData> filteredResults = getFilteredResults(constraint);
				FilterResults results = new FilterResults();
				results.values = filteredResults;
				return results;
			}

			private ArrayList<ChatThreadData> getFilteredResults(CharSequence constraint) {
				ArrayList<ChatThreadData> result = new ArrayList<ChatThreadData>();
				// Compare case-insensitively, like the lower-cased user name
				final String lowerConstraint = constraint.toString().toLowerCase(Locale.getDefault());
				for (ChatThreadData thread : listReal) {
					final String cName = thread.getUsername().toLowerCase(Locale.getDefault());
					
					if (cName.contains(lowerConstraint)) {
						// Add if search match
						result.add(thread);
					}
				}
				return result;
			}
		};
	}
	
}
