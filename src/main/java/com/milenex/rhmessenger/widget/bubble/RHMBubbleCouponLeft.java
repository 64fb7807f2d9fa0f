package com.milenex.rhmessenger.widget.bubble;

import android.content.Context;
import android.util.AttributeSet;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleOnlyCoupon;

/**
 * Left-hand bubble over RHMBubbleOnlyCoupon; it differs from the right variant only in its layout.
 */
public class RHMBubbleCouponLeft extends RHMBubbleOnlyCoupon {

    public RHMBubbleCouponLeft(Context context) {
        super(context, null);
    }

    public RHMBubbleCouponLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getBubbleLayout() {
        return R.layout.ui_bubble_only_coupon_left;
    }
}
