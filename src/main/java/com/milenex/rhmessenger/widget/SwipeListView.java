/*
 * Follows each touch from down to up to decide whether it swipes a row sideways, scrolls the list
 * or is a tap. onInterceptTouchEvent and onTouchEvent both call startSwipe. Once a swipe starts,
 * moves go to moveFront and the release goes to endSwipe, which hands off to animateTo. The opened
 * map records which rows are open: layoutChildren and recycle read it to place reused rows, and it
 * is cleared on data changes and on adapter swaps. The list's own scroll listener stays internal
 * and forwards to the one a caller sets.
 */
package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.milenex.rhmessenger.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A ListView whose rows swipe sideways to show what lies behind them. A row holds a front view
 * (swipeFrontView id) over a back view (swipeBackView id). A sideways drag moves the front view;
 * let go past half the way, it settles open with offsetLeft (or offsetRight) pixels of it still in
 * sight, otherwise it slides back. Positions given to the listener and to closeAnimate are list
 * positions, header rows included.
 * Codes, as in the XML attributes: mode 0 none, 1 both, 2 right, 3 left; action 0 reveal. A side
 * swipes only when the mode allows it and its action is reveal.
 */
public class SwipeListView extends ListView {
	private static final int MODE_NONE = 0;
	private static final int MODE_BOTH = 1;
	private static final int MODE_RIGHT = 2;
	private static final int MODE_LEFT = 3;
	private static final int ACTION_REVEAL = 0;

	/**
	 * A value of 0 means no id is configured; lookups are then skipped, downFront stays null and
	 * no row can swipe.
	 */
	private int frontId;
	private int backId;
	private int swipeMode = MODE_BOTH;
	private int swipeActionLeft = ACTION_REVEAL;
	private int swipeActionRight = ACTION_REVEAL;
	private float offsetLeft;
	private float offsetRight;
	/**
	 * A value of 0 or less makes animateTo use config_shortAnimTime instead.
	 */
	private long animationTime;
	private boolean swipeOpenOnLongPress;
	private boolean swipeCloseAllItemsWhenMoveList = true;
	private SwipeListViewListener swipeListViewListener;
	private OnScrollListener onScrollListener;

	/** Open rows: position to -1 (opened to the left) or 1 (to the right). */
	private final SparseIntArray opened = new SparseIntArray();
	/**
	 * Distance in pixels a finger must travel before a drag counts as vertical or sideways.
	 */
	private final int touchSlop;

