package com.milenex.rhmessenger.widget.bubble;

import android.content.Context;
import android.util.AttributeSet;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleOnlyAudio;

/**
 * Left-hand bubble over RHMBubbleOnlyAudio; it differs from the right variant only in its layout.
 */
public class RHMBubbleAudioLeft extends RHMBubbleOnlyAudio {

    public RHMBubbleAudioLeft(Context context) {
        super(context, null);
    }

    public RHMBubbleAudioLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getBubbleLayout() {
        return R.layout.ui_bubble_only_audio_left;
    }
}
