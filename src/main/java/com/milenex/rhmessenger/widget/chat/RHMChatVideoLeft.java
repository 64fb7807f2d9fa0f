/*
 * Video bubble for messages from other people: inflates the left-side layout, reports
 * SenderType.Other, supplies no background drawable and 0 as background colour, colours the time
 * text with the white resource, and keeps the message state hidden, all on top of RHMChatVideo.
 */
package com.milenex.rhmessenger.widget.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.milenex.inphochat.model.ChatMessage;
import com.milenex.rhmessenger.R;

public class RHMChatVideoLeft extends RHMChatVideo {

	public RHMChatVideoLeft(Context context) {
		super(context);
	}

	public RHMChatVideoLeft(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getLayoutID() {
		return R.layout.ui_chat_video_left;
	}

	@Override
	public ChatMessage.SenderType getSenderType() {
		return ChatMessage.SenderType.Other;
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
		return false;
	}

}
