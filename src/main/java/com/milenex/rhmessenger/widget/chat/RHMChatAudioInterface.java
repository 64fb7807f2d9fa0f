/*
 * Side-specific play and pause icons and indicator color that RHMChatAudio draws.
 */
package com.milenex.rhmessenger.widget.chat;

import android.graphics.drawable.Drawable;

public interface RHMChatAudioInterface extends RHMChatDefaultInterface{

	Drawable getPlayDrawable();
	Drawable getPauseDrawable();
	int getIndicatorColor();
}
