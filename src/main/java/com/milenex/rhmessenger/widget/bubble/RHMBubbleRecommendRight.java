package com.milenex.rhmessenger.widget.bubble;

import android.content.Context;
import android.util.AttributeSet;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleOnlyRecommend;

/**
 * Right-hand bubble over RHMBubbleOnlyRecommend; it differs from the left variant only in its layout.
 */
public class RHMBubbleRecommendRight extends RHMBubbleOnlyRecommend {

    public RHMBubbleRecommendRight(Context context) {
        super(context, null);
    }

    public RHMBubbleRecommendRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getBubbleLayout() {
        return R.layout.ui_bubble_only_recommend_right;
    }
}
