/*
 * Contract a chat bubble offers its time view: styling, state visibility, showing and hiding.
 */
package com.milenex.rhmessenger.widget.chat;

import android.graphics.drawable.Drawable;

public interface RHMChatTimeInterface {
	boolean isStateShown();
	boolean isTimeShown();
	Drawable getTimeBackDrawble();
	int getTimeTextColor();
	void showTime();
	void hideTime();
}
