/*
 * Configures RHMChatBubble for the user's own messages. It supplies the right bubble layout, a
 * background drawable resource and white time text. Both time and state are shown.
 */
package com.milenex.rhmessenger.widget.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.milenex.inphochat.model.ChatMessage;
import com.milenex.rhmessenger.R;

public class RHMChatBubbleRight extends RHMChatBubble {

	public RHMChatBubbleRight(Context context) {
		super(context);
	}

	public RHMChatBubbleRight(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getLayoutID() {
		return R.layout.ui_chat_bubble_right;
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
	public boolean isTimeShown() {
		return true;
	}

	@Override
	public boolean isStateShown() {
		return true;
	}

	@Override
	public int getTimeTextColor() {
		return getResources().getColor(R.color.white);
	}
}
