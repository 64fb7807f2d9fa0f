/*
 * Outgoing-side variant of the document bubble. It uses the right layout and reports the local
 * user as sender. It supplies its own bubble drawable, a white time text colour and no background
 * colour. Unlike the incoming variant, it shows the message state indicator.
 */
package com.milenex.rhmessenger.widget.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.milenex.inphochat.model.ChatMessage;
import com.milenex.rhmessenger.R;

public class RHMChatFileTransferRight extends RHMChatFileTransfer {

    public RHMChatFileTransferRight(Context context) {
        super(context);
    }

    public RHMChatFileTransferRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This is called from the base constructor before this class's fields exist, so it returns
     * only a constant layout id.
     */
    @Override
    public int getLayoutID() {
        return R.layout.ui_chat_file_transfer_right;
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
    public int getTimeTextColor() {
        return getResources().getColor(R.color.white);
    }

    @Override
    public boolean isStateShown() {
        return true;
    }

}
