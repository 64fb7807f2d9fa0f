package com.milenex.rhmessenger.widget.bubble;

import android.content.Context;
import android.util.AttributeSet;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleOnlyContact;

/**
 * Left-hand bubble over RHMBubbleOnlyContact; it differs from the right variant only in its layout.
 */
public class RHMBubbleContactLeft extends RHMBubbleOnlyContact {

    public RHMBubbleContactLeft(Context context) {
        super(context, null);
    }

    public RHMBubbleContactLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getBubbleLayout() {
        return R.layout.ui_bubble_only_contact_left;
    }
}
