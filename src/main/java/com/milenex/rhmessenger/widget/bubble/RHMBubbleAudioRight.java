package com.milenex.rhmessenger.widget.bubble;

import android.content.Context;
import android.util.AttributeSet;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleOnlyAudio;

/**
 * Right-hand bubble over RHMBubbleOnlyAudio; it differs from the left variant only in its layout.
 */
public class RHMBubbleAudioRight extends RHMBubbleOnlyAudio {

    public RHMBubbleAudioRight(Context context) {
        super(context, null);
    }

    public RHMBubbleAudioRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getBubbleLayout() {
        return R.layout.ui_bubble_only_audio_right;
    }
}
