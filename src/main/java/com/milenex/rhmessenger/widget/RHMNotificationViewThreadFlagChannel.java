/*
 * Specialises the notification thread view for flagged channels by supplying string resources for
 * its all-notifications and empty-result texts and reporting the FlagChannel type; both
 * constructors defer to the parent, the one-argument form passing null attributes.
 */
package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.milenex.rhmessenger.R;

public class RHMNotificationViewThreadFlagChannel extends RHMNotificationViewThread {
	
	public RHMNotificationViewThreadFlagChannel(Context context) {
		super(context, null);
	}
	
	public RHMNotificationViewThreadFlagChannel(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	@Override
	public int getStringAllNotification() {		
		return R.string.notification_all_flag_channels;
	}

	@Override
	public RHMNotificationView.NotificationView getType() {		
		return RHMNotificationView.NotificationView.FlagChannel;
	}

	@Override
	public int getStringNoResult() {
		return R.string.channel_no_flag;
	}
}
