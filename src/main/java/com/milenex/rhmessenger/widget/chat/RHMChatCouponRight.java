/*
 * Outgoing coupon row: it supplies the right-side layout, the Me sender type, the test background
 * drawable, and white time and message colours with the default link colour. Unlike outgoing
 * contacts, it keeps the state display off.
 */
package com.milenex.rhmessenger.widget.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.milenex.inphochat.model.ChatMessage;
import com.milenex.rhmessenger.R;

/**
 * To display or Held for Outgoing Coupons
 */
public class RHMChatCouponRight extends RHMChatCoupon {

    public RHMChatCouponRight(Context context) {
        super(context);
    }

    public RHMChatCouponRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutID() {
        // Read by the base constructor during inflation, so it must be a constant id.
        return R.layout.ui_chat_coupon_right;
    }

    @Override
    public ChatMessage.SenderType getSenderType() {
        return ChatMessage.SenderType.Me;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return getResources().getDrawable(R.drawable.test);
    }

   
   //No background color using 
    @Override
    public int getBackgroundColor() {
        return 0;
    }

    @Override
        public int getTimeTextColor() {
        
        return getResources().getColor(R.color.white);
        
    }

    @Override
    public boolean isStateShown() {
        // Sent coupons hide message state, unlike RHMChatContactRight, which shows it.
        return false;
    }

    //Message color
    @Override
    public int getMessageColor() {
        return getResources().getColor(R.color.white);
    }

    @Override
    public int getLinkColor() {
        // Pushed to the coupon view on every content update by the base class.
        return getResources().getColor(R.color.link_color);
    }
}
