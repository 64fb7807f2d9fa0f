package com.milenex.rhmessenger.widget.bubble;

import android.content.Context;
import android.util.AttributeSet;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleOnlyFileTransfer;

/**
 * Right-hand bubble over RHMBubbleOnlyFileTransfer; it differs from the left variant only in its layout.
 */
public class RHMBubbleFileTransferRight extends RHMBubbleOnlyFileTransfer {

    public RHMBubbleFileTransferRight(Context context) {
        super(context, null);
    }

    public RHMBubbleFileTransferRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getBubbleLayout() {
        return R.layout.ui_bubble_only_file_transfer_right;
    }
}
