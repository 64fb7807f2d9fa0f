/*
 * Same icons, colors and sender type as RHMChatAudioLeft, inflated from the small audio layout
 * instead.
 */
package com.milenex.rhmessenger.widget.chat;

import android.content.Context;
import android.util.AttributeSet;

import com.milenex.rhmessenger.R;

public class RHMChatAudioSmall extends RHMChatAudioLeft {

	public RHMChatAudioSmall(Context context) {
		super(context);
	}

	public RHMChatAudioSmall(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getLayoutID() {
		return R.layout.ui_chat_audio_small;
	}

}
