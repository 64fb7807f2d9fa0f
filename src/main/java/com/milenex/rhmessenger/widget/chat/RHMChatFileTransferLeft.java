/*
 * Incoming-side variant of the document bubble. It uses the left layout and reports the other
 * party as sender. It supplies its own bubble drawable, a black time text colour and no background
 * colour. It also keeps the message state indicator hidden.
 */
package com.milenex.rhmessenger.widget.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.milenex.inphochat.model.ChatMessage;
import com.milenex.rhmessenger.R;

public class RHMChatFileTransferLeft extends RHMChatFileTransfer {

    public RHMChatFileTransferLeft(Context context) {
        super(context);
    }

    public RHMChatFileTransferLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This runs during base-class construction, so it returns a constant resource id only.
     */
    @Override
    public int getLayoutID() {
        return R.layout.ui_chat_file_transfer_left;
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
    public int getTimeTextColor() {
        return getResources().getColor(R.color.black);
    }

    @Override
    public boolean isStateShown() {
        return false;
    }

}
