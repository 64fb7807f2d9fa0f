package com.milenex.rhmessenger.widget.bubble;

import android.content.Context;
import android.util.AttributeSet;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleCombMessageContact;

/**
 * Right-hand bubble over RHMBubbleCombMessageContact; it differs from the left variant only in its layout.
 */
public class RHMBubbleMessageContactRight extends RHMBubbleCombMessageContact {

    public RHMBubbleMessageContactRight(Context context) {
        super(context, null);
    }

    public RHMBubbleMessageContactRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getBubbleLayout() {
        return R.layout.ui_bubble_message_contact_right;
    }
}
