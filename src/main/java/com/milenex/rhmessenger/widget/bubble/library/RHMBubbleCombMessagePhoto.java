/*
 * Bubble that combines message text with a photo. init binds both children after the parent setup.
 * updateContent draws the text and then the photo, and each step is skipped when mData or the
 * child view is null. The photo step also forwards the packet id and reads the sender JID straight
 * from the data, and the background comes from the text child.
 */
package com.milenex.rhmessenger.widget.bubble.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.chat.RHMChatMessage;
import com.milenex.rhmessenger.widget.chat.RHMChatPhoto;

public abstract class RHMBubbleCombMessagePhoto extends RHMBubbleParent {
    private RHMChatMessage mMessage;
    private RHMChatPhoto mPhoto;

    public RHMBubbleCombMessagePhoto(Context context) {
        super(context, null);
    }

    public RHMBubbleCombMessagePhoto(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        mMessage = (RHMChatMessage) convertView.findViewById(R.id.bubble_message);
        mPhoto = (RHMChatPhoto) convertView.findViewById(R.id.bubble_photo);
    }

    @Override
    public void updateContent() {
        updateMessage();
        updatePhoto();
    }

    private void updateMessage() {
        if (mData == null || mMessage == null) return;
        mMessage.setVisibility(View.VISIBLE);
        mMessage.initiateContent(mData.getText(), mData.getTime(), true, mData.getBubbleType(), mTimeMulti);
        mMessage.setOnClickListener(onBubbleClick);
        mMessage.setOnLongClickListener(onBubbleLongClick);
        super.updateFontSize(mMessage);
    }

    private void updatePhoto() {
        if (mData == null || mPhoto == null) return;
        mPhoto.setBubbleHighLight(isInDeleteState ? onBubbleHighlight : null);
        // This stays null when the message has no sender, so the photo view gets a null sender JID
        // rather than this code failing on getSender().
        String senderJID = null;
        if (mData.getSender() != null) {
            senderJID = mData.getSender().getSenderJID();
        }
        mPhoto.setVisibility(View.VISIBLE);
        mPhoto.initiateContent(mData.getPhoto(), mData.getTime(), mData.getChatJID(), senderJID, mData.isIncoming(), mTimeMulti);
        // The packet id is passed separately, after initiateContent has received the photo and its
        // chat details.
        mPhoto.setPacketID(mData.getPacketID());
        mPhoto.setOnClickListener(onBubbleClick);
        mPhoto.setOnLongClickListener(onBubbleLongClick);
        // showMultiLine is called with no arguments, the same call the contact and file-transfer
        // bubbles use.
        super.showMultiLine();
        super.updateFontSize(mPhoto);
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
