package com.milenex.rhmessenger.widget.bubble;

import android.content.Context;
import android.util.AttributeSet;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleOnlyRecommend;

/**
 * Left-hand bubble over RHMBubbleOnlyRecommend; it differs from the right variant only in its layout.
 */
public class RHMBubbleRecommendLeft extends RHMBubbleOnlyRecommend {

    public RHMBubbleRecommendLeft(Context context) {
        super(context, null);
    }

    public RHMBubbleRecommendLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getBubbleLayout() {
        return R.layout.ui_bubble_only_recommend_left;
    }
}
