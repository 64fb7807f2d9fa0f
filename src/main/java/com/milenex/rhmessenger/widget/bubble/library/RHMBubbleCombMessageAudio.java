/*
 * Bubble that pairs the message text with an audio view in one layout. init runs the parent setup
 * and then finds both children in convertView. updateContent fills the text first and the audio
 * second. Each step returns early when mData or its child is null, so calling it before init or
 * before data arrives does nothing. Both children get the same click and long-click listeners, so
 * a tap on either part acts for the whole bubble.
 */
package com.milenex.rhmessenger.widget.bubble.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.chat.RHMChatAudio;
import com.milenex.rhmessenger.widget.chat.RHMChatMessage;
import com.milenex.rhmessenger.widget.chat.RHMChatTimeInterface;

public abstract class RHMBubbleCombMessageAudio extends RHMBubbleParent implements RHMChatTimeInterface {
    private RHMChatMessage mMessage;
    private RHMChatAudio mAudio;

    public RHMBubbleCombMessageAudio(Context context) {
        super(context, null);
    }

    public RHMBubbleCombMessageAudio(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // A layout without these ids leaves the field null, and the update steps then treat that
        // child as nothing to draw.
        mMessage = (RHMChatMessage) convertView.findViewById(R.id.bubble_message);
        mAudio = (RHMChatAudio) convertView.findViewById(R.id.bubble_audio);
    }

    @Override
    public void updateContent() {
        updateMessage();
        updateAudio();
    }

    private void updateMessage() {
        if (mData == null || mMessage == null) return;
        mMessage.setVisibility(View.VISIBLE);
        // The last argument is null here. For this bubble, the audio view and this object are
        // passed to showMultiLine in updateAudio.
        mMessage.initiateContent(mData.getText(), mData.getTime(), true, mData.getBubbleType(), null);
        mMessage.setOnClickListener(onBubbleClick);
        mMessage.setOnLongClickListener(onBubbleLongClick);
        super.updateFontSize(mMessage);
    }

    private void updateAudio() {
        if (mData == null || mAudio == null) return;
        // The highlight callback is set only in delete state and reset to null otherwise, so
        // leaving delete mode clears it on the next update.
        mAudio.setBubbleHighLight(isInDeleteState ? onBubbleHighlight : null);
        mAudio.setVisibility(View.VISIBLE);
        mAudio.initiateContent(mData.getAudio(), mData.getTime(), mData.getChatJID(), getSenderJID(), mData.isIncoming());
        mAudio.setOnClickListener(onBubbleClick);
        mAudio.setOnLongClickListener(onBubbleLongClick);
        super.showMultiLine(mAudio, this);
        super.updateFontSize(mAudio);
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
