/*
 * View pager that, when its parent allows a height of at most some value, shrinks its height to
 * the measured height of its first child instead of taking all the allowed space.
 */
package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class RHMBannerPager extends ViewPager {
	public RHMBannerPager(Context context) {
		super(context);
	}

	public RHMBannerPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The first pass sets the measured width and the largest allowed height used below.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// With EXACTLY or UNSPECIFIED height modes, the first pass result stands.
		Boolean isHeightAtMost = (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST);
		if (isHeightAtMost) {
		    int height = getMeasuredHeight();
		    int width  = getMeasuredWidth();
		    widthMeasureSpec  = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		    // Only the child at index 0 decides the height. For example, an allowed height of 800
		    // and a child needing 300 give a pager 300 tall.
		    if (getChildCount()>0) {
		    	View child = getChildAt(0);
		    	child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
		    	height = child.getMeasuredHeight();
		    }
		    heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		    // A second pass with an exact height makes the pager and its pages lay out at the
		    // wrapped height.
		    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
}
