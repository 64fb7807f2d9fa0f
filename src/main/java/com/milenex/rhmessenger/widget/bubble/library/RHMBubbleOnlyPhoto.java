/*
 * Binds a photo message into the RHMChatPhoto child of the inflated layout. Each updateContent
 * call refreshes the delete-state highlight and passes the photo, time, chat and sender
 * identifiers and direction to the child. It then records the packet ID, wires the click handlers,
 * shows the multi-line area and applies the font size.
 */
package com.milenex.rhmessenger.widget.bubble.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.chat.RHMChatPhoto;

public abstract class RHMBubbleOnlyPhoto extends RHMBubbleParent {

    private RHMChatPhoto mPhoto;

    public RHMBubbleOnlyPhoto(Context context) {
        super(context, null);
    }

    public RHMBubbleOnlyPhoto(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        mPhoto = (RHMChatPhoto) convertView.findViewById(R.id.bubble_photo);
    }

    @Override
    public void updateContent() {
        if (mData == null || mPhoto == null) {
            return;
        }
        // This is set on every bind, so outside delete state the child receives null rather than
        // keeping a highlight from an earlier bind.
        mPhoto.setBubbleHighLight(isInDeleteState ? onBubbleHighlight : null);

        // A message without a sender object passes a null sender JID instead of failing on the
        // lookup.
        String senderJID = null;
        if (mData.getSender() != null)
            senderJID = mData.getSender().getSenderJID();
        mPhoto.setVisibility(View.VISIBLE);
        mPhoto.initiateContent(mData.getPhoto(), mData.getTime(),
                mData.getChatJID(), senderJID,
                mData.isIncoming(), mTimeMulti);

        mPhoto.setPacketID(mData.getPacketID());
        mPhoto.setOnClickListener(onBubbleClick);
        mPhoto.setOnLongClickListener(onBubbleLongClick);
        super.showMultiLine();
        super.updateFontSize(mPhoto);
    }

    @Override
    public boolean isBubbleShown() {
        return true;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return mPhoto == null ? null : mPhoto.getBackgroundDrawable();
    }
}
