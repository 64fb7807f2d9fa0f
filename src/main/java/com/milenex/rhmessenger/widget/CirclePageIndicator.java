/*
 * Draws one circle per page of the attached ViewPager, plus a filled circle at currentPage plus
 * the scroll fraction, so the fill slides between dots. setViewPager makes this view the pager's
 * page change listener. The page count is read from the pager's adapter on each measure and draw.
 * Without a pager or adapter the view measures to its padding plus one row of height and draws
 * nothing. Colours and radius come from XML attributes or the setters, and each setter triggers a
 * redraw.
 */
package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.milenex.rhmessenger.R;

/**
 * A row of circles under a ViewPager, one per page: pages in pageColor with a strokeColor ring,
 * the current page filled with fillColor. The fill follows the pager while it scrolls.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The radius is in pixels, and the centres of neighbouring circles are three radii apart.
	 */
	private float radius;
	private boolean centered;
	private ViewPager viewPager;
	private int currentPage;
	/**
	 * The fraction, from 0 to 1, of the way from currentPage to the next page, taken from
	 * onPageScrolled.
	 */
	private float pageOffset;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		pagePaint.setStyle(Paint.Style.FILL);
		strokePaint.setStyle(Paint.Style.STROKE);
		fillPaint.setStyle(Paint.Style.FILL);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CirclePageIndicator);
		centered = a.getBoolean(R.styleable.CirclePageIndicator_centered, true);
		// The default radius is 3 dp, and the default stroke width is 1 dp (density times one).
		radius = a.getDimension(R.styleable.CirclePageIndicator_radius, 3 * density);
		// The default pageColor of 0 is transparent, so page circles stay unfilled and only their
		// rings show.
		pagePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor, 0));
		fillPaint.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor, 0xFFFFFFFF));
		strokePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor, 0xFFDDDDDD));
		strokePaint.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth, density));
		a.recycle();
	}

	public void setCentered(boolean centered) {
		this.centered = centered;
		invalidate();
	}

	public void setRadius(float radius) {
		this.radius = radius;
		// A new radius changes the measured size, so a layout pass is requested as well as a
		// redraw.
		requestLayout();
		invalidate();
	}

	public void setPageColor(int pageColor) {
		pagePaint.setColor(pageColor);
		invalidate();
	}

	public void setFillColor(int fillColor) {
		fillPaint.setColor(fillColor);
		invalidate();
	}

	public void setStrokeColor(int strokeColor) {
		strokePaint.setColor(strokeColor);
		invalidate();
	}

	/**
	 * Follows the pager from now on; called again after the pager's adapter changes.
	 */
	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		// This replaces any page change listener set on the pager before.
		viewPager.setOnPageChangeListener(this);
		// Starts from the pager's current item with no offset, so the fill is in the right place
		// before any scroll event.
		currentPage = viewPager.getCurrentItem();
		pageOffset = 0;
		requestLayout();
		invalidate();
	}

	private int getPageCount() {
		return viewPager != null && viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		// With no pager or no adapter there are 0 pages, and the view stays empty.
		if (count == 0) {
			return;
		}
		float spacing = radius * 3;
		float left = getPaddingLeft() + radius;
		if (centered) {
			float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			// Centres the row. With 5 pages, radius 6 and a content width of 200, spacing is 18
			// and the first and last centres are 72 apart, so left is padding + (200 - 72) / 2 =
			// padding + 64.
			left = getPaddingLeft() + (contentWidth - (count - 1) * spacing) / 2;
		}
		float cy = getPaddingTop() + radius;
		// When a stroke colour is set, page circles shrink by half the stroke width so the ring's
		// outer edge stays at radius. A stroke colour of 0 means no ring and a full radius.
		float pageRadius = radius - (strokePaint.getColor() != 0 ? strokePaint.getStrokeWidth() / 2 : 0);
		for (int i = 0; i < count; i++) {
			float cx = left + i * spacing;
			canvas.drawCircle(cx, cy, pageRadius, pagePaint);
			if (strokePaint.getColor() != 0) {
				canvas.drawCircle(cx, cy, pageRadius, strokePaint);
			}
		}
		// The fill is drawn last at full radius and covers the current page's ring. At page 2 with
		// offset 0.5 it sits halfway between the third and fourth circles.
		canvas.drawCircle(left + (currentPage + pageOffset) * spacing, cy, radius, fillPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		// The width is one diameter per circle plus a gap of one radius between neighbours, plus
		// one pixel for rounding. This matches the 3-radius centre spacing in onDraw. resolveSize
		// lets an exact size from the parent override it.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * radius + 1);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// position is the page to the left of the scroll, so currentPage + offset moves smoothly
		// in both directions.
		currentPage = position;
		pageOffset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		// Selection resets the offset, so the fill sits on the chosen page even before the scroll
		// settles.
		pageOffset = 0;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
