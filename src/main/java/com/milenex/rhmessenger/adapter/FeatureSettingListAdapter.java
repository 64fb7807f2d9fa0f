/*
 * Shows chat feature entries as icon-and-label rows from a private copy of the given list, with no
 * methods to change that copy. bindView treats an item whose text is "Blank" as an empty
 * placeholder with the blank theme background. Other items get the selector background, their icon
 * and their text. The label colour comes from a theme attribute read once in the constructor.
 */
package com.milenex.rhmessenger.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.model.ChatSettingData;
import com.milenex.rhmessenger.util.ThemeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FeatureSettingListAdapter extends BaseAdapter {
	private ViewHolder holder;
	private LayoutInflater inflater;
	private List<ChatSettingData> list;
	/**
	 * Resolved once from the constructor's context; a later theme change is picked up only by a
	 * new adapter.
	 */
	private int cFeature;

	private static class ViewHolder {
		LinearLayout wrapper;
		ImageView image;
		TextView text;
	}

	public FeatureSettingListAdapter(Context context,
			List<ChatSettingData> objects) {
		this.list = new ArrayList<ChatSettingData>(objects);
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		cFeature = ThemeUtils.getInstance().getColor(
				new WeakReference<Context>(context),
				R.attr.rhmChattingFeatureFontColor);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ui_feature_item, parent,
					false);
			holder = new ViewHolder();
			holder.wrapper = (LinearLayout) convertView
					.findViewById(R.id.wrapper_chat_setting);
			holder.image = (ImageView) convertView
					.findViewById(R.id.feature_img);
			holder.text = (TextView) convertView
					.findViewById(R.id.feature_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// getItem returns Object, so the item is cast to ChatSettingData before binding.
		bindView(parent.getContext(), holder, (ChatSettingData) getItem(position));
		return convertView;
	}

	private void bindView(Context context, ViewHolder holder,
			ChatSettingData item) {
		// The placeholder check ignores case, and the wrapper's enabled state is never changed
		// here.
		if (item.getChatText().equalsIgnoreCase("Blank")) {
			holder.wrapper.setBackgroundDrawable(ThemeUtils
					.getInstance()
					.getDrawable(new WeakReference<Context>(context),
							R.attr.rhmChattingFeatureBlankBackground));
			holder.image.setVisibility(View.INVISIBLE);
			holder.text.setVisibility(View.INVISIBLE);
		} else {
			holder.wrapper.setBackgroundDrawable(ThemeUtils
					.getInstance()
					.getDrawable(new WeakReference<Context>(context),
							R.attr.rhmChattingFeatureSelector));
			holder.image.setImageDrawable(item.getDrawable());
			holder.text.setText(item.getChatText());
			holder.image.setVisibility(View.VISIBLE);
			holder.text.setVisibility(View.VISIBLE);
		}
		// The colour is set in both branches, so a recycled row always gets the themed label
		// colour.
		holder.text.setTextColor(cFeature);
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

}
