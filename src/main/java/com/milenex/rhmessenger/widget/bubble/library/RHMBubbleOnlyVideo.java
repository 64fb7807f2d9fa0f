/*
 * Binds a video message into the RHMChatVideo child of the inflated layout. updateContent
 * refreshes the delete-state highlight and passes the video, time, chat JID, the parent's sender
 * JID and direction to the child. It then attaches the click handlers, asks the child to show its
 * time, hides the multi-line area and applies the font size. isBubbleShown returns false.
 */
package com.milenex.rhmessenger.widget.bubble.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.chat.RHMChatVideo;

public abstract class RHMBubbleOnlyVideo extends RHMBubbleParent {

    private RHMChatVideo mVideo;

    public RHMBubbleOnlyVideo(Context context) {
        super(context, null);
    }

    public RHMBubbleOnlyVideo(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        mVideo = (RHMChatVideo) convertView.findViewById(R.id.bubble_video);
    }

    @Override
    public void updateContent() {
        if (mData == null || mVideo == null) {
            return;
        }
        // This is evaluated on each bind, so outside delete state null replaces any highlight
        // listener left from an earlier bind.
        mVideo.setBubbleHighLight(isInDeleteState ? onBubbleHighlight : null);
        mVideo.setVisibility(View.VISIBLE);
        mVideo.initiateContent(mData.getVideo(), mData.getTime(),
                mData.getChatJID(), getSenderJID(),
                mData.isIncoming());
        mVideo.setOnClickListener(onBubbleClick);
        mVideo.setOnLongClickListener(onBubbleLongClick);
        mVideo.showTime();
        super.hideMultiLine();
        super.updateFontSize(mVideo);
    }

    @Override
    public boolean isBubbleShown() {
        return false;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return mVideo == null ? null : mVideo.getBackgroundDrawable();
    }

}
