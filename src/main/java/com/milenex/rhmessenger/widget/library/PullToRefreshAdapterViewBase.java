/*
 * Connects an AbsListView to the pull logic. The list's own scroll callbacks drive two optional
 * listeners. The two readiness checks, which the base class asks during a drag, tell whether the
 * list already shows its first or last row fully. The one-flag state in mLastItemVisible turns the
 * continuous scroll stream into one event each time the end is reached.
 */
package com.milenex.rhmessenger.widget.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListAdapter;

/**
 * Pull to refresh around a list. The list's scroll events are passed on: scroll state changes to
 * the OnListViewScroll listener, and reaching the last item to the OnLastItemVisibleListener.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T>
		implements AbsListView.OnScrollListener {

	public static interface OnListViewScroll {

		/**
		 * @param state the list's new scroll state, an AbsListView.OnScrollListener.SCROLL_STATE_*
		 */
		void onListViewScroll(int state);
	}

	/**
	 * Both listeners may stay null. The callbacks then do nothing besides updating the flag.
	 */
	private OnListViewScroll mOnListViewScroll;
	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	/**
	 * Records whether the last item was visible at the previous onScroll, so a repeat is not
	 * reported twice.
	 */
	private boolean mLastItemVisible;

	public PullToRefreshAdapterViewBase(Context context) {
		this(context, null);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The super constructor has already built the list. Setting a different scroll listener on
		// it later would silence both callbacks here.
		getRefreshableView().setOnScrollListener(this);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	public final void setOnListViewScroll(OnListViewScroll listener) {
		mOnListViewScroll = listener;
	}

	public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnListViewScroll != null) {
			mOnListViewScroll.onListViewScroll(scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Told once each time the last item comes into view.
		boolean lastVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		// Fires only on the edge from false to true. For example, with 20 items, first 15 and 5
		// visible, 15+5 >= 20 triggers it once. Further scrolls within the end do not trigger it
		// again until the end has scrolled out of view.
		if (lastVisible && !mLastItemVisible && mOnLastItemVisibleListener != null) {
			mOnLastItemVisibleListener.onLastItemVisible();
		}
		// Stored even without a listener, so attaching one later does not fire for an end that was
		// already showing.
		mLastItemVisible = lastVisible;
	}

	@Override
	protected boolean isReadyForPullStart() {
		T list = getRefreshableView();
		// An empty list, or one with no child views laid out yet, counts as being at the top, so a
		// pull can start at once.
		if (list.getCount() == 0 || list.getChildCount() == 0) {
			return true;
		}
		// Child 0 is the first visible row. Its top at or below the top padding means the list
		// cannot scroll further up.
		return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		T list = getRefreshableView();
		// An empty list, or one not laid out yet, counts as being at the end.
		if (list.getCount() == 0 || list.getChildCount() == 0) {
			return true;
		}
		View last = list.getChildAt(list.getChildCount() - 1);
		// The last adapter item must be on screen, and its bottom must sit within the padded
		// height, so nothing is left to scroll.
		return list.getLastVisiblePosition() == list.getCount() - 1
				&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}
