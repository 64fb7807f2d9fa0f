package com.milenex.rhmessenger.animation;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Image pager's page change: the page on the left slides as usual, while the page on the right
 * waits in place underneath (the pager draws it below, see setPageTransformer(true, ...)) and grows
 * to full size and opacity as it is uncovered.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
	/** Size of the waiting page, relative to full size, while it is still covered. */
	private static final float COVERED_SIZE = 0.75f;

	@Override
	public void transformPage(View page, float position) {
		// 0 for the page in front or on the left, up to 1 for the page one step to the right.
		float waiting = Math.min(Math.max(position, 0f), 1f);
		float size = 1f - (1f - COVERED_SIZE) * waiting;
		page.setTranslationX(-waiting * page.getWidth());
		page.setScaleX(size);
		page.setScaleY(size);
		page.setAlpha(position > -1f && position < 1f ? 1f - waiting : 0f);
	}
}
