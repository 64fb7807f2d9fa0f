package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.milenex.rhmessenger.widget.library.PullToRefreshAdapterViewBase;

/**
 * A SwipeListView with pull to refresh. The swipe attributes (swipeFrontView, swipeMode, ...)
 * given in XML go to the inner list.
 */
public class PullToRefreshSwipeListView extends PullToRefreshAdapterViewBase<SwipeListView> {

	public PullToRefreshSwipeListView(Context context) {
		super(context);
	}

	public PullToRefreshSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected SwipeListView createRefreshableView(Context context, AttributeSet attrs) {
		SwipeListView list = new SwipeListView(context, attrs);
		// The XML id stays with this container.
		list.setId(android.R.id.list);
		return list;
	}
}
