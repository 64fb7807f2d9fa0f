/*
 * Video bubble for the user's own messages: inflates the right-side layout, reports SenderType.Me,
 * supplies no background drawable and 0 as background colour, colours the time text with the white
 * resource, and shows the message state, the only behaviour that differs from the left bubble.
 */
package com.milenex.rhmessenger.widget.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.milenex.inphochat.model.ChatMessage;
import com.milenex.rhmessenger.R;

public class RHMChatVideoRight extends RHMChatVideo {

	public RHMChatVideoRight(Context context) {
		super(context);
	}

	public RHMChatVideoRight(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getLayoutID() {
		return R.layout.ui_chat_video_right;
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
