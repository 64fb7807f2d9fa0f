package com.milenex.rhmessenger.widget.bubble;

import android.content.Context;
import android.util.AttributeSet;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleOnlyCoupon;

/**
 * Right-hand bubble over RHMBubbleOnlyCoupon; it differs from the left variant only in its layout.
 */
public class RHMBubbleCouponRight extends RHMBubbleOnlyCoupon {

    public RHMBubbleCouponRight(Context context) {
        super(context, null);
    }

    public RHMBubbleCouponRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getBubbleLayout() {
        return R.layout.ui_bubble_only_coupon_right;
    }
}
