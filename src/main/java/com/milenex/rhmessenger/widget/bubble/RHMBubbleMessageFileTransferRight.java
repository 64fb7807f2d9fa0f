/*
 * Supplies the right-hand file-transfer bubble. Both constructors hand their arguments to the
 * superclass, and the one override selects the right layout resource.
 */
package com.milenex.rhmessenger.widget.bubble;

import android.content.Context;
import android.util.AttributeSet;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleCombMessageFileTransfer;

/**
 * Right-hand bubble over RHMBubbleCombMessageFileTransfer; it differs from the left variant only in its layout.
 */
public class RHMBubbleMessageFileTransferRight extends RHMBubbleCombMessageFileTransfer {

    /**
     * Creating the view from code gives it no XML attributes, so null is passed on for attrs.
     */
    public RHMBubbleMessageFileTransferRight(Context context) {
        super(context, null);
    }

    public RHMBubbleMessageFileTransferRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getBubbleLayout() {
        // The only value that sets this class apart from the left-hand file-transfer bubble.
        return R.layout.ui_bubble_message_file_transfer_right;
    }
}
