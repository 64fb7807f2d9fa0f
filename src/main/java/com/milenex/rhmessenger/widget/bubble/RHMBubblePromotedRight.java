package com.milenex.rhmessenger.widget.bubble;

import android.content.Context;
import android.util.AttributeSet;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleOnlyPromoted;

/**
 * Right-hand bubble over RHMBubbleOnlyPromoted; it differs from the left variant only in its layout.
 */
public class RHMBubblePromotedRight extends RHMBubbleOnlyPromoted {

    public RHMBubblePromotedRight(Context context) {
        super(context, null);
    }

    public RHMBubblePromotedRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getBubbleLayout() {
        return R.layout.ui_bubble_only_promoted_right;
    }
}
