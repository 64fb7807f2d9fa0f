/*
 * Lists user statuses read straight from the UserStatus singleton, which supplies the count, the
 * items, delete mode and the current status. In delete mode each row shows a check button, and
 * tapping the row flips both the button and the item's check flag. The row whose status equals the
 * current status, ignoring case, is drawn in the section-header color, and every other row uses
 * the theme's profile text color.
 */
package com.milenex.rhmessenger.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.model.NormalMessage;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.UserStatus;
import com.milenex.rhmessenger.util.ThemeUtils;

import java.lang.ref.WeakReference;

@SuppressLint("DefaultLocale")
public class StatusAdapter extends ArrayAdapter<UserStatus.StatusData> {

	private static final Logger logger = 
			LoggerFactory.getLogger(StatusAdapter.class);
	
	private LayoutInflater inflater;
	private ViewHolder holder;
	/**
	 * Highlight color and normal text color, read once at construction.
	 */
	private int cSectionHeader , cProfileText;
	
	public StatusAdapter(Context context, int resLayoutID) { 
		super(context, resLayoutID);
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cSectionHeader = context.getResources().getColor(R.color.status_section_header);
		cProfileText = ThemeUtils.getInstance().getColor(
				new WeakReference<Context>(context), R.attr.rhmProfileText);
		
	}
	
	@Override
	public int getCount() {
		// Count and items live in UserStatus, so changes made there show only after
		// notifyDataSetChanged.
		return UserStatus.getInstance().getCount();
	}

	@Override
	public UserStatus.StatusData getItem(int position) {
		return UserStatus.getInstance().getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0.
		return 0;
	}
	
	static class ViewHolder {
		TextView text;
		ImageButton check;
		LinearLayout wrapper;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ui_profile_item, parent, false);
			holder = new ViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.status);
			holder.check = (ImageButton) convertView.findViewById(R.id.check);
			holder.wrapper = (LinearLayout) convertView.findViewById(R.id.wrapper_profile_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		bindView(holder, this.getItem(position));
		
		return convertView;
	}

	private void bindView(final ViewHolder holder, final UserStatus.StatusData item) {
		
		// The item's check flag is stored as well as the button state, so a selection survives row
		// recycling. Outside delete mode the row stops being clickable and the check is hidden.
		if (UserStatus.getInstance().isDelete()) {
			holder.check.setSelected(item.isCheck());
			holder.check.setVisibility(View.VISIBLE);
			holder.wrapper.setClickable(true);
			holder.wrapper.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (holder.check.isSelected()) {
						item.setCheck(false);
						holder.check.setSelected(false);
					} else {
						item.setCheck(true);
						holder.check.setSelected(true);
					}
				}
			});
		} else {
			holder.wrapper.setClickable(false);
			holder.check.setVisibility(View.GONE);
		}
		
		showMessage(holder.text, item.getNormalMesssage());
		
		holder.text.setTextColor(item.getStatus().equalsIgnoreCase(UserStatus.getInstance().getCurrentStatus()) ? cSectionHeader : cProfileText);
		
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	/**
	 * The emoticon version is preferred over the plain message, and a row with neither is hidden.
	 * A NullPointerException is logged and leaves the view unchanged.
	 */
	public void showMessage(TextView text, NormalMessage object) {
		try { 
			if (object.getEmoticonMessage() != null) {
				text.setText(object.getEmoticonMessage(), TextView.BufferType.SPANNABLE);
				text.setVisibility(View.VISIBLE);
			} else if (object.getNormalMessage() != null) {
				text.setText(object.getNormalMessage(), TextView.BufferType.SPANNABLE);
				text.setVisibility(View.VISIBLE);
			} else {
				text.setVisibility(View.GONE);
			}
		} catch (NullPointerException e) {
			LoggerUtils.getInstance().writeLogError(logger, "Null Pointer Message", e);
		}
	}
	
}
