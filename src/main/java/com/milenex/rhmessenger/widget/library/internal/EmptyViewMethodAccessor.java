package com.milenex.rhmessenger.widget.library.internal;

import android.view.View;

/**
 * Allows API compatibility with ListView. FOR INTERNAL USE ONLY!
 */
public interface EmptyViewMethodAccessor {

	/**
	 * A proxy call which calls through to <code>AbsListView.setEmptyView(View)</code>
	 */
	void setEmptyView(View emptyView);

	/**
	 * A proxy call which sets the empty view internally.
	 */
	void setEmptyViewInternal(View emptyView);
}
