package com.milenex.rhmessenger.widget.library;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A vertical container around a scrollable view (the refreshable view) with a loading row above
 * and below it, both kept just outside the visible area. Dragging the view further than its top
 * (or bottom) edge pulls a row in; letting go once the row is fully shown starts a refresh and
 * calls the listener, which ends it with onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Which ends may be pulled: PULL_FROM_END the bottom, BOTH the top and the bottom.
	 */
	public static enum Mode {
		DISABLED, PULL_FROM_END, BOTH;

		boolean canPullFromStart() {
			return this == BOTH;
		}

		boolean canPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public static interface OnRefreshListener2<V extends View> {

		/**
		 * The top row was pulled in and released.
		 */
		public void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		/**
		 * The bottom row was pulled in and released.
		 */
		public void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	public static interface OnLastItemVisibleListener {

		/**
		 * The last item of the list has come into view.
		 */
		public void onLastItemVisible();
	}

	private static final float FRICTION = 2.0f;

	private static final int LOADING_HEIGHT_DP = 56;

	private final T mRefreshableView;
	private final LoadingLayout mHeader;
	private final LoadingLayout mFooter;
	private final int mLoadingHeight;
	private final int mTouchSlop;

	private Mode mMode = Mode.DISABLED;
	private OnRefreshListener2<T> mOnRefreshListener;

	private float mDownY;
	/** +1 while pulling from the top, -1 from the bottom, 0 when not pulling. */
	private int mPulling;
	private boolean mRefreshing;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mLoadingHeight = (int) (LOADING_HEIGHT_DP * context.getResources().getDisplayMetrics().density);

		mHeader = new LoadingLayout(context);
		mFooter = new LoadingLayout(context);
		mRefreshableView = createRefreshableView(context, attrs);

		addView(mHeader, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mFooter, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
		// Both loading rows lie outside the padding box, so only scrolling brings them in.
		setPadding(0, -mLoadingHeight, 0, -mLoadingHeight);
	}

	/**
	 * Makes the view that is pulled, built from this view's XML attributes.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * @return whether the refreshable view shows its very top, so a downward drag pulls
	 */
	protected abstract boolean isReadyForPullStart();

	/**
	 * @return whether the refreshable view shows its very end, so an upward drag pulls
	 */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * @return one handle that sets the labels and looks of both loading rows
	 */
	public final ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {

			@Override
			public void setRefreshingLabel(CharSequence refreshingLabel) {
				mHeader.refreshingLabel = refreshingLabel;
				mFooter.refreshingLabel = refreshingLabel;
			}

			@Override
			public void setReleaseLabel(CharSequence releaseLabel) {
				mHeader.releaseLabel = releaseLabel;
				mFooter.releaseLabel = releaseLabel;
			}

			@Override
			public void setPullLabel(CharSequence pullLabel) {
				mHeader.pullLabel = pullLabel;
				mFooter.pullLabel = pullLabel;
				mHeader.showPull();
				mFooter.showPull();
			}

			@Override
			public void setLastUpdatedLabel(CharSequence lastUpdatedLabel) {
			}

			@Override
			public void setTextTypeface(Typeface tf) {
				mHeader.label.setTypeface(tf);
				mFooter.label.setTypeface(tf);
			}

			@Override
			public void setLoadingDrawable(Drawable drawable) {
				mHeader.progress.setIndeterminateDrawable(drawable);
				mFooter.progress.setIndeterminateDrawable(drawable);
			}
		};
	}

	/**
	 * Ends a refresh: the loading row slides out again.
	 */
	public final void onRefreshComplete() {
		mRefreshing = false;
		mPulling = 0;
		mHeader.showPull();
		mFooter.showPull();
		scrollTo(0, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			if (dy > mTouchSlop && mMode.canPullFromStart() && isReadyForPullStart()) {
				mPulling = 1;
			} else if (dy < -mTouchSlop && mMode.canPullFromEnd() && isReadyForPullEnd()) {
				mPulling = -1;
			}
			break;
		}
		return mPulling != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mPulling == 0 || mRefreshing) {
			return false;
		}
		LoadingLayout row = mPulling > 0 ? mHeader : mFooter;
		// How far the row is pulled in, never past the list's own side.
		int pulled = (int) Math.max(0, mPulling * (ev.getY() - mDownY) / FRICTION);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			scrollTo(0, -mPulling * pulled);
			if (pulled >= mLoadingHeight) {
				row.showRelease();
			} else {
				row.showPull();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulled >= mLoadingHeight && ev.getAction() == MotionEvent.ACTION_UP) {
				mRefreshing = true;
				row.showRefreshing();
				scrollTo(0, -mPulling * mLoadingHeight);
				if (mOnRefreshListener != null) {
					if (mPulling > 0) {
						mOnRefreshListener.onPullDownToRefresh(this);
					} else {
						mOnRefreshListener.onPullUpToRefresh(this);
					}
				}
			} else {
				mPulling = 0;
				scrollTo(0, 0);
			}
			return true;
		}
		return true;
	}

	/**
	 * The row pulled in: a spinner shown while refreshing and a label.
	 */
	private static class LoadingLayout extends LinearLayout {
		final ProgressBar progress;
		final TextView label;
		CharSequence pullLabel, releaseLabel, refreshingLabel;

		LoadingLayout(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			progress.setVisibility(View.GONE);
			label = new TextView(context);
			label.setPadding(16, 0, 16, 0);
			addView(progress);
			addView(label);
		}

		void showPull() {
			progress.setVisibility(View.GONE);
			label.setText(pullLabel);
		}

		void showRelease() {
			progress.setVisibility(View.GONE);
			label.setText(releaseLabel);
		}

		void showRefreshing() {
			progress.setVisibility(View.VISIBLE);
			label.setText(refreshingLabel);
		}
	}
}
