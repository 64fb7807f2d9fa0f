/*
 * Configures RHMChatBubble for messages from the other party. It supplies the left bubble layout,
 * a background drawable resource and black time text. Time is shown and state is hidden.
 */
package com.milenex.rhmessenger.widget.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.milenex.inphochat.model.ChatMessage;
import com.milenex.rhmessenger.R;

public class RHMChatBubbleLeft extends RHMChatBubble {

	public RHMChatBubbleLeft(Context context) {
		super(context);
	}

	public RHMChatBubbleLeft(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getLayoutID() {
		return R.layout.ui_chat_bubble_left;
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
	public boolean isTimeShown() {
		return true;
	}

	@Override
	public boolean isStateShown() {
		return false;
	}

	@Override
	public int getTimeTextColor() {
		return getResources().getColor(R.color.black);
	}

}
