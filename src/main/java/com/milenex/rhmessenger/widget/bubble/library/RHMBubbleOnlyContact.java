/*
 * Bubble that holds only a contact card. init binds bubble_contact after the parent setup.
 * updateContent fills the card with the contact, the time and mTimeMulti, applies the delete-state
 * highlight and the shared listeners, shows the multi-line area and sets the font size. It returns
 * early while mData or the card is null.
 */
package com.milenex.rhmessenger.widget.bubble.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.chat.RHMChatContact;

public abstract class RHMBubbleOnlyContact extends RHMBubbleParent {
    private RHMChatContact mContact;

    public RHMBubbleOnlyContact(Context context) {
        super(context, null);
    }

    public RHMBubbleOnlyContact(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        mContact = (RHMChatContact) convertView.findViewById(R.id.bubble_contact);
    }

    @Override
    public void updateContent() {
        if (mData == null || mContact == null) return;
        // The highlight is present only in delete state and null otherwise, so leaving delete mode
        // clears it on the next update.
        mContact.setBubbleHighLight(isInDeleteState ? onBubbleHighlight : null);
        mContact.setVisibility(View.VISIBLE);
        mContact.initiateContent(mData.getContact(), mData.getTime(), mTimeMulti);
        mContact.setOnClickListener(onBubbleClick);
        mContact.setOnLongClickListener(onBubbleLongClick);
        super.showMultiLine();
        super.updateFontSize(mContact);
    }

    @Override
    public boolean isBubbleShown() {
        return true;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return mContact == null ? null : mContact.getBackgroundDrawable();
    }
}
