package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.milenex.rhmessenger.widget.library.PullToRefreshAdapterViewBase;

/**
 * A ListView with pull to refresh. The inner list is built from this view's XML attributes.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new ListView(context, attrs);
		// The XML id stays with this container.
		list.setId(android.R.id.list);
		// The loading row sits above the items as a header, so item positions count it (callers subtract one).
		list.addHeaderView(new FrameLayout(context), null, false);
		return list;
	}
}
