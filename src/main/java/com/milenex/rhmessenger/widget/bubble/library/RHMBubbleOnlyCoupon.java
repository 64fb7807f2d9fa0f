/*
 * Bubble that holds only a coupon view. init binds bubble_coupon. updateContent passes the packet
 * id, the coupon and the time with mTimeMulti, applies the delete-state highlight and the shared
 * click and long-click listeners, then shows the multi-line area and sets the font size. All of
 * this is skipped while mData or the view is null.
 */
package com.milenex.rhmessenger.widget.bubble.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.chat.RHMChatCoupon;

public abstract class RHMBubbleOnlyCoupon extends RHMBubbleParent {
    private RHMChatCoupon mCoupon;

    public RHMBubbleOnlyCoupon(Context context) {
        super(context, null);
    }

    public RHMBubbleOnlyCoupon(Context context,
                                 AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        mCoupon = (RHMChatCoupon) convertView.findViewById(R.id.bubble_coupon);
    }

    @Override
    public void updateContent() {
        if (mData == null || mCoupon == null) return;
        mCoupon.setBubbleHighLight(isInDeleteState ? onBubbleHighlight : null);
        mCoupon.setVisibility(View.VISIBLE);
        // The packet id is the first argument here, which makes this the only child in these
        // bubbles that receives it inside initiateContent.
        mCoupon.initiateContent(mData.getPacketID(), mData.getCoupon(), mData.getTime(), mTimeMulti);
        mCoupon.setOnClickListener(onBubbleClick);
        mCoupon.setOnLongClickListener(onBubbleLongClick);
        showMultiLine();
        super.updateFontSize(mCoupon);
    }

    @Override
    public boolean isBubbleShown() {
        return true;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return mCoupon == null ? null : mCoupon.getBackgroundDrawable();
    }
}
