/*
 * Incoming contact row: it supplies the left-side layout, the Other sender type, the test2
 * background drawable, no background colour and black time text, and turns off the state display.
 */
package com.milenex.rhmessenger.widget.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.milenex.inphochat.model.ChatMessage;
import com.milenex.rhmessenger.R;

/**
 * This is for display the Incoming contacts
 */
public class RHMChatContactLeft extends RHMChatContact {

    public RHMChatContactLeft(Context context) {
        super(context);
    }
    public RHMChatContactLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutID() {
        // Inflated by the base constructor, so this must not depend on fields of this class.
        return R.layout.ui_chat_contact_left;
    }


    @Override
    public ChatMessage.SenderType getSenderType() {
        return ChatMessage.SenderType.Other;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return getResources().getDrawable(R.drawable.test2);
    }

    //transparent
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
        // Received contacts show no message state next to the time, unlike the right-side variant.
        return false;
    }
}
