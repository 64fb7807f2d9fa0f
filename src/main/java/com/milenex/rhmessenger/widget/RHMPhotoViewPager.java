package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The ViewPager of the image viewer. A pinch inside a zoomed page can hand it pointer indexes
 * that are gone; such an event is left to the page instead of ending the app.
 */
public class RHMPhotoViewPager extends ViewPager {

	public RHMPhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
