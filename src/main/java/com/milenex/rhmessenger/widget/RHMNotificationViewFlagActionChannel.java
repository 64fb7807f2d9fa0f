/*
 * Shows one person who raised a flag: it inflates the row layout and fills the requestor's name,
 * formatted creation time and reason description.
 */
package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milenex.inphochat.json.model.JsonFlagRequestor;
import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.rhmessenger.R;

/**
 * This Class is to items on list flag channel
 * 
 * 
 */
public class RHMNotificationViewFlagActionChannel extends LinearLayout {

	private TextView textViewName, textViewTime, textViewReason;
	private RHMSquareImageView rhmSquareImageView;

	public RHMNotificationViewFlagActionChannel(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Each of the three constructors inflates the same layout, so a row built by any of them is
	 * ready for initContent.
	 */
	public RHMNotificationViewFlagActionChannel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public RHMNotificationViewFlagActionChannel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Create layout inflater
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Create the root layout
		View viewMessage = inflater.inflate(R.layout.ui_flag_action_page, this, true);

		textViewName = (TextView) viewMessage.findViewById(R.id.user_name);
		textViewTime = (TextView) viewMessage.findViewById(R.id.time);
		textViewReason = (TextView) viewMessage.findViewById(R.id.reason);
		rhmSquareImageView = (RHMSquareImageView) viewMessage.findViewById(R.id.user_image);

	}

	/**
	 * Fills the three labels from the requestor data. A null reason or reason code throws, and the
	 * row stays partly filled.
	 */
	public void initContent(final JsonFlagRequestor notificationData) {

		textViewName.setText(notificationData.getName());
		// The creation date is turned into display text by CalendarUtils.getFlagTimeFormat.
		textViewTime.setText(CalendarUtils.getFlagTimeFormat(notificationData.getCreateAtDate()));
		textViewReason.setText(notificationData.getReason().getCode().getDesc());

	}
}
