/*
 * Configures RHMChatPromotedChannel for messages whose sender type is Me. It uses the
 * ui_chat_promoted_right layout, the test drawable, a transparent background color, a shown state
 * indicator, and white time and message text.
 */
package com.milenex.rhmessenger.widget.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.milenex.inphochat.model.ChatMessage;
import com.milenex.rhmessenger.R;

public class RHMChatPromotedChannelRight  extends RHMChatPromotedChannel {

    public RHMChatPromotedChannelRight(Context context) {
        super(context);
    }

    public RHMChatPromotedChannelRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutID() {
        return R.layout.ui_chat_promoted_right;
    }

    @Override
    public ChatMessage.SenderType getSenderType() {
        return ChatMessage.SenderType.Me;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return getResources().getDrawable(R.drawable.test);
    }

    @Override
    public int getBackgroundColor() {
        return Color.TRANSPARENT;
    }

    @Override
    public boolean isStateShown() {
        // True here; RHMChatPromotedChannelLeft returns false.
        return true;
    }

    @Override
    public int getTimeTextColor() {
        return getResources().getColor(R.color.white);
    }

    @Override
    public int getMessageColor() {
        return getResources().getColor(R.color.white);
    }

    @Override
    public int getLinkColor() {
        // Links use link_color rather than the white of the message text.
        // RHMChatPromotedChannelLeft uses link_color_left instead.
        return getResources().getColor(R.color.link_color);
    }
}
