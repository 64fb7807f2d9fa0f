package com.milenex.rhmessenger.widget.bubble;

import android.content.Context;
import android.util.AttributeSet;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleOnlyMessage;

/**
 * Right-hand bubble over RHMBubbleOnlyMessage; it differs from the left variant only in its layout.
 */
public class RHMBubbleMessageRight extends RHMBubbleOnlyMessage {

    public RHMBubbleMessageRight(Context context) {
        super(context, null);
    }

    public RHMBubbleMessageRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getBubbleLayout() {
        return R.layout.ui_bubble_only_message_right;
    }
}
