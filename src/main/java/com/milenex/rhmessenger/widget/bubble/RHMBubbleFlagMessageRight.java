package com.milenex.rhmessenger.widget.bubble;

import android.content.Context;
import android.util.AttributeSet;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleFlagMessage;

/**
 * Right-hand bubble over RHMBubbleFlagMessage; it differs from the left variant only in its layout.
 */
public class RHMBubbleFlagMessageRight extends RHMBubbleFlagMessage {

    public RHMBubbleFlagMessageRight(Context context) {
        super(context, null);
    }

    public RHMBubbleFlagMessageRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getBubbleLayout() {
        return R.layout.ui_bubble_flag_message_right;
    }
}
