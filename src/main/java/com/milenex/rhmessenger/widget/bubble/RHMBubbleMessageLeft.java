package com.milenex.rhmessenger.widget.bubble;

import android.content.Context;
import android.util.AttributeSet;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleOnlyMessage;

/**
 * Left-hand bubble over RHMBubbleOnlyMessage; it differs from the right variant only in its layout.
 */
public class RHMBubbleMessageLeft extends RHMBubbleOnlyMessage {

    public RHMBubbleMessageLeft(Context context) {
        super(context, null);
    }

    public RHMBubbleMessageLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getBubbleLayout() {
        return R.layout.ui_bubble_only_message_left;
    }
}
