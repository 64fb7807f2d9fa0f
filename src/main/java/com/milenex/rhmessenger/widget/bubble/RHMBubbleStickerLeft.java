/*
 * Left-side sticker bubble that inherits all behavior from RHMBubbleOnlySticker and only picks the
 * layout that getBubbleLayout reports.
 */
package com.milenex.rhmessenger.widget.bubble;

import android.content.Context;
import android.util.AttributeSet;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleOnlySticker;

public class RHMBubbleStickerLeft extends RHMBubbleOnlySticker {

    public RHMBubbleStickerLeft(Context context) {
        // Null attributes are passed, which is the path used when the view is built in code.
        super(context, null);
    }

    public RHMBubbleStickerLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getBubbleLayout() {
        return R.layout.ui_bubble_only_sticker_left;
    }
}
