/*
 * Outgoing contact row: it supplies the right-side layout, the Me sender type, the test background
 * drawable, no background colour and white time text, and turns on the state display.
 */
package com.milenex.rhmessenger.widget.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.milenex.inphochat.model.ChatMessage;
import com.milenex.rhmessenger.R;

/**
 * 
 * This for outgoing Contacts
 */
public class RHMChatContactRight extends RHMChatContact{

	public RHMChatContactRight(Context context) {
		super(context);
	}
	public RHMChatContactRight(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getLayoutID() {
		// Read during the base constructor, so it returns a constant resource id.
		return R.layout.ui_chat_contact_right;
	}

	@Override
	public ChatMessage.SenderType getSenderType() {
		return ChatMessage.SenderType.Me;
	}

	@Override
	public Drawable getBackgroundDrawable() {
		return getResources().getDrawable(R.drawable.test);
	}

    //transparent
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
        // Sent contacts show their message state, which the incoming variant turns off.
        return true;
    }
}
