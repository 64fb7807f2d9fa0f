/*
 * Bubble that combines message text with a shared-contact card. After super.init, init looks up
 * both children in convertView. updateContent draws the text and then the contact, and each step
 * is guarded against missing data or a missing child view. Both children use mTimeMulti and the
 * same click and long-click listeners.
 */
package com.milenex.rhmessenger.widget.bubble.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.chat.RHMChatContact;
import com.milenex.rhmessenger.widget.chat.RHMChatMessage;

public abstract class RHMBubbleCombMessageContact extends RHMBubbleParent {
    private RHMChatMessage mMessage;
    private RHMChatContact mContact;

    public RHMBubbleCombMessageContact(Context context) {
        super(context, null);
    }

    public RHMBubbleCombMessageContact(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        mMessage = (RHMChatMessage) convertView.findViewById(R.id.bubble_message);
        mContact = (RHMChatContact) convertView.findViewById(R.id.bubble_contact);
    }

    @Override
    public void updateContent() {
        updateMessage();
        updateContact();
    }

    private void updateMessage() {
        if (mData == null || mMessage == null) return;
        mMessage.setVisibility(View.VISIBLE);
        // Unlike the text-and-audio and text-and-video bubbles, the text part here receives
        // mTimeMulti as its last argument.
        mMessage.initiateContent(mData.getText(), mData.getTime(), true, mData.getBubbleType(), mTimeMulti);
        mMessage.setOnClickListener(onBubbleClick);
        mMessage.setOnLongClickListener(onBubbleLongClick);
        super.updateFontSize(mMessage);
    }

    private void updateContact() {
        if (mData == null || mContact == null) return;
        // The highlight is set only in delete state and null otherwise, so the contact card drops
        // it once delete mode ends.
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
        // The background comes from the text child, so it stays null until init has found
        // bubble_message.
        return mMessage == null ? null : mMessage.getBackgroundDrawable();
    }
}
