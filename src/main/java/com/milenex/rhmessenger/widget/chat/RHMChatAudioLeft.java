/*
 * Styles the audio view for messages from the other party. It uses the left layout, left play and
 * pause icons, and left indicator and content colors. Time text is black, and the state is hidden.
 */
package com.milenex.rhmessenger.widget.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.milenex.inphochat.model.ChatMessage;
import com.milenex.rhmessenger.R;

public class RHMChatAudioLeft extends RHMChatAudio {

	public RHMChatAudioLeft(Context context) {
		super(context);
	}

	public RHMChatAudioLeft(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getLayoutID() {
		// Called from the base constructor, so it returns a constant resource id.
		return R.layout.ui_chat_audio_left;
	}

	@Override
	public Drawable getPlayDrawable() {
		// RHMChatAudio calls each icon getter once per view and caches the result.
		return getResources().getDrawable(R.drawable.rhm_ic_audio_play_left);
	}

	@Override
	public Drawable getPauseDrawable() {
		return getResources().getDrawable(R.drawable.rhm_ic_audio_pause_left);
	}

	@Override
	public int getIndicatorColor() {
		return getResources().getColor(R.color.audio_indicator_bg_left);
	}

	@Override
	public ChatMessage.SenderType getSenderType() {
		return ChatMessage.SenderType.Other;
	}

	@Override
	public Drawable getBackgroundDrawable() {
		// Returns no drawable; the content is colored with getBackgroundColor instead.
		return null;
	}

	@Override
	public int getBackgroundColor() {
		return getResources().getColor(R.color.audio_chat_bg_left);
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
