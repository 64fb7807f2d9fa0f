/*
 * Shows a notification entry through the RHMChatNotification child of the inflated layout.
 * updateContent fills the child from the data's notification, calls hideMultiLine and applies the
 * font size, but attaches no click or long-click handlers. getBackgroundDrawable returns null
 * rather than asking the child.
 */
package com.milenex.rhmessenger.widget.bubble.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.chat.RHMChatNotification;

public abstract class RHMBubbleOnlyNotification extends RHMBubbleParent {

    private RHMChatNotification mNotification;

    public RHMBubbleOnlyNotification(Context context) {
        super(context, null);
    }

    public RHMBubbleOnlyNotification(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        mNotification = (RHMChatNotification) convertView.findViewById(R.id.bubble_notification);
    }

    @Override
    public void updateContent() {
        // The bind is skipped until both the data and the looked-up child exist. A layout lacking
        // the id keeps mNotification null for good.
        if (mData == null || mNotification == null) {
            return;
        }

        mNotification.setVisibility(View.VISIBLE);
        mNotification.initiateContent(mData.getNotification());
        hideMultiLine();
        super.updateFontSize(mNotification);
    }

    @Override
    public boolean isBubbleShown() {
        return true;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return null;
    }



}
