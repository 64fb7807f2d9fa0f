package com.milenex.rhmessenger.widget.bubble;

import android.content.Context;
import android.util.AttributeSet;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleCombMessagePhoto;

/**
 * Right-hand bubble over RHMBubbleCombMessagePhoto; it differs from the left variant only in its layout.
 */
public class RHMBubbleMessagePhotoRight extends RHMBubbleCombMessagePhoto {

    public RHMBubbleMessagePhotoRight(Context context) {
        super(context, null);
    }

    public RHMBubbleMessagePhotoRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getBubbleLayout() {
        return R.layout.ui_bubble_message_photo_right;
    }
}
