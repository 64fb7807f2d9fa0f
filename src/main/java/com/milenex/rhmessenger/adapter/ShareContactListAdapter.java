/*
 * Shows ChooseContact items as title and body rows, with a tappable check mark when multiple
 * selection is on. The tick state lives in each item, and the check image's selected state is set
 * from it on every bind, so it follows the item across recycled rows. Tapping a row's wrapper
 * flips both the item's tick and the image.
 */
package com.milenex.rhmessenger.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.ChooseContact;

import java.util.ArrayList;
import java.util.List;

public class ShareContactListAdapter extends ArrayAdapter<ChooseContact> {
	private List<ChooseContact> chooseContacts = new ArrayList<ChooseContact>();
	/**
	 * Reassigned on each getView call; bindView gets the holder as a parameter and its click
	 * listener keeps that one.
	 */
	private ViewHolder holder;
	private LayoutInflater inflater;
	private boolean isMultiple;

	public ShareContactListAdapter(Context context,
			List<ChooseContact> chooseContacts, boolean isMultiple) {
		// The base class gets the same list and a different layout id, but getCount, getItem and
		// getView are overridden, so rows come from chooseContacts and ui_contact_share_view_item.
		super(context, R.layout.ui_add_contact_item, chooseContacts);
		this.chooseContacts = chooseContacts;
		this.isMultiple = isMultiple;
		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public ChooseContact getItem(int position) {
		return chooseContacts.get(position);
	}

	@Override
	public int getCount() {
		return chooseContacts.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ui_contact_share_view_item,
					parent, false);
			holder = new ViewHolder();
			holder.typeLabel = (TextView) convertView
					.findViewById(R.id.contact_type);
			holder.text = (TextView) convertView
					.findViewById(R.id.contact_text);
			holder.check = (ImageView) convertView.findViewById(R.id.check);
			holder.wrapper = (RelativeLayout)convertView.findViewById(R.id.wrapper_select_contact);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		bindView(holder, chooseContacts.get(position));
		return convertView;
	}

	/**
	 * Toggles the tick the same way the row's click listener does; check should be the image of
	 * that item's row.
	 */
	public void update(ChooseContact item, ImageView check) {
		if (item.getTick()) {
			item.setTick(false);
			check.setSelected(false);
		} else {
			item.setTick(true);
			check.setSelected(true);
		}
	}

	public void bindView(final ViewHolder holder, final ChooseContact item) {

		if (isMultiple) {
			holder.check.setVisibility(View.VISIBLE);
			holder.check.setSelected(item.getTick());
			// A new listener is set on each bind so a recycled wrapper acts on the item now shown,
			// not the one it held before.
			holder.wrapper.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (item.getTick()) {
						item.setTick(false);
						holder.check.setSelected(false);
					} else {
						item.setTick(true);
						holder.check.setSelected(true);
					}
				}
			});

		} else {
			holder.check.setVisibility(View.GONE);
		}
		
		// A null title or body clears the text the view already holds.
		if (item.getTitle() != null) {
			holder.typeLabel.setText(item.getTitle());
		} else {
			holder.typeLabel.setText("");
		}
		
		if (item.getBody() != null) {
			holder.text.setText(item.getBody());
		} else {
			holder.text.setText("");
		}
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	static class ViewHolder {
		TextView typeLabel;
		TextView text;
		RelativeLayout wrapper;
		ImageView check;

	}
}
