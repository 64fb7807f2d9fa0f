/*
 * Bubble that shows a single text child with a fixed flag label instead of the message's own text.
 * init binds bubble_message after the parent setup. updateContent fills that child, wires the
 * shared listeners and applies the font size, and does nothing while mData or the child is null.
 */
package com.milenex.rhmessenger.widget.bubble.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.chat.RHMChatMessage;

public abstract class RHMBubbleFlagMessage extends RHMBubbleParent {
    private RHMChatMessage mMessage;

    public RHMBubbleFlagMessage(Context context) {
        super(context, null);
    }

    public RHMBubbleFlagMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        mMessage = (RHMChatMessage) convertView.findViewById(R.id.bubble_message);
    }

    @Override
    public void updateContent() {
        if (mData == null || mMessage == null) return;

        mMessage.setVisibility(View.VISIBLE);
        // The label is a literal, so only the time and the bubble type come from mData.
        mMessage.initiateContent("FLAG MESSAGE", mData.getTime(), true, mData.getBubbleType(), mTimeMulti);
        mMessage.setOnClickListener(onBubbleClick);
        mMessage.setOnLongClickListener(onBubbleLongClick);
        updateFontSize(mMessage);
    }

    @Override
    public boolean isBubbleShown() {
        return true;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return mMessage == null ? null : mMessage.getBackgroundDrawable();
    }
}
