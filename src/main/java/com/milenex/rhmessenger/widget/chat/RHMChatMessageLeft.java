/*
 * Configures the base text bubble for messages from another sender. It reports SenderType.Other,
 * black time and message text, the left link colour, ui_chat_message_left as its layout ID and the
 * test2 drawable as background. isStateShown returns false and getBackgroundColor returns 0.
 */
package com.milenex.rhmessenger.widget.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.milenex.inphochat.model.ChatMessage;
import com.milenex.rhmessenger.R;

public class RHMChatMessageLeft extends RHMChatMessage {

    public RHMChatMessageLeft(Context context) {
        super(context);
    }

    public RHMChatMessageLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getTimeTextColor() {
        return getResources().getColor(R.color.black);
    }

    @Override
    public boolean isStateShown() {
        return false;
    }

    @Override
    public int getLayoutID() {
        return R.layout.ui_chat_message_left;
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
        return 0;
    }
    
    @Override
    public int getMessageColor() {
        return getResources().getColor(R.color.black);
    }
    
    @Override
    public int getLinkColor() {
        return getResources().getColor(R.color.link_color_left);
    }
}
