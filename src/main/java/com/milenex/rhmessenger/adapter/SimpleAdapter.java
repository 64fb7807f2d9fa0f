/*
 * Shows an array of strings as one title row each, reusing the inflated view through a holder.
 * Null entries hide the title.
 */
package com.milenex.rhmessenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.milenex.rhmessenger.R;

public class SimpleAdapter extends ArrayAdapter<String> {
	
	private LayoutInflater inflater;
	/**
	 * The same ui_simple_item layout is passed to the superclass and inflated for every row.
	 */
	private static int customLayout = R.layout.ui_simple_item;
	private ViewHolder holder;

	public SimpleAdapter(Context context, String[] arrays) {
		super(context, customLayout, arrays);
		inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			convertView = inflater.inflate(customLayout, parent, false);
			holder = new ViewHolder();
			holder.mTitle = (TextView) convertView.findViewById(R.id.simple_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String content = this.getItem(position);

		// If content exist
		if (content != null) {
			holder.mTitle.setText(content);
			holder.mTitle.setVisibility(View.VISIBLE);
		} else {
			holder.mTitle.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView mTitle;
	}
	
}
