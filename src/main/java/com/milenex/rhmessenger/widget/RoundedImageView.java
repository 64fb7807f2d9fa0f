/*
 * Clips the view's own drawing to a rounded rectangle the size of the view, rebuilt on each draw
 * from cornerRadius, which comes from the layout attribute or from setCornerRadius.
 */
package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.milenex.rhmessenger.R;

/**
 * An ImageView whose picture has rounded corners (corner_radius attribute or setCornerRadius).
 */
public class RoundedImageView extends ImageView {
	/**
	 * Reused on every draw and reset before each rebuild, so shapes from earlier sizes do not pile
	 * up.
	 */
	private final Path clip = new Path();
	private float cornerRadius;

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
		// Falls back to 0 when the attribute is absent, which gives square corners.
		cornerRadius = a.getDimension(R.styleable.RoundedImageView_corner_radius, 0);
		a.recycle();
	}

	public void setCornerRadius(float cornerRadius) {
		this.cornerRadius = cornerRadius;
		// Requests a redraw so the new radius shows without waiting for another change.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		clip.reset();
		clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadius, cornerRadius, Path.Direction.CW);
		// The save and restore pair confines the clip to super.onDraw; without the restore,
		// anything drawn on this canvas afterwards would stay clipped.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
