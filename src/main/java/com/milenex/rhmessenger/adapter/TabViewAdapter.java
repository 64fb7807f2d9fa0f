package com.milenex.rhmessenger.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.model.ChatSettingData;
import com.milenex.rhmessenger.util.ThemeUtils;
import com.milenex.rhmessenger.widget.RHMTextView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Tab strip adapter. Rows come from the list passed in, read directly, so edits to that list show
 * up once the adapter is notified.
 */
public class TabViewAdapter extends ArrayAdapter<ChatSettingData> {

	private final List<ChatSettingData> list;
	private LayoutInflater inflater;
	private int currentTab; // Indicates the current selected tab
	private ViewHolder holder;
	private int cTextColor;

	public TabViewAdapter(Context context, List<ChatSettingData> dataList, int initialPos) {
		// No objects go to ArrayAdapter, so its own storage stays empty and getCount/getItem are
		// overridden to read list.
		super(context, R.layout.ui_promotion_tab_item);
		list = dataList;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Get theme color
		cTextColor = ThemeUtils.getInstance().getColor(new WeakReference<Context>(context), R.attr.rhmPromotionItemTabFontColor);

		// Initialize the selected tab
		setCurrentTab(initialPos);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ui_promotion_tab_item, parent, false);

			// Store holder for the current convertView
			holder = new ViewHolder();
			holder.wrapper = (LinearLayout) convertView.findViewById(R.id.wrapper_chat_setting);
			holder.image = (ImageView) convertView.findViewById(R.id.chat_setting_img);
			holder.text = (RHMTextView) convertView.findViewById(R.id.chat_setting_text);
			holder.id = (RHMTextView) convertView.findViewById(R.id.chat_setting_id);

			// Set holder tag to convertView
			convertView.setTag(holder);
		}
		else {
			// Retrieve the holder for the current convertView
			holder = (ViewHolder) convertView.getTag();
		}

		// Binds data to current position view
		bindView(parent.getContext(), holder, getItem(position), position);

		return convertView;
	}
	
	/**
	 * getChatText() must not be null. An item whose text equals "Blank" in any case gets only the
	 * plain background; its image and text are cleared.
	 */
	private void bindView(Context context, ViewHolder holder, ChatSettingData data, int position) {
		// Set id
		holder.id.setText(data.getId());

		// Set wrapper background drawable
		// Empty tab item have different background
		if (data.getChatText().equalsIgnoreCase("Blank")) {
			holder.wrapper.setBackgroundDrawable(ThemeUtils.getInstance().
					getDrawable(new WeakReference<Context>(context), R.attr.rhmPromotionItemTabBackground));

			// Clear image and text left from a recycled view
			holder.image.setImageDrawable(null);
			holder.text.setText("");
		}
		else {
			holder.wrapper.setBackgroundDrawable(ThemeUtils.getInstance().
					getDrawable(new WeakReference<Context>(context), R.attr.rhmPromotionItemTabSelector));

			// Set image and text
			holder.image.setImageDrawable(data.getDrawable());
			holder.text.setText(data.getChatText());
		}

		// Set font color
		holder.text.setTextColor(cTextColor);

		// Set text appearance and ImageView selected status based on current position
		if (position == currentTab) {
			holder.image.setSelected(true);
			holder.text.setCustomFont(context, "helvetica_neue_bold.ttf");
		}
		else {
			holder.image.setSelected(false);
			holder.text.setCustomFont(context, "helvetica_neue_medium.ttf");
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

	/**
	 * Every row reports id 0, so items have no stable ids.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A null observer is ignored rather than passed on.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	public int getCurrentTab() {
		return currentTab;
	}

	/**
	 * This does not redraw anything; call notifyDataSetChanged for the new tab to show.
	 */
	public void setCurrentTab(int currentTab) {
		this.currentTab = currentTab;
	}

	/**
	 * ViewHolder pattern to increase ListView scrolling performance.
	 */
	static class ViewHolder {
		LinearLayout wrapper;
		ImageView image;
		RHMTextView text;
		RHMTextView id;
	}
}
