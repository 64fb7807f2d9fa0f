package com.milenex.rhmessenger.widget.bubble;

import android.content.Context;
import android.util.AttributeSet;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleCombMessageContact;

/**
 * Left-hand bubble over RHMBubbleCombMessageContact; it differs from the right variant only in its layout.
 */
public class RHMBubbleMessageContactLeft extends RHMBubbleCombMessageContact {

    public RHMBubbleMessageContactLeft(Context context) {
        super(context, null);
    }

    public RHMBubbleMessageContactLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getBubbleLayout() {
        return R.layout.ui_bubble_message_contact_left;
    }
}
