package com.milenex.rhmessenger.widget.bubble;

import android.content.Context;
import android.util.AttributeSet;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleFlagMessage;

/**
 * Left-hand bubble over RHMBubbleFlagMessage; it differs from the right variant only in its layout.
 */
public class RHMBubbleFlagMessageLeft extends RHMBubbleFlagMessage {

    public RHMBubbleFlagMessageLeft(Context context) {
        super(context, null);
    }

    public RHMBubbleFlagMessageLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getBubbleLayout() {
        return R.layout.ui_bubble_flag_message_left;
    }
}
