package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView with an index bar (IndexScroller) on its right edge, shown once
 * setFastScrollEnabled(true) is called. The adapter must be a SectionIndexer.
 */
public class IndexableListView extends ListView {
	private IndexScroller scroller;
	private IndexScroller.OnIndexClicked onIndexClicked;

	public IndexableListView(Context context) {
		super(context);
	}

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows or removes the index bar in place of the platform's fast scroll thumb.
	 */
	@Override
	public void setFastScrollEnabled(boolean enabled) {
		if (enabled && scroller == null) {
			scroller = new IndexScroller(this);
			scroller.setOnIndexClicked(onIndexClicked);
		} else if (!enabled) {
			scroller = null;
		}
		invalidate();
	}

	public void setOnIndexClicked(IndexScroller.OnIndexClicked onIndexClicked) {
		this.onIndexClicked = onIndexClicked;
		if (scroller != null) {
			scroller.setOnIndexClicked(onIndexClicked);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (scroller != null) {
			scroller.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A touch on the bar is not for the rows under it.
		if (scroller != null && ev.getAction() == MotionEvent.ACTION_DOWN && scroller.contains(ev.getX(), ev.getY())) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (scroller != null && scroller.onTouchEvent(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (scroller != null) {
			scroller.onSizeChanged(w, h);
		}
	}
}
