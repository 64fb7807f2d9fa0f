package com.milenex.rhmessenger.widget.bubble;

import android.content.Context;
import android.util.AttributeSet;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleOnlyContact;

/**
 * Right-hand bubble over RHMBubbleOnlyContact; it differs from the left variant only in its layout.
 */
public class RHMBubbleContactRight extends RHMBubbleOnlyContact {

    public RHMBubbleContactRight(Context context) {
        super(context, null);
    }

    public RHMBubbleContactRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getBubbleLayout() {
        return R.layout.ui_bubble_only_contact_right;
    }
}
