/*
 * Supplies the centred notification bubble. Both constructors hand their arguments to the
 * superclass, and the only override picks the centred layout.
 */
package com.milenex.rhmessenger.widget.bubble;

import android.content.Context;
import android.util.AttributeSet;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleOnlyNotification;

/**
 * Centred notice in a chat (joins, leaves, group changes) over RHMBubbleOnlyNotification.
 */
public class RHMBubbleNotificationCenter extends RHMBubbleOnlyNotification {

    public RHMBubbleNotificationCenter(Context context) {
        super(context, null);
    }

    public RHMBubbleNotificationCenter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getBubbleLayout() {
        // This layout carries no left or right variant, because the notice sits in the middle.
        return R.layout.ui_bubble_only_notification_center;
    }
}
