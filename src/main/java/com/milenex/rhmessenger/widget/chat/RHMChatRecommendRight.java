/*
 * Configures RHMChatRecommend for messages whose sender type is Me. It uses the
 * ui_chat_recommend_right layout, the test drawable, a transparent background color, a shown state
 * indicator and white time text.
 */
package com.milenex.rhmessenger.widget.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.milenex.inphochat.model.ChatMessage;
import com.milenex.rhmessenger.R;

public class RHMChatRecommendRight  extends RHMChatRecommend {

    public RHMChatRecommendRight(Context context) {
        super(context);
    }

    public RHMChatRecommendRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutID() {
        return R.layout.ui_chat_recommend_right;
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
        // True here and false in RHMChatRecommendLeft; the two variants differ in everything
        // except the transparent background color.
        return true;
    }

    @Override
    public int getTimeTextColor() {
        return getResources().getColor(R.color.white);
    }
}
