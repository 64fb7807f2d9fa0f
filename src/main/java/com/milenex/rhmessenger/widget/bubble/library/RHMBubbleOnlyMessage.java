/*
 * Binds a chat message's text and time into the RHMChatMessage child of the inflated layout.
 * updateContent pushes the current data into that child, wires the parent's click and long-click
 * handlers to it and applies the font size. The background drawable comes from the same child.
 */
package com.milenex.rhmessenger.widget.bubble.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.chat.RHMChatMessage;

public abstract class RHMBubbleOnlyMessage extends RHMBubbleParent {

    private RHMChatMessage mMessage;

    public RHMBubbleOnlyMessage(Context context) {
        super(context, null);
    }

    public RHMBubbleOnlyMessage(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // A layout without this id leaves the field null. updateContent then does nothing and
        // getBackgroundDrawable returns null.
        mMessage = (RHMChatMessage) convertView.findViewById(R.id.bubble_message);
    }

    @Override
    public void updateContent() {
        if (mData == null || mMessage == null) {
            return;
        }
        mMessage.setVisibility(View.VISIBLE);
        mMessage.initiateContent(mData.getText(), mData.getTime(), true, mData.getBubbleType(), mTimeMulti);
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
