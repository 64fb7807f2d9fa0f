/*
 * Bubble that combines message text with a video view and is built like the text-and-audio bubble.
 * init binds both children from convertView after the parent setup. updateContent draws the text
 * first and the video second, and each part returns early when mData or its child is null. Both
 * parts share the same click and long-click listeners, and the background comes from the text
 * child.
 */
package com.milenex.rhmessenger.widget.bubble.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.chat.RHMChatMessage;
import com.milenex.rhmessenger.widget.chat.RHMChatTimeInterface;
import com.milenex.rhmessenger.widget.chat.RHMChatVideo;

public abstract class RHMBubbleCombMessageVideo extends RHMBubbleParent implements RHMChatTimeInterface {
    private RHMChatMessage mMessage;
    private RHMChatVideo mVideo;

    public RHMBubbleCombMessageVideo(Context context) {
        super(context, null);
    }

    public RHMBubbleCombMessageVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        mMessage = (RHMChatMessage) convertView.findViewById(R.id.bubble_message);
        mVideo = (RHMChatVideo) convertView.findViewById(R.id.bubble_video);
    }

    @Override
    public void updateContent() {
        updateMessage();
        updateVideo();
    }

    private void updateMessage() {
        if (mData == null || mMessage == null) return;
        mMessage.setVisibility(View.VISIBLE);
        // The text part gets null as its last argument, while the video view and this object are
        // passed to showMultiLine in updateVideo.
        mMessage.initiateContent(mData.getText(), mData.getTime(), true, mData.getBubbleType(), null);
        mMessage.setOnClickListener(onBubbleClick);
        mMessage.setOnLongClickListener(onBubbleLongClick);
        super.updateFontSize(mMessage);
    }

    private void updateVideo() {
        if (mData == null || mVideo == null) return;
        // The highlight is set only in delete state and null otherwise, so it is removed on the
        // first update after delete mode ends.
        mVideo.setBubbleHighLight(isInDeleteState ? onBubbleHighlight : null);
        mVideo.setVisibility(View.VISIBLE);
        mVideo.initiateContent(mData.getVideo(), mData.getTime(), mData.getChatJID(), getSenderJID(), mData.isIncoming());
        mVideo.setOnClickListener(onBubbleClick);
        mVideo.setOnLongClickListener(onBubbleLongClick);
        super.showMultiLine(mVideo, this);
        super.updateFontSize(mVideo);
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
