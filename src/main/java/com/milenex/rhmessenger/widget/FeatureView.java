package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.rhmessenger.fragment.FeatureFragment;
import com.milenex.rhmessenger.util.ChatUtils;

/**
 * The attach panel of the chat form: holds the FeatureFragment (the grid of things to send) for
 * the current chat type.
 */
public class FeatureView extends FrameLayout {
	private static final Logger logger = LoggerFactory.getLogger(FeatureView.class);

	private FragmentManager fm;

	public FeatureView(Context context) {
		super(context);
	}

	public FeatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Puts a new FeatureFragment for chatViewType into this view. The view needs an id, which the
	 * fragment manager finds it by.
	 */
	public void init(FragmentManager fm, ChatUtils.ChatViewType chatViewType) {
		this.fm = fm;
		if (getId() == NO_ID) {
			setId(generateViewId());
		}
		try {
			fm.beginTransaction().replace(getId(), FeatureFragment.newInstance(chatViewType, "feature")).commit();
		} catch (Exception e) {
			logger.error("Exception ", e);
		}
	}

	/**
	 * Drops the fragment manager; the fragment goes with its activity.
	 */
	public void detach() {
		fm = null;
	}
}
