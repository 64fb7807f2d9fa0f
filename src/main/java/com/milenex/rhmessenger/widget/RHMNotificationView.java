/*
 * A LinearLayout with no behaviour of its own; it only holds the NotificationView kinds, whose
 * ordinals run 0 to 3 in declared order.
 */
package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class RHMNotificationView extends LinearLayout {

	public static enum NotificationView {
		Subscription,// 0
		Message, // 1
		FlagChannel, // 2
		FlagMessage, // 3
	}

	public RHMNotificationView(Context context) {
		super(context, null);
	}

	public RHMNotificationView(Context context, AttributeSet underlyingSet) {
		super(context, underlyingSet);
	}
}
