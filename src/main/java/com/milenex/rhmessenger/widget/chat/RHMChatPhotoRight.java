/*
 * Answers the RHMChatPhoto hooks for messages whose sender type is Me. It supplies the
 * ui_chat_photo_right layout, the test drawable, a transparent background color, a shown state
 * indicator and white time text.
 */
package com.milenex.rhmessenger.widget.chat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.milenex.inphochat.model.ChatMessage;
import com.milenex.rhmessenger.R;

public class RHMChatPhotoRight  extends RHMChatPhoto {

    public RHMChatPhotoRight(Context context) {
        super(context);
    }

    public RHMChatPhotoRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutID() {
        return R.layout.ui_chat_photo_right;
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
        // Returns true here and false in RHMChatPhotoLeft, so this variant reports that the
        // message state is shown.
        return true;
    }

    @Override
    public int getTimeTextColor() {
        // White here and black in the Left variant; the two variants differ in every hook except
        // getBackgroundColor.
        return getResources().getColor(R.color.white);
    }
}
