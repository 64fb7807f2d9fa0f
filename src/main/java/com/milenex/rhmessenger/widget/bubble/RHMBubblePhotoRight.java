package com.milenex.rhmessenger.widget.bubble;

import android.content.Context;
import android.util.AttributeSet;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleOnlyPhoto;

/**
 * Right-hand bubble over RHMBubbleOnlyPhoto; it differs from the left variant only in its layout.
 */
public class RHMBubblePhotoRight extends RHMBubbleOnlyPhoto {

    public RHMBubblePhotoRight(Context context) {
        super(context, null);
    }

    public RHMBubblePhotoRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getBubbleLayout() {
        return R.layout.ui_bubble_only_photo_right;
    }
}
