/*
 * Configures the right-hand video bubble. Each override returns a fixed answer: the right layout,
 * the state indicator shown, the time shown, the bubble's own background behind the time, and
 * white time text. Showing and hiding the time are passed on to the multi-line methods.
 */
package com.milenex.rhmessenger.widget.bubble;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleCombMessageVideo;

/**
 * Right-hand bubble over RHMBubbleCombMessageVideo; it differs from the left variant only in its layout and its time colours.
 */
public class RHMBubbleMessageVideoRight extends RHMBubbleCombMessageVideo {

    public RHMBubbleMessageVideoRight(Context context) {
        super(context, null);
    }

    public RHMBubbleMessageVideoRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getBubbleLayout() {
        return R.layout.ui_bubble_message_video_right;
    }

    /**
     * The state indicator is turned on for this side only. The left variant returns false.
     */
    @Override
    public boolean isStateShown() {
        return true;
    }

    @Override
    public boolean isTimeShown() {
        return true;
    }

    @Override
    public Drawable getTimeBackDrawble() {
        // Reuses whatever drawable is currently set as this view's background.
        return getBackgroundDrawable();
    }

    @Override
    public int getTimeTextColor() {
        return getResources().getColor(R.color.white);
    }

    @Override
    public void showTime() {
        // Showing the time shows the multi-line part, and hideTime mirrors this.
        showMultiLine();
    }

    @Override
    public void hideTime() {
        hideMultiLine();
    }
}
