/*
 * Incoming coupon row: it supplies the left-side layout, the Other sender type, the test2
 * background drawable, black time and message colours and the left link colour, with the state
 * display off.
 */
package com.milenex.rhmessenger.widget.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.milenex.inphochat.model.ChatMessage;
import com.milenex.rhmessenger.R;

/**
 * To display or Held for Incoming Coupons
 */
public class RHMChatCouponLeft extends RHMChatCoupon {

	public RHMChatCouponLeft(Context context) {
		super(context);
	}

	public RHMChatCouponLeft(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getLayoutID() {
		// Inflated by the RHMChatCoupon constructor before this class's fields are set, so it
		// returns a constant.
		return R.layout.ui_chat_coupon_left;
	}

	@Override
	public ChatMessage.SenderType getSenderType() {
		return ChatMessage.SenderType.Other;
	}

	@Override
	public Drawable getBackgroundDrawable() {
		return getResources().getDrawable(R.drawable.test2);
	}

	//No background color using
	@Override
	public int getBackgroundColor() {
		return 0;
	}

	@Override
	public int getTimeTextColor() {

		return getResources().getColor(R.color.black);

	}

	@Override
	public boolean isStateShown() {
		return false;
	}

    //Message color
    @Override
    public int getMessageColor() {
        return getResources().getColor(R.color.black);
    }

    @Override
    public int getLinkColor() {
        // Applied to the coupon view each time the base class refreshes its content, so it sets
        // the colour of links inside a received coupon.
        return getResources().getColor(R.color.link_color_left);
    }
}
