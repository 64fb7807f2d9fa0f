package com.milenex.rhmessenger.widget.bubble;

import android.content.Context;
import android.util.AttributeSet;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleOnlyPromoted;

/**
 * Left-hand bubble over RHMBubbleOnlyPromoted; it differs from the right variant only in its layout.
 */
public class RHMBubblePromotedLeft extends RHMBubbleOnlyPromoted {

    public RHMBubblePromotedLeft(Context context) {
        super(context, null);
    }

    public RHMBubblePromotedLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getBubbleLayout() {
        return R.layout.ui_bubble_only_promoted_left;
    }
}
