/*
 * Bubble that holds only a file-transfer view for a document. init binds bubble_file_transfer
 * after the parent setup. updateContent fills the view from mData, applies the delete-state
 * highlight and the shared listeners, shows the multi-line area and sets the font size. It returns
 * early while mData or the view is null. The background drawable comes from the same view.
 */
package com.milenex.rhmessenger.widget.bubble.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.chat.RHMChatFileTransfer;

public abstract class RHMBubbleOnlyFileTransfer extends RHMBubbleParent {
    private RHMChatFileTransfer rhmChatFileTransfer;

    public RHMBubbleOnlyFileTransfer(Context context) {
        super(context, null);
    }

    public RHMBubbleOnlyFileTransfer(Context context,
                                        AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        rhmChatFileTransfer = (RHMChatFileTransfer) convertView.findViewById(R.id.bubble_file_transfer);
    }

    @Override
    public void updateContent() {
        if (mData == null || rhmChatFileTransfer == null) return;
        rhmChatFileTransfer.setBubbleHighLight(isInDeleteState ? onBubbleHighlight : null);
        rhmChatFileTransfer.setVisibility(View.VISIBLE);
        // mTimeMulti comes third, before the chat JID and the sender JID from getSenderJID, which
        // is the same order used in the text-and-file bubble.
        rhmChatFileTransfer.initiateContent(mData.getDocumentData(), mData.getTime(), mTimeMulti, mData.getChatJID(), getSenderJID(), mData.isIncoming());
        rhmChatFileTransfer.setOnClickListener(onBubbleClick);
        rhmChatFileTransfer.setOnLongClickListener(onBubbleLongClick);
        super.showMultiLine();
        super.updateFontSize(rhmChatFileTransfer);
    }

    @Override
    public boolean isBubbleShown() {
        return true;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return rhmChatFileTransfer == null ? null : rhmChatFileTransfer.getBackgroundDrawable();
    }
}
