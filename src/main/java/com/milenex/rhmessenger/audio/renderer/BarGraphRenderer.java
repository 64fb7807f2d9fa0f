package com.milenex.rhmessenger.audio.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws the packed FFT bytes (re/im pairs, see AudioVisualizerThread) as vertical bars, one per
 * divisions-th bin, growing from the bottom edge (or from the top when top is set).
 */
public class BarGraphRenderer {
    private final int divisions;
    private final Paint paint;
    private final boolean top;

    public BarGraphRenderer(int divisions, Paint paint, boolean top) {
        this.divisions = divisions;
        this.paint = paint;
        this.top = top;
    }

    public void render(Canvas canvas, byte[] fft, Rect rect) {
        int bars = fft.length / (2 * divisions);
        if (bars == 0) {
            return;
        }
        for (int i = 0; i < bars; i++) {
            int index = 2 * divisions * i;
            byte re = fft[index];
            byte im = fft[index + 1];
            float magnitude = re * re + im * im;
            float db = magnitude > 0 ? (float) (10 * Math.log10(magnitude)) : 0;
            float x = rect.width() * (i + 0.5f) / bars;
            float height = Math.min(rect.height(), db * rect.height() / 45f);
            if (top) {
                canvas.drawLine(x, 0, x, height, paint);
            } else {
                canvas.drawLine(x, rect.height(), x, rect.height() - height, paint);
            }
        }
    }
}
