/*
 * Image view that sizes itself from its drawable's aspect ratio within the given measure specs,
 * with the height capped at twice the width. Without a drawable it measures as 0 x 0.
 */
package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RHMBannerImage extends ImageView {
	
	public RHMBannerImage(Context context) {
		super(context);
	}

	public RHMBannerImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RHMBannerImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
		Drawable d = getDrawable();

		if(d==null){
			setMeasuredDimension(0, 0);
		}
		else{
			float imageSideRatio = (float)d.getIntrinsicWidth() / (float)d.getIntrinsicHeight();
			float viewSideRatio = (float)MeasureSpec.getSize(widthMeasureSpec) / (float)MeasureSpec.getSize(heightMeasureSpec);
			// When the image ratio is at least the available area's ratio, width is filled and
			// height is derived from it. Otherwise height is filled and width is derived.
			if(imageSideRatio >= viewSideRatio){
				// Image is wider than the display (ratio)
				int width = MeasureSpec.getSize(widthMeasureSpec);
				// For example, a width of 1000 and a 2:1 image give a height of 500. A width of
				// 400 and a ratio of 0.25 give 1600, which is capped to 800.
				int height = (int)(width / imageSideRatio);
				if (height > (width*2)) {
					height = width * 2;
				}
				setMeasuredDimension(width, height);
			}
			else{
				// Image is taller than the display.
				int height = MeasureSpec.getSize(heightMeasureSpec);
				// For example, a height of 1000 and a ratio of 0.5 give a width of 500, so the
				// height is kept. A ratio of 0.25 gives a width of 250, and the height is capped
				// to 500.
				int width = (int)(height * imageSideRatio);
				if (height > (width * 2)) {
					height = width * 2;
				}
				setMeasuredDimension(width, height);
			}
		}
	}

}
