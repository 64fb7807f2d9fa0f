/*
 * A toolbar overlay for an image viewer, with grid, share, previous and next buttons and an image
 * counter. initiateContent wires the caller's click handlers and hides the bar.
 * updateNumberOfImages sets the counter and reveals the bar after a delay. show and hide slide the
 * bar up or down, and isAnimate keeps the two animations from overlapping.
 */
package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.event.TouchEvent;

public class RHMImageViewerTools extends RelativeLayout {

	private RHMTextView countOfImages;
	private ImageButton gridviewImageButton;
	private ImageButton shareImageButton;
	private ImageButton nexImageButton;
	private ImageButton prevImageButton;
	/**
	 * True from the start to the end of a slide animation; show and hide do nothing while it is
	 * set.
	 */
	private boolean isAnimate;

	public RHMImageViewerTools(Context context) {
		super(context);
		// In the layout editor init is skipped, so the buttons stay null and initiateContent would
		// throw.
		if (!isInEditMode()) {
			init(context);
		}
	}

	public RHMImageViewerTools(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			init(context);
		}
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.ui_image_viewer_tools, this, true);
		countOfImages = (RHMTextView) view.findViewById(R.id.count_image);
		gridviewImageButton = (ImageButton) view.findViewById(R.id.btn_back_gridview);
		prevImageButton = (ImageButton) view.findViewById(R.id.btn_image_prev);
		nexImageButton = (ImageButton) view.findViewById(R.id.btn_image_next);
		shareImageButton = (ImageButton) view.findViewById(R.id.btn_image_share);
		gridviewImageButton.setOnTouchListener(new TouchEvent());
		shareImageButton.setOnTouchListener(new TouchEvent());
		prevImageButton.setOnTouchListener(new TouchEvent());
		nexImageButton.setOnTouchListener(new TouchEvent());
	}

	public void initiateContent(OnClickListener onGridClick, OnClickListener onShareClick, OnClickListener onPrevClick,
			OnClickListener onNextClick) {
		gridviewImageButton.setOnClickListener(onGridClick);
		shareImageButton.setOnClickListener(onShareClick);
		prevImageButton.setOnClickListener(onPrevClick);
		nexImageButton.setOnClickListener(onNextClick);
		setVisibility(View.GONE);
	}

	public void updateNumberOfImages(String text) {
		if (countOfImages != null) {
			countOfImages.setText(text);
			// Each call posts its own reveal, delayed by the platform's long animation time, so
			// the bar appears even if it was hidden in the meantime.
			postDelayed(new Runnable() {

				@Override
				public void run() {
					setVisibility(View.VISIBLE);
				}
			}, getResources().getInteger(android.R.integer.config_longAnimTime));

		}
	}

	private boolean isVisible() {
		return getVisibility() == View.VISIBLE;
	}

	/**
	 * Expects a View visibility constant such as View.VISIBLE or View.GONE.
	 */
	public void setNextVisibile(int nextImage) {
		if (nexImageButton != null)
			nexImageButton.setVisibility(nextImage);
	}

	public void setPrevVisibile(int prevImage) {
		if (prevImageButton != null)
			prevImageButton.setVisibility(prevImage);
	}

	/**
	 * Acts as a toggle: a visible bar is hidden instead.
	 */
	public void show() {
		if (!isAnimate) {

			if (isVisible()) {
				hide();
			} else {
				// Starts 250 pixels below its place and slides up to rest; the view is made
				// visible at animation start so the slide can be seen.
				TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 250, 0);
				translateAnimation.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
				translateAnimation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
						isAnimate = true;
						setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						isAnimate = false;
						setVisibility(View.VISIBLE);
					}
				});
				startAnimation(translateAnimation);
			}
		}
	}

	public void hide() {
		if (isVisible() && !isAnimate) {
			// Slides from rest to 250 pixels down; the view stays VISIBLE during the slide and
			// becomes GONE only when it ends.
			TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 250);
			translateAnimation.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
			translateAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					isAnimate = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					isAnimate = false;
					setVisibility(View.GONE);
				}
			});
			startAnimation(translateAnimation);
		}
	}
}
