/*
 * Answers the RHMChatPhoto hooks for messages whose sender type is Other. It supplies the
 * ui_chat_photo_left layout, the test2 drawable, a transparent background color, a hidden state
 * indicator and black time text.
 */
package com.milenex.rhmessenger.widget.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.milenex.inphochat.model.ChatMessage;
import com.milenex.rhmessenger.R;

public class RHMChatPhotoLeft  extends RHMChatPhoto {

    public RHMChatPhotoLeft(Context context) {
        super(context);
    }

    public RHMChatPhotoLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutID() {
        return R.layout.ui_chat_photo_left;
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
        // Returns false here and true in RHMChatPhotoRight, so this variant reports that no
        // message state is shown.
        return false;
    }

    @Override
    public int getTimeTextColor() {
        return getResources().getColor(R.color.black);
    }
}
