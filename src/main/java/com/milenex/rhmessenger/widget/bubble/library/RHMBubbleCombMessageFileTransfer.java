/*
 * Bubble that combines message text with a file-transfer view for a document. init runs the parent
 * setup and then binds both children from convertView. updateContent draws the text and then the
 * document, and each step returns early when mData or its child is missing. The two children share
 * mTimeMulti and the same click handlers, and the background is taken from the text child.
 */
package com.milenex.rhmessenger.widget.bubble.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.chat.RHMChatFileTransfer;
import com.milenex.rhmessenger.widget.chat.RHMChatMessage;

public abstract class RHMBubbleCombMessageFileTransfer extends RHMBubbleParent {
    private RHMChatMessage mMessage;
    private RHMChatFileTransfer rhmChatFileTransfer;

    public RHMBubbleCombMessageFileTransfer(Context context) {
        super(context, null);
    }

    public RHMBubbleCombMessageFileTransfer(Context context,
                                            AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        mMessage = (RHMChatMessage) convertView.findViewById(R.id.bubble_message);
        rhmChatFileTransfer = (RHMChatFileTransfer) convertView.findViewById(R.id.bubble_file_transfer);
    }

    @Override
    public void updateContent() {
        updateMessage();
        updateDocument();
    }

    private void updateMessage() {
        if (mData == null || mMessage == null) return;
        mMessage.setVisibility(View.VISIBLE);
        mMessage.initiateContent(mData.getText(), mData.getTime(), true, mData.getBubbleType(), mTimeMulti);
        mMessage.setOnClickListener(onBubbleClick);
        mMessage.setOnLongClickListener(onBubbleLongClick);
        super.updateFontSize(mMessage);
    }

    private void updateDocument() {
        if (mData == null || rhmChatFileTransfer == null) return;
        // The highlight is attached only in delete state and cleared otherwise, so the document
        // view drops it on the next update after delete mode ends.
        rhmChatFileTransfer.setBubbleHighLight(isInDeleteState ? onBubbleHighlight : null);
        rhmChatFileTransfer.setVisibility(View.VISIBLE);
        // The argument order differs from the photo view: mTimeMulti comes third, ahead of the
        // chat JID and the sender JID, and the sender JID is taken from getSenderJID rather than
        // read from mData.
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
        return mMessage == null ? null : mMessage.getBackgroundDrawable();
    }
}
