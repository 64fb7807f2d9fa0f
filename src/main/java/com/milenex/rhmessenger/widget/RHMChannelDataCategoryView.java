/*
 * Renders one channel entry from a ChannelData, inflating a list-item layout into itself. After
 * construction, initiateContent stores the data and refreshes the children. Only the channel name
 * is left visible: the image, check mark, IDs, rating and swipe-delete button are all hidden.
 */
package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.model.ChannelData;

public class RHMChannelDataCategoryView extends LinearLayout {
	private RHMImageNotifSquare image;
	private ImageButton check;
	private RHMTextView channelName;
	private RHMTextView channelID;
	private RHMTextView channelIDUI;
	private RatingBar rating;
	private RelativeLayout wrapperChannel;
	private RHMButton frontDelete;
	private ChannelData channelData;
	private RHMTextView channelStatus;
	private RHMTextView channelKey;

	/**
	 * This constructor inflates the layout the same way as the attribute-set constructor.
	 */
	public RHMChannelDataCategoryView(Context context) {
		this(context, null);
	}

	public RHMChannelDataCategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// In the layout editor the children are never looked up, so initiateContent must not be
		// called there.
		if(!isInEditMode()) {
			init(context);
		}
	}
	
	private void init(Context context) {
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.ui_channel_list_item_simple, this, true);
		
		image = (RHMImageNotifSquare) view.findViewById(R.id.channel_image);
		check = (ImageButton) view.findViewById(R.id.check);
		channelName = (RHMTextView) view.findViewById(R.id.channel_name);
		channelID = (RHMTextView) view.findViewById(R.id.channel_id);
		channelIDUI = (RHMTextView) view.findViewById(R.id.channel_id_ui);
		rating = (RatingBar) view.findViewById(R.id.rating);
		wrapperChannel = (RelativeLayout) view.findViewById(R.id.wrapper_channel);
		frontDelete = (RHMButton) view.findViewById(R.id.thread_delete_swipe);
		channelStatus = (RHMTextView) view.findViewById(R.id.channel_status_ui);
		channelKey = (RHMTextView) view.findViewById(R.id.channel_key_ui);
	}
	
	/**
	 * channelData must not be null because updateView reads from it directly. Calling this again
	 * replaces the stored data and refreshes the row.
	 */
	public void initiateContent(ChannelData channelData) {
		this.channelData = channelData;
		
		updateView();
	}
	
	private void updateView() {
		image.setVisibility(View.GONE);
		check.setVisibility(View.GONE);
		channelName.setText(channelData.getChannelName());
		channelName.setVisibility(View.VISIBLE);
		// Both IDs are written even though they are hidden, so making them visible later shows
		// values that match the current data.
		channelID.setText(channelData.getChannelID());
		channelID.setVisibility(View.GONE);
		channelIDUI.setText(channelData.getChannelIDUI());
		channelIDUI.setVisibility(View.GONE);
		rating.setVisibility(View.GONE);
		frontDelete.setVisibility(View.GONE);
	}
}
