/*
 * Shows a contact's fields, each held in a Bundle with "type" and "text" keys. A row shows the
 * type with its first letter capitalised and the text after TextLabel's emoticon conversion. Rows
 * of type "Mobile" become clickable and pass the converted text to the ContactListener. The list
 * is kept by reference, not copied.
 */
package com.milenex.rhmessenger.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.listener.ContactListener;
import com.milenex.rhmessenger.util.TextLabel;

import java.util.List;

@SuppressLint("DefaultLocale")
public class ContactViewAdapter extends BaseAdapter {

	private ViewHolder holder;
	private LayoutInflater inflater;
	private List<Bundle> contactFields;
	private ContactListener contactListener;

	/**
	 * This must be set before a Mobile row is tapped, because the click handler calls it without a
	 * null check.
	 */
	public void setContactListener(ContactListener contactListener) {
		this.contactListener = contactListener;
	}

	static class ViewHolder {
		TextView typeLabel, text;
	}

	public ContactViewAdapter(Context context, List<Bundle> list) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.contactFields = list;
	}

	@Override
	public int getCount() {
		return contactFields.size();
	}

	@Override
	public Bundle getItem(int index) {
		return contactFields.get(index);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Returns the first field whose type is "status", ignoring case, or null if there is none.
	 * Unlike bindView, this loop needs every Bundle to have a non-null "type".
	 */
	public Bundle getItemStatus() {
		for (int index = 0; index < getCount(); index++) {
			if (getItem(index).getString("type")
					.equalsIgnoreCase("status")) {
				return getItem(index);
			}
		}
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ui_contact_viewer_item,
					parent, false);
			holder = new ViewHolder();
			holder.typeLabel = (TextView) convertView
					.findViewById(R.id.contact_type);
			holder.text = (TextView) convertView
					.findViewById(R.id.contact_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		bindView(holder, convertView, getItem(position));

		return convertView;
	}

	private void bindView(ViewHolder holder, View convertView,
			final Bundle item) {

		// A recycled row may still carry the click listener of an earlier Mobile row, so clicking
		// is cleared before each bind.
		convertView.setOnClickListener(null);
		convertView.setClickable(false);
		final String typeItem = item.getString("type");
		if (null != typeItem) {
			// Capitalises only the first letter: "mobile" becomes "Mobile", and "x" becomes "X".
			// An empty type string would fail at charAt(0).
			holder.typeLabel.setText(Character.toUpperCase(typeItem.charAt(0))
					+ ((typeItem.length() > 1) ? typeItem.substring(1) : ""));
			if (typeItem.equalsIgnoreCase("Mobile")) {
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						contactListener.onAdapterCallback(String
								.valueOf(TextLabel
										.getInstance()
										.getEmoticonOnly(
												null,
												item.getString("text"))));
					}
				});
			}
		}
		// SPANNABLE keeps the spans produced by the emoticon conversion on the TextView.
		holder.text.setText(TextLabel.getInstance().getEmoticonOnly(null,
				item.getString("text")), TextView.BufferType.SPANNABLE);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (null != observer) {
			super.unregisterDataSetObserver(observer);
		}
	}
}
