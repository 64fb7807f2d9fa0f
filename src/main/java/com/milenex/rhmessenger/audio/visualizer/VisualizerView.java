/*
 * View that stores the latest FFT byte array and redraws itself. updateVisualizerFFT stores the
 * array and invalidates, and onDraw hands it, with a rect the size of the view, to each added
 * renderer in turn. Nothing is drawn until the first array arrives.
 */
package com.milenex.rhmessenger.audio.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.milenex.rhmessenger.audio.renderer.BarGraphRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the level of the recording: each renderer draws the latest FFT bytes.
 */
public class VisualizerView extends View {
    private final List<BarGraphRenderer> renderers = new ArrayList<BarGraphRenderer>();
    private final Rect rect = new Rect();
    /**
     * Held by reference, so the caller's later changes to the array show at the next draw.
     */
    private byte[] fftBytes;

    public VisualizerView(Context context) {
        super(context);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addRenderer(BarGraphRenderer renderer) {
        if (renderer != null) {
            renderers.add(renderer);
        }
    }

    public void updateVisualizerFFT(byte[] bytes) {
        fftBytes = bytes;
        // invalidate only schedules onDraw, and it must be called on the UI thread.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (fftBytes == null) {
            return;
        }
        // One Rect is reused for every draw rather than allocated in onDraw.
        rect.set(0, 0, getWidth(), getHeight());
        for (BarGraphRenderer renderer : renderers) {
            renderer.render(canvas, fftBytes, rect);
        }
    }
}
