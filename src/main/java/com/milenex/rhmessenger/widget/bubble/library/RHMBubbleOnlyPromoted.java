/*
 * Renders a promoted-channel message through the RHMChatPromotedChannel child of the inflated
 * layout. updateContent refreshes the delete-state highlight and feeds the packet ID, channel
 * message and time to the child. It then connects the parent's click and long-click handlers,
 * shows the multi-line area and scales the font. The child also supplies the background drawable.
 */
package com.milenex.rhmessenger.widget.bubble.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.chat.RHMChatPromotedChannel;

public abstract class RHMBubbleOnlyPromoted extends RHMBubbleParent {

    private RHMChatPromotedChannel mPromoted;

    public RHMBubbleOnlyPromoted(Context context) {
        super(context, null);
    }

    public RHMBubbleOnlyPromoted(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        mPromoted = (RHMChatPromotedChannel) convertView.findViewById(R.id.bubble_promoted);
    }

    @Override
    public void updateContent() {
        if (mData == null || mPromoted == null) {
            return;
        }

        // This is recomputed on each bind, so leaving delete state hands the child null in place
        // of the highlight listener.
        mPromoted.setBubbleHighLight(isInDeleteState ? onBubbleHighlight : null);
        mPromoted.setVisibility(View.VISIBLE);
        mPromoted.initiateContent(mData.getPacketID(), mData.getChannelMessage(), mData.getTime(), mTimeMulti);
        mPromoted.setOnClickListener(onBubbleClick);
        mPromoted.setOnLongClickListener(onBubbleLongClick);
        showMultiLine();
        super.updateFontSize(mPromoted);
    }

    @Override
    public boolean isBubbleShown() {
        return true;
    }


    @Override
    public Drawable getBackgroundDrawable() {
        return mPromoted == null ? null : mPromoted.getBackgroundDrawable();
    }


}
