/*
 * Supplies the left-hand audio bubble's settings to RHMBubbleCombMessageAudio: its layout, no
 * state indicator, and the time shown in black over the bubble's own background drawable. Showing
 * and hiding the time are routed to the base class's multi-line show and hide.
 */
package com.milenex.rhmessenger.widget.bubble;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleCombMessageAudio;

/**
 * Left-hand bubble over RHMBubbleCombMessageAudio; it differs from the right variant only in its layout and its time colours.
 */
public class RHMBubbleMessageAudioLeft extends RHMBubbleCombMessageAudio {

    public RHMBubbleMessageAudioLeft(Context context) {
        super(context, null);
    }

    public RHMBubbleMessageAudioLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getBubbleLayout() {
        return R.layout.ui_bubble_message_audio_left;
    }

    @Override
    public boolean isStateShown() {
        // The right variant returns true here.
        return false;
    }

    @Override
    public boolean isTimeShown() {
        return true;
    }

    @Override
    public Drawable getTimeBackDrawble() {
        // The time sits on the same drawable as the bubble background.
        return getBackgroundDrawable();
    }

    @Override
    public int getTimeTextColor() {
        return getResources().getColor(R.color.black);
    }

    @Override
    public void showTime() {
        // Showing the time also shows the base class's multi-line part, since both go through
        // showMultiLine.
        showMultiLine();
    }

    @Override
    public void hideTime() {
        hideMultiLine();
    }
}
