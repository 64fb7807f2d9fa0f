package com.milenex.rhmessenger.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * The index bar drawn along the right edge of an IndexableListView: one slot per section of the
 * list's SectionIndexer adapter, top to bottom. Touching or dragging over a slot scrolls the list
 * to the section's first row and shows the section's letter large in the middle of the list.
 */
public class IndexScroller {

	public interface OnIndexClicked {

		/**
		 * Called for each touch on the bar.
		 * @param action the MotionEvent action: ACTION_UP (1) once the finger leaves the bar
		 */
		void onIndexClicked(int action);
	}

	private static final int BAR_WIDTH_DP = 24;
	private static final int MARGIN_DP = 4;
	private static final int PREVIEW_SIZE_DP = 64;

	private final ListView listView;
	private final float density;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF bar = new RectF();
	private OnIndexClicked onIndexClicked;
	private boolean touching;
	private int currentSection = -1;

	public IndexScroller(ListView listView) {
		this.listView = listView;
		this.density = listView.getResources().getDisplayMetrics().density;
		paint.setTextAlign(Paint.Align.CENTER);
		onSizeChanged(listView.getWidth(), listView.getHeight());
	}

	public void setOnIndexClicked(OnIndexClicked onIndexClicked) {
		this.onIndexClicked = onIndexClicked;
	}

	public void onSizeChanged(int w, int h) {
		float margin = MARGIN_DP * density;
		bar = new RectF(w - margin - BAR_WIDTH_DP * density, margin, w - margin, h - margin);
	}

	public boolean contains(float x, float y) {
		return bar.contains(x, y);
	}

	public void draw(Canvas canvas) {
		Object[] sections = getSections();
		if (sections.length == 0) {
			return;
		}
		if (touching) {
			paint.setColor(Color.argb(64, 0, 0, 0));
			canvas.drawRoundRect(bar, 5 * density, 5 * density, paint);
		}
		float slot = bar.height() / sections.length;
		paint.setColor(Color.GRAY);
		paint.setTextSize(Math.min(slot * 0.8f, 12 * density));
		for (int i = 0; i < sections.length; i++) {
			canvas.drawText(String.valueOf(sections[i]), bar.centerX(),
					bar.top + slot * i + (slot - paint.ascent() - paint.descent()) / 2, paint);
		}
		if (touching && currentSection >= 0 && currentSection < sections.length) {
			float size = PREVIEW_SIZE_DP * density;
			float cx = listView.getWidth() / 2f;
			float cy = listView.getHeight() / 2f;
			paint.setColor(Color.argb(160, 0, 0, 0));
			canvas.drawRoundRect(new RectF(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2),
					5 * density, 5 * density, paint);
			paint.setColor(Color.WHITE);
			paint.setTextSize(size / 2);
			canvas.drawText(String.valueOf(sections[currentSection]), cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}

	/**
	 * @return whether the event belongs to the bar
	 */
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!contains(ev.getX(), ev.getY()) || getSections().length == 0) {
				return false;
			}
			touching = true;
			scrollToSection(ev.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			if (!touching) {
				return false;
			}
			scrollToSection(ev.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!touching) {
				return false;
			}
			touching = false;
			currentSection = -1;
			listView.invalidate();
			break;
		default:
			return touching;
		}
		if (onIndexClicked != null) {
			onIndexClicked.onIndexClicked(ev.getAction());
		}
		return true;
	}

	/**
	 * The slot under y (clamped to the bar) picks the section; the list shows its first row.
	 */
	private void scrollToSection(float y) {
		Object[] sections = getSections();
		int section = (int) ((y - bar.top) / (bar.height() / sections.length));
		currentSection = Math.max(0, Math.min(sections.length - 1, section));
		SectionIndexer indexer = getIndexer();
		listView.setSelection(indexer.getPositionForSection(currentSection) + listView.getHeaderViewsCount());
		listView.invalidate();
	}

	private SectionIndexer getIndexer() {
		ListAdapter adapter = listView.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
	}

	private Object[] getSections() {
		SectionIndexer indexer = getIndexer();
		Object[] sections = indexer != null ? indexer.getSections() : null;
		return sections != null ? sections : new Object[0];
	}
}
