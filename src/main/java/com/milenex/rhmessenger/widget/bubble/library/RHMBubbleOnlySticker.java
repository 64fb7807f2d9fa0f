/*
 * Shows a sticker message through the RHMChatSticker child of the inflated layout, binding it like
 * the other bubbles but reporting isBubbleShown as false. Its extra behaviour is the failed-send
 * path. showRetrySendMessage asks StickerManager whether the sticker's key is inactive, and if so
 * it replaces the parent's retry prompt with an ErrorMessage dialog wired to onRetryDelete.
 */
package com.milenex.rhmessenger.widget.bubble.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.milenex.inphochat.stickers.manager.StickerManager;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.ErrorMessage;
import com.milenex.rhmessenger.widget.RHMToast;
import com.milenex.rhmessenger.widget.chat.RHMChatSticker;

public abstract class RHMBubbleOnlySticker extends RHMBubbleParent {

    private RHMChatSticker mSticker;

    public RHMBubbleOnlySticker(Context context) {
        super(context, null);
    }

    public RHMBubbleOnlySticker(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        mSticker = (RHMChatSticker) convertView.findViewById(R.id.bubble_sticker);
    }

    @Override
    public void updateContent() {
        if (mData == null || mSticker == null) {
            return;
        }

        mSticker.setBubbleHighLight(isInDeleteState ? onBubbleHighlight : null);
        mSticker.setVisibility(View.VISIBLE);
        mSticker.initiateContent(mData.getSticker(), mData.getTime(), mTimeMulti);
        mSticker.setOnClickListener(onBubbleClick);
        mSticker.setOnLongClickListener(onBubbleLongClick);
        showMultiLine();
        super.updateFontSize(mSticker);
    }

    @Override
    public boolean isBubbleShown() {
        return false;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return mSticker == null ? null : mSticker.getBackgroundDrawable();
    }

    @Override
    public void showRetrySendMessage() {
        // Falls through to the parent's retry prompt when the key is null or StickerManager does
        // not report it inactive. When there is no sticker child at all, control skips this check
        // and the dialog below is shown instead.
        if (mSticker != null) {
            String stickerKey = mSticker.getStickerKey();
            if (stickerKey == null || !StickerManager.getInstance().isInActiveSticker(stickerKey)) {
                super.showRetrySendMessage();
                return;
            }
        }


        // The dialog is built inside a Runnable posted to this view's message queue, so it is
        // created and shown on the UI thread after the current work finishes. It uses
        // ToastButtonType.Single, the failed-delete string and onRetryDelete.
        post(new Runnable() {
            @Override
            public void run() {
                ErrorMessage retryMessage = new ErrorMessage(getContext(),
                        getContext().getString(R.string.alert_dialog_message_failed_title),
                        getContext().getString(R.string.alert_dialog_message_sticker_failed_content),
                        true,
                        RHMToast.ToastButtonType.Single,
                        null,
                        getContext().getString(R.string.alert_dialog_message_failed_delete),
                        null,
                        onRetryDelete);

                retryMessage.show();
            }
        });


    }
}
