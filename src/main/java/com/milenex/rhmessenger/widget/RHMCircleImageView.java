/*
 * Draws the picture through a circular clip centred in the view, using the shorter side as the
 * diameter.
 */
package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture cut to a circle (profile pictures).
 */
public class RHMCircleImageView extends ImageView {
	private final Path clip = new Path();

	public RHMCircleImageView(Context context) {
		super(context);
	}

	public RHMCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clip.reset();
		// The path is rebuilt on each draw so it follows the current size: a view 120 wide and 80
		// tall gets radius 40.
		clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// Restoring afterwards keeps the clip from affecting later drawing on the same canvas.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
