/*
 * Specialises the notification thread view for messages by supplying string resources for its
 * all-notifications and empty-result texts and reporting the Message type, so the parent can label
 * and classify the list; both constructors defer to the parent, the one-argument form passing null
 * attributes.
 */
package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.milenex.rhmessenger.R;

public class RHMNotificationViewThreadMessage extends RHMNotificationViewThread {

	public RHMNotificationViewThreadMessage(Context context) {
	    super(context, null);
	}
	        
	public RHMNotificationViewThreadMessage(Context context, AttributeSet attrs){
	    super(context, attrs);
	}

	@Override
	public int getStringAllNotification() {         
	    return R.string.notification_all_message;
	}

	@Override
	public RHMNotificationView.NotificationView getType() {               
	    return RHMNotificationView.NotificationView.Message;
	}

	@Override
	public int getStringNoResult() {
	    return R.string.channel_no_messages;
	}
}
