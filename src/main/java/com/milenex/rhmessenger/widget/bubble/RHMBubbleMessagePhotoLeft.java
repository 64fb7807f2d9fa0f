package com.milenex.rhmessenger.widget.bubble;

import android.content.Context;
import android.util.AttributeSet;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleCombMessagePhoto;

/**
 * Left-hand bubble over RHMBubbleCombMessagePhoto; it differs from the right variant only in its layout.
 */
public class RHMBubbleMessagePhotoLeft extends RHMBubbleCombMessagePhoto {

    public RHMBubbleMessagePhotoLeft(Context context) {
        super(context, null);
    }

    public RHMBubbleMessagePhotoLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getBubbleLayout() {
        return R.layout.ui_bubble_message_photo_left;
    }
}
