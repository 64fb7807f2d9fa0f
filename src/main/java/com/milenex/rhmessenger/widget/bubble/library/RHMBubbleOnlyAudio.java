/*
 * Bubble that holds only an audio view. updateContent fills it from mData, using the sender JID
 * from getSenderJID. It applies the delete-state highlight and the shared listeners, then hides
 * the multi-line area. It does nothing until init has bound bubble_audio and data is set.
 */
package com.milenex.rhmessenger.widget.bubble.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.chat.RHMChatAudio;

public abstract class RHMBubbleOnlyAudio extends RHMBubbleParent {
    private RHMChatAudio mAudio;

    public RHMBubbleOnlyAudio(Context context) {
        super(context, null);
    }

    public RHMBubbleOnlyAudio(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        mAudio = (RHMChatAudio) convertView.findViewById(R.id.bubble_audio);
    }

    @Override
    public void updateContent() {
        if (mData == null || mAudio == null) return;
        mAudio.setBubbleHighLight(isInDeleteState ? onBubbleHighlight : null);
        mAudio.setVisibility(View.VISIBLE);
        mAudio.initiateContent(mData.getAudio(), mData.getTime(), mData.getChatJID(), getSenderJID(), mData.isIncoming());
        mAudio.setOnClickListener(onBubbleClick);
        mAudio.setOnLongClickListener(onBubbleLongClick);
        // The multi-line area is hidden here, whereas the contact, coupon and file-transfer
        // bubbles call showMultiLine.
        super.hideMultiLine();
        super.updateFontSize(mAudio);
    }

    @Override
    public boolean isBubbleShown() {
        // Reports false, unlike the combined bubbles, and the background drawable comes from the
        // audio view itself.
        return false;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return mAudio == null ? null : mAudio.getBackgroundDrawable();
    }
}
