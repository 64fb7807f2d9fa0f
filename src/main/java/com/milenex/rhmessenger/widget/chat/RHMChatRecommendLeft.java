/*
 * Configures RHMChatRecommend for messages whose sender type is Other. It uses the
 * ui_chat_recommend_left layout, the test2 drawable, a transparent background color, no state
 * indicator and black time text.
 */
package com.milenex.rhmessenger.widget.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.milenex.inphochat.model.ChatMessage;
import com.milenex.rhmessenger.R;

public class RHMChatRecommendLeft  extends RHMChatRecommend {

    public RHMChatRecommendLeft(Context context) {
        super(context);
    }

    public RHMChatRecommendLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutID() {
        return R.layout.ui_chat_recommend_left;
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
        // False here and true in RHMChatRecommendRight; the two variants differ in everything
        // except the transparent background color.
        return false;
    }

    @Override
    public int getTimeTextColor() {
        return getResources().getColor(R.color.black);
    }
}
