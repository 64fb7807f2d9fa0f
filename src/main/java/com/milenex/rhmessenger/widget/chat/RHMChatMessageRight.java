/*
 * Configures the base text bubble for the user's own messages. It reports SenderType.Me, white
 * time and message text, the default link colour, ui_chat_message_right as its layout ID and the
 * test drawable as background. isStateShown returns true, unlike the left-hand bubble, and
 * getBackgroundColor returns 0.
 */
package com.milenex.rhmessenger.widget.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.milenex.inphochat.model.ChatMessage;
import com.milenex.rhmessenger.R;

public class RHMChatMessageRight extends RHMChatMessage {

    public RHMChatMessageRight(Context context) {
        super(context);
    }

    public RHMChatMessageRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getTimeTextColor() {
        return getResources().getColor(R.color.white);
    }

    @Override
    public boolean isStateShown() {
        return true;
    }
    
    @Override
    public int getLayoutID() {
        return R.layout.ui_chat_message_right;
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
        return 0;
    }
    
    @Override
    public int getMessageColor() {
        return getResources().getColor(R.color.white);
    }
    
    @Override
    public int getLinkColor() {
        return getResources().getColor(R.color.link_color);
    }
}
