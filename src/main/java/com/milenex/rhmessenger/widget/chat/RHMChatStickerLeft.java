/*
 * Sticker view for messages from other people: it uses the left-side layout, sender type Other, a
 * transparent background, black time text and no delivery state icons.
 */
package com.milenex.rhmessenger.widget.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.milenex.inphochat.model.ChatMessage;
import com.milenex.rhmessenger.R;

public class RHMChatStickerLeft extends RHMChatSticker  {

	public RHMChatStickerLeft(Context context) {
		super(context);
	}

	public RHMChatStickerLeft(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getLayoutID() {
		return R.layout.ui_chat_sticker_left;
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
		return this.getResources().getColor(android.R.color.transparent);
	}

	@Override
	public int getTimeTextColor() {
		return this.getResources().getColor(R.color.black);
	}

	@Override
	public boolean isStateShown() {
		// False makes RHMChatTime set both status icons to GONE, so incoming stickers reserve no
		// space for ticks.
		return false;
	}
}
