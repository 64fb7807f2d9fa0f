package com.milenex.rhmessenger.widget.bubble;

import android.content.Context;
import android.util.AttributeSet;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleOnlyFileTransfer;

/**
 * Left-hand bubble over RHMBubbleOnlyFileTransfer; it differs from the right variant only in its layout.
 */
public class RHMBubbleFileTransferLeft extends RHMBubbleOnlyFileTransfer {

    public RHMBubbleFileTransferLeft(Context context) {
        super(context, null);
    }

    public RHMBubbleFileTransferLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getBubbleLayout() {
        return R.layout.ui_bubble_only_file_transfer_left;
    }
}
