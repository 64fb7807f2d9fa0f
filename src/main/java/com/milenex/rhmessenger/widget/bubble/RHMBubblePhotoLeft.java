package com.milenex.rhmessenger.widget.bubble;

import android.content.Context;
import android.util.AttributeSet;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleOnlyPhoto;

/**
 * Left-hand bubble over RHMBubbleOnlyPhoto; it differs from the right variant only in its layout.
 */
public class RHMBubblePhotoLeft extends RHMBubbleOnlyPhoto {

    public RHMBubblePhotoLeft(Context context) {
        super(context, null);
    }

    public RHMBubblePhotoLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getBubbleLayout() {
        return R.layout.ui_bubble_only_photo_left;
    }
}