	private ListAdapter adapter;
	/**
	 * startSwipe resets downX to the point where the swipe begins; startX is the front view's
	 * translation at that moment, so moveFront adds the drag to wherever the row already was.
	 */
	private float downX, downY, startX;
	/**
	 * downPosition is a list position; downMode is this gesture's mode, from the listener or
	 * swipeMode; downFront is null whenever the current gesture may not swipe a row.
	 */
	private int downPosition = INVALID_POSITION;
	private int downMode;
	private View downFront;
	private boolean swiping;
	private boolean longPressOpened;

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeListView);
			frontId = a.getResourceId(R.styleable.SwipeListView_swipeFrontView, 0);
			backId = a.getResourceId(R.styleable.SwipeListView_swipeBackView, 0);
			swipeMode = a.getInt(R.styleable.SwipeListView_swipeMode, MODE_BOTH);
			swipeActionLeft = a.getInt(R.styleable.SwipeListView_swipeActionLeft, ACTION_REVEAL);
			swipeActionRight = a.getInt(R.styleable.SwipeListView_swipeActionRight, ACTION_REVEAL);
			offsetLeft = a.getDimension(R.styleable.SwipeListView_swipeOffsetLeft, 0);
			offsetRight = a.getDimension(R.styleable.SwipeListView_swipeOffsetRight, 0);
			animationTime = a.getInt(R.styleable.SwipeListView_swipeAnimationTime, 0);
			swipeOpenOnLongPress = a.getBoolean(R.styleable.SwipeListView_swipeOpenOnLongPress, false);
			swipeCloseAllItemsWhenMoveList = a.getBoolean(R.styleable.SwipeListView_swipeCloseAllItemsWhenMoveList, true);
			a.recycle();
		}
		// Calls super directly because the override below only stores the caller's listener, so
		// this internal listener is the one the list actually notifies.
		super.setOnScrollListener(scrollListener);
	}

	public void setSwipeListViewListener(SwipeListViewListener swipeListViewListener) {
		this.swipeListViewListener = swipeListViewListener;
	}

	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	public void setSwipeActionLeft(int swipeActionLeft) {
		this.swipeActionLeft = swipeActionLeft;
	}

	public void setSwipeActionRight(int swipeActionRight) {
		this.swipeActionRight = swipeActionRight;
	}

	/**
	 * @param offsetLeft pixels of the front view left in sight when a row is opened to the left
	 */
	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	public void setOffsetRight(float offsetRight) {
		this.offsetRight = offsetRight;
	}

	/**
	 * @param animationTime in ms; 0 uses the system's short animation time
	 */
	public void setAnimationTime(long animationTime) {
		this.animationTime = animationTime;
	}

	public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
		this.swipeOpenOnLongPress = swipeOpenOnLongPress;
	}

	public void setSwipeCloseAllItemsWhenMoveList(boolean swipeCloseAllItemsWhenMoveList) {
		this.swipeCloseAllItemsWhenMoveList = swipeCloseAllItemsWhenMoveList;
	}

	/**
	 * Rows are forgotten as open whenever the data changes, since positions move with it.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		// Open states belong to the old data, so they are dropped before the new adapter is
		// attached.
		opened.clear();
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Only stored; scrollListener forwards to it, so closing rows on scroll keeps working.
		onScrollListener = l;
	}

	/**
	 * Called by adapters from getView with a reused row: the row takes the open state of its new
	 * position, and its front and back views report taps to the listener.
	 * @param position the adapter position
	 */
	public void recycle(View convertView, int position) {
		View front = frontId != 0 ? convertView.findViewById(frontId) : null;
		if (front != null) {
			// Adds the header count because opened is keyed by list position while the adapter
			// passes its own position; with one header, adapter position 3 reads key 4. A view not
			// yet laid out has width 0, which gives translation 0, and layoutChildren sets it
			// again after layout.
			front.setTranslationX(openedX(position + getHeaderViewsCount(), convertView.getWidth()));
			front.setOnClickListener(frontClick);
		}
		View back = backId != 0 ? convertView.findViewById(backId) : null;
		if (back != null) {
			back.setOnClickListener(backClick);
		}
	}

	public void closeAnimate(int position) {
		// A state of 0 means the row is closed, so there is nothing to animate or report.
		int state = opened.get(position, 0);
		if (state == 0) {
			return;
		}
		View front = frontOf(position);
		if (front != null) {
			animateTo(front, position, 0);
		} else {
			opened.delete(position);
			if (swipeListViewListener != null) {
				swipeListViewListener.onClosed(position, state > 0);
			}
		}
	}

	public void closeOpenedItems() {
		// Keys are copied first because closeAnimate deletes entries from opened.
		int[] positions = new int[opened.size()];
		for (int i = 0; i < positions.length; i++) {
			positions[i] = opened.keyAt(i);
		}
		for (int position : positions) {
			closeAnimate(position);
		}
	}

	/**
	 * Hands the checked rows to the listener's onDismiss, last position first, and clears the
	 * checks. Nothing happens when no row is checked.
	 */
	public void dismissSelected() {
		SparseBooleanArray checked = getCheckedItemPositions();
		List<Integer> positions = new ArrayList<Integer>();
		// The null check covers getCheckedItemPositions returning null when the choice mode is
		// none.
		for (int i = 0; checked != null && i < checked.size(); i++) {
			if (checked.valueAt(i)) {
				positions.add(checked.keyAt(i));
			}
		}
		if (positions.isEmpty()) {
			return;
		}
		// Sorted in descending order so that removing items one by one does not shift the
		// positions still to come; checks at 2 and 5 arrive as [5, 2].
		Collections.sort(positions, Collections.reverseOrder());
		int[] reverseSorted = new int[positions.size()];
		for (int i = 0; i < reverseSorted.length; i++) {
			reverseSorted[i] = positions.get(i);
		}
		clearChoices();
		if (swipeListViewListener != null) {
			swipeListViewListener.onDismiss(reverseSorted);
		}
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// Reused rows show the open state of the position they now hold.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			View front = frontId != 0 ? child.findViewById(frontId) : null;
			// Skips the row under the finger while it is being dragged, so a layout pass does not
			// snap it back to its stored state.
			if (front != null && !(swiping && front == downFront)) {
				front.setTranslationX(openedX(getFirstVisiblePosition() + i, child.getWidth()));
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A ViewGroup consults onInterceptTouchEvent on every down, so gesture state is set up
			// only here and onTouchEvent relies on it.
			startTouch(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the rest of the gesture away from the row's child views; later
			// moves arrive in onTouchEvent.
			if (startSwipe(ev)) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(longPress);
			// After a long press opened the row, the row gets no click.
			if (longPressOpened) {
				longPressOpened = false;
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Reached when the list itself receives the moves, so a swipe can also start here.
			if (!swiping && startSwipe(ev)) {
				// The list stops treating the gesture as a tap or a scroll.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (swiping) {
				moveFront(ev.getX());
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(longPress);
			longPressOpened = false;
			if (swiping) {
				endSwipe();
				return true;
			}
			downFront = null;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startTouch(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		swiping = false;
		longPressOpened = false;
		downFront = null;
		downPosition = pointToPosition((int) downX, (int) downY);
		if (downPosition == INVALID_POSITION) {
			return;
		}
		// Touching another row closes the rows left open.
		for (int i = opened.size() - 1; i >= 0; i--) {
			if (opened.keyAt(i) != downPosition) {
				closeAnimate(opened.keyAt(i));
			}
		}
		View child = getChildAt(downPosition - getFirstVisiblePosition());
		downFront = child != null && frontId != 0 ? child.findViewById(frontId) : null;
		if (downFront == null) {
			return;
		}
		// Attaches click listeners to rows that never went through recycle, so their taps still
		// reach the listener.
		if (!downFront.hasOnClickListeners()) {
			downFront.setOnClickListener(frontClick);
		}
		View back = backId != 0 ? child.findViewById(backId) : null;
		if (back != null && !back.hasOnClickListeners()) {
			back.setOnClickListener(backClick);
		}
		// A return of -1 from the listener means the list-wide swipeMode applies.
		int rowMode = swipeListViewListener != null ? swipeListViewListener.onChangeSwipeMode(downPosition) : -1;
		downMode = rowMode != -1 ? rowMode : swipeMode;
		// A long press only opens a row that is closed.
		if (swipeOpenOnLongPress && opened.get(downPosition, 0) == 0) {
			postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
		}
	}

	/**
	 * @return whether this move starts a sideways swipe of the touched row
	 */
	private boolean startSwipe(MotionEvent ev) {
		if (downFront == null || swiping) {
			return swiping;
		}
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		// Vertical movement wins only once it passes the slop and exceeds the sideways movement;
		// with a slop of 8, dx 5 and dy 20 let go of the row for this gesture.
		if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
			// An up or down gesture scrolls the list; the row stays put.
			downFront = null;
			removeCallbacks(longPress);
			return false;
		}
		int state = opened.get(downPosition, 0);
		// An open row may always be dragged so it can close; a closed row may only move toward a
		// side that canOpen allows.
		if (Math.abs(dx) <= touchSlop || (state == 0 && !canOpen(dx < 0 ? -1 : 1))) {
			return false;
		}
		swiping = true;
		removeCallbacks(longPress);
		if (getParent() != null) {
			// Keeps parents from taking the gesture away once the row is swiping.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// Restarting from here makes the row move from where it is instead of jumping by the slop
		// already travelled.
		downX = ev.getX();
		startX = downFront.getTranslationX();
		if (swipeListViewListener != null) {
			if (state == 0) {
				swipeListViewListener.onStartOpen(downPosition, dx < 0 ? swipeActionLeft : swipeActionRight, dx > 0);
			} else {
				swipeListViewListener.onStartClose(downPosition, state > 0);
			}
		}
		return true;
	}

	private void moveFront(float x) {
		int state = opened.get(downPosition, 0);
		int width = downFront.getWidth();
		// With width 400 and offsetLeft 100, a closed row that may only open left is clamped to
		// the range -300 to 0.
		float min = (state < 0 || canOpen(-1)) ? -openDistance(-1, width) : 0;
		float max = (state > 0 || canOpen(1)) ? openDistance(1, width) : 0;
		// With startX 0, downX 50 and x 10, the translation becomes -40, then it is clamped.
		float t = Math.max(min, Math.min(max, startX + x - downX));
		downFront.setTranslationX(t);
		if (swipeListViewListener != null) {
			swipeListViewListener.onMove(downPosition, t);
		}
	}

	private void endSwipe() {
		float t = downFront.getTranslationX();
		// A translation of 0 yields dir 1, but open is then false because of the t != 0 test.
		int dir = t < 0 ? -1 : 1;
		float distance = openDistance(dir, downFront.getWidth());
		// The row opens past half the open distance; with a distance of 300, |t| of 160 opens and
		// 140 closes. A distance of 0, when the offset is at least the width, never opens.
		boolean open = t != 0 && distance > 0 && Math.abs(t) > distance / 2;
		animateTo(downFront, downPosition, open ? dir : 0);
		swiping = false;
		downFront = null;
	}

	private boolean canOpen(int dir) {
		if (dir < 0) {
			return (downMode == MODE_BOTH || downMode == MODE_LEFT) && swipeActionLeft == ACTION_REVEAL;
		}
		return (downMode == MODE_BOTH || downMode == MODE_RIGHT) && swipeActionRight == ACTION_REVEAL;
	}

	/**
	 * Never negative: an offset wider than the row gives 0.
	 */
	private float openDistance(int dir, int width) {
		return Math.max(0, width - (dir < 0 ? offsetLeft : offsetRight));
	}

	private float openedX(int position, int width) {
		int state = opened.get(position, 0);
		// Multiplying by state supplies the sign, so rows opened to the left sit at negative x.
		return state == 0 ? 0 : state * openDistance(state, width);
	}

	private View frontOf(int position) {
		// Returns null when the position is not on screen.
		View child = getChildAt(position - getFirstVisiblePosition());
		return child != null && frontId != 0 ? child.findViewById(frontId) : null;
	}

	private void animateTo(View front, final int position, final int dir) {
		// The state is written before the animation starts, so layoutChildren and repeated calls
		// see the target at once; the old value is kept for onClosed.
		final int previous = opened.get(position, 0);
		if (dir == 0) {
			opened.delete(position);
		} else {
			opened.put(position, dir);
		}
		long duration = animationTime > 0 ? animationTime
				: getResources().getInteger(android.R.integer.config_shortAnimTime);
		front.animate().translationX(openedX(position, front.getWidth())).setDuration(duration)
				.withEndAction(new Runnable() {
					@Override
					public void run() {
						if (swipeListViewListener == null) {
							return;
						}
						// Closing a row that was already closed reports nothing.
						if (dir != 0) {
							swipeListViewListener.onOpened(position, dir > 0);
						} else if (previous != 0) {
							swipeListViewListener.onClosed(position, previous > 0);
						}
					}
				});
	}

	private final Runnable longPress = new Runnable() {
		@Override
		public void run() {
			// Left is chosen when both sides are allowed.
			int dir = canOpen(-1) ? -1 : (canOpen(1) ? 1 : 0);
			// downFront is null once a vertical scroll has taken the gesture; a running swipe also
			// blocks the long press.
			if (downFront == null || swiping || dir == 0) {
				return;
			}
			longPressOpened = true;
			if (swipeListViewListener != null) {
				swipeListViewListener.onStartOpen(downPosition, dir < 0 ? swipeActionLeft : swipeActionRight, dir > 0);
			}
			animateTo(downFront, downPosition, dir);
		}
	};

	private final View.OnClickListener frontClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reports the list position, header rows included.
			int position = getPositionForView(v);
			if (position != INVALID_POSITION && swipeListViewListener != null) {
				swipeListViewListener.onClickFrontView(position);
			}
		}
	};

	private final View.OnClickListener backClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = getPositionForView(v);
			if (position != INVALID_POSITION && swipeListViewListener != null) {
				swipeListViewListener.onClickBackView(position);
			}
		}
	};

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Positions shift with the data, so every open state is dropped; the next
			// layoutChildren moves the front views back to 0.
			opened.clear();
			if (swipeListViewListener != null) {
				swipeListViewListener.onListChanged();
			}
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	private final OnScrollListener scrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Closes rows only when the user starts dragging the list, not on flings or settling.
			if (swipeCloseAllItemsWhenMoveList && scrollState == SCROLL_STATE_TOUCH_SCROLL) {
				closeOpenedItems();
			}
			if (onScrollListener != null) {
				onScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (onScrollListener != null) {
				onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}
	};
}
