/*
 * Sticker view for the user's own messages: it uses the right-side layout, sender type Me, a
 * transparent background and black time text. Unlike the left variant, it shows delivery state
 * icons.
 */
package com.milenex.rhmessenger.widget.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.milenex.inphochat.model.ChatMessage;
import com.milenex.rhmessenger.R;

public class RHMChatStickerRight extends RHMChatSticker {

    public RHMChatStickerRight(Context context) {
        super(context);
    }

    public RHMChatStickerRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutID() {
        return R.layout.ui_chat_sticker_right;
    }

    @Override
    public ChatMessage.SenderType getSenderType() {
        return ChatMessage.SenderType.Me;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return null;
    }

    @Override
    public int getBackgroundColor() {
        return this.getResources().getColor(android.R.color.transparent);
    }

    @Override
    public int getTimeTextColor() {
        return this.getResources().getColor(R.color.black);
    }

    @Override
    public boolean isStateShown() {
        // True lets RHMChatTime show the failed, unsent, sent and read icons for outgoing
        // stickers.
        return true;
    }
}
