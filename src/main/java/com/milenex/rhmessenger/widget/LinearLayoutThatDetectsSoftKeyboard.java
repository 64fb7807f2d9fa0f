package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout that tells its listener when the soft keyboard shows or hides: the window shrinks
 * the layout by more than a quarter of its full height while the keyboard is up.
 */
public class LinearLayoutThatDetectsSoftKeyboard extends LinearLayout {

	public interface Listener {
		void onSoftKeyboardShown(boolean isShowing);
	}

	private Listener listener;

	public LinearLayoutThatDetectsSoftKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = View.MeasureSpec.getSize(heightMeasureSpec);
		int fullHeight = getRootView().getHeight();
		if (listener != null && fullHeight > 0) {
			listener.onSoftKeyboardShown(fullHeight - height > fullHeight / 4);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
