/*
 * Configures RHMChatPromotedChannel for messages whose sender type is Other. It uses the
 * ui_chat_promoted_left layout, the test2 drawable, a transparent background color, no state
 * indicator, and black time and message text.
 */
package com.milenex.rhmessenger.widget.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.milenex.inphochat.model.ChatMessage;
import com.milenex.rhmessenger.R;

public class RHMChatPromotedChannelLeft  extends RHMChatPromotedChannel {

    public RHMChatPromotedChannelLeft(Context context) {
        super(context);
    }

    public RHMChatPromotedChannelLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutID() {
        return R.layout.ui_chat_promoted_left;
    }

    @Override
    public ChatMessage.SenderType getSenderType() {
        return ChatMessage.SenderType.Other;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return getResources().getDrawable(R.drawable.test2);
    }

    @Override
    public int getBackgroundColor() {
        return Color.TRANSPARENT;
    }

    @Override
    public boolean isStateShown() {
        // False here; RHMChatPromotedChannelRight returns true.
        return false;
    }

    @Override
    public int getTimeTextColor() {
        return getResources().getColor(R.color.black);
    }

    @Override
    public int getMessageColor() {
        return getResources().getColor(R.color.black);
    }

    @Override
    public int getLinkColor() {
        // Links take their own link_color_left resource rather than the black of the message text.
        // RHMChatPromotedChannelRight uses link_color instead.
        return getResources().getColor(R.color.link_color_left);
    }
}
