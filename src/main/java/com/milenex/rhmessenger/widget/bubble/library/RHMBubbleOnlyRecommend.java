/*
 * Renders a recommendation built from the channel message and time in the RHMChatRecommend child
 * of the inflated layout. No delete-state highlight is set here. updateContent makes the child
 * visible, fills it, connects the click and long-click handlers, shows the multi-line area and
 * applies the font size.
 */
package com.milenex.rhmessenger.widget.bubble.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.chat.RHMChatRecommend;

public abstract class RHMBubbleOnlyRecommend extends RHMBubbleParent {

    private RHMChatRecommend mRecommend;

    public RHMBubbleOnlyRecommend(Context context) {
        super(context, null);
    }

    public RHMBubbleOnlyRecommend(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        mRecommend = (RHMChatRecommend) convertView.findViewById(R.id.bubble_recommend);
    }

    @Override
    public void updateContent() {
        // Returns early when no data is bound yet or the layout had no view with this id, leaving
        // the child untouched.
        if (mData == null || mRecommend == null) {
            return;
        }
        mRecommend.setVisibility(View.VISIBLE);
        mRecommend.initiateContent(mData.getChannelMessage(), mData.getTime(), mTimeMulti);
        mRecommend.setOnClickListener(onBubbleClick);
        mRecommend.setOnLongClickListener(onBubbleLongClick);
        showMultiLine();
        super.updateFontSize(mRecommend);
    }

    @Override
    public boolean isBubbleShown() {
        return true;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return mRecommend == null ? null : mRecommend.getBackgroundDrawable();
    }
}
