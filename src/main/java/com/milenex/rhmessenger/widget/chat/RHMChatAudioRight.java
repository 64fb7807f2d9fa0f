/*
 * Styles the audio view for the user's own messages. It uses the right layout, right play and
 * pause icons, and right indicator and content colors. Time text is white, and the state is shown.
 */
package com.milenex.rhmessenger.widget.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.milenex.inphochat.model.ChatMessage;
import com.milenex.rhmessenger.R;

public class RHMChatAudioRight extends RHMChatAudio {

	public RHMChatAudioRight(Context context) {
		super(context);
	}

	public RHMChatAudioRight(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getLayoutID() {
		// Called from the base constructor, so it returns a constant resource id.
		return R.layout.ui_chat_audio_right;
	}

	@Override
	public Drawable getPlayDrawable() {
		// RHMChatAudio calls each icon getter once per view and caches the result.
		return getResources().getDrawable(R.drawable.rhm_ic_audio_play_right);
	}

	@Override
	public Drawable getPauseDrawable() {
		return getResources().getDrawable(R.drawable.rhm_ic_audio_pause_right);
	}

	@Override
	public int getIndicatorColor() {
		return getResources().getColor(R.color.audio_indicator_bg_right);
	}

	@Override
	public ChatMessage.SenderType getSenderType() {
		return ChatMessage.SenderType.Me;
	}

	@Override
	public Drawable getBackgroundDrawable() {
		// Returns no drawable; the content is colored with getBackgroundColor instead.
		return null;
	}

	@Override
	public int getBackgroundColor() {
		return getResources().getColor(R.color.audio_chat_bg_right);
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
