/*
 * Specialises the notification thread view for approvals by supplying string resources for its
 * all-notifications and empty-result texts and reporting the Subscription notification type; both
 * constructors defer to the parent, the one-argument form passing null attributes.
 */
package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.milenex.rhmessenger.R;

public class RHMNotificationViewThreadApproval extends RHMNotificationViewThread{

	public RHMNotificationViewThreadApproval(Context context) {
		super(context, null);
	}
	
	public RHMNotificationViewThreadApproval(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	@Override
	public int getStringAllNotification() {		
		return R.string.notification_all_approval;
	}

	@Override
	public RHMNotificationView.NotificationView getType() {		
		return RHMNotificationView.NotificationView.Subscription;
	}

	@Override
	public int getStringNoResult() {
		return R.string.channel_no_approval;
	}	
}
