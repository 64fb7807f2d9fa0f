/*
 * Base view for a sticker chat message; subclasses supply the layout, sender side and colors
 * through the interfaces. The constructor inflates the subclass layout and finds the image and
 * progress views. initiateContent then takes the shared time view and stores the message and
 * state. It clears the background, shows the sticker from the memory cache or starts a download,
 * updates the time view and hides the progress bar. A tap on the image fires the highlight
 * callback if one was set, and detach clears the stored data and the time view's state.
 */
package com.milenex.rhmessenger.widget.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.model.StickerMessage;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.event.BackgroundEvent;
import com.milenex.rhmessenger.event.ViewEvent;
import com.milenex.rhmessenger.model.ChatStateData;
import com.milenex.rhmessenger.util.StickerImageLoaderTask;

import java.lang.ref.WeakReference;

public abstract class RHMChatSticker extends RelativeLayout implements RHMChatDefaultInterface, RHMChatFontSizeInterface  {

	protected boolean isExpandable;
	private StickerMessage mData;
	private ChatStateData mChatStateData;
	private ImageView mImage;
	private ProgressBar mProgress;
	private RHMChatTime mTime;
	private RHMChatBubble.OnBubbleHighlight onBubbleHighlight;

	public RHMChatSticker(Context context) {
		super(context, null);

		if (!this.isInEditMode()) {
			init(context);
		}
	}

	public RHMChatSticker(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (!this.isInEditMode()) {
			init(context);
		}
	}

	private void init(Context context) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// getLayoutID is called from the superclass constructor, before subclass fields are
		// initialised, so implementations must return a value that does not depend on their own
		// fields.
		View view = inflater.inflate(this.getLayoutID(), this, true);

		mImage = (ImageView) view.findViewById(R.id.stickers);
		mProgress = (ProgressBar) view.findViewById(R.id.sticker_progress);
	}

	/**
	 * mTimeMulti must not be null, because updateView calls setChatTime on it without a check.
	 */
	public void initiateContent(StickerMessage stickerMessage, ChatStateData chatStateData, RHMChatTime mTimeMulti) {
		mTime = mTimeMulti;
		updateValue(stickerMessage, chatStateData);
	}

	public void setBubbleHighLight(RHMChatBubble.OnBubbleHighlight onBubbleHighlight) {
		this.onBubbleHighlight = onBubbleHighlight;
	}

	private void updateValue(StickerMessage stickerMessage, ChatStateData chatStateData) {
		this.mData = stickerMessage;
		this.mChatStateData = chatStateData;
		updateView();
		// The progress bar is hidden after every update, whether the sticker came from the cache
		// or its download has just been started.
		mProgress.setVisibility(View.GONE);
	}

	private void updateView() {

		this.updateExpandable();
		this.updateImage();
		mTime.setChatTime(this, false, mChatStateData);
		mImage.setOnClickListener(onStickerClick);

	}

	@Override
	public void setOnLongClickListener(OnLongClickListener l) {

		super.setOnLongClickListener(l);
		ViewEvent.bindLongClick(l, mImage);
	}

	private void updateExpandable() {
		// Both branches clear the background drawable. A non-expandable view also gets
		// getBackgroundColor as a plain color, with transparent used when that color is 0.
		if (isExpandable) {
			BackgroundEvent.setBackgroundDrawable(this, null);
		} else {
			BackgroundEvent.setBackgroundDrawable(this, null);
			if (this.getBackgroundColor() != 0) {
				this.setBackgroundColor(this.getBackgroundColor());
			} else {
				this.setBackgroundColor(this.getResources().getColor(android.R.color.transparent));
			}

		}
	}

	private void updateImage() {
		// The cache detail key identifies the sticker in memory. On a miss, the loader gets the
		// image view, cache key, sticker key and group key. It also gets only a weak reference to
		// the context, so a pending download does not keep the context reachable.
		Bitmap bitmap = BitmapCache.getInstance().getBitmapFromMemCache(mData.getCacheDetailKey());

		if (bitmap != null) {
			mImage.setImageBitmap(bitmap);
		} else {
			StickerImageLoaderTask.getInstance().downloadImage(new WeakReference<>(this.getContext()), mImage,
					mData.getCacheDetailKey(), mData.getStickerKey(), mData.getGroupKey(), bitmap, null, null);
		}
	}

	public String getStickerKey() {
		// Returns null once detach has cleared the message.
		return (this.mData == null ? null : this.mData.getStickerKey());
	}

	@Override
	public Drawable getTimeBackDrawble() {
		// RHMChatTime uses this drawable as the background behind the time text.
		return this.getResources().getDrawable(R.drawable.rhm_ic_9_background_stickers);
	}

	@Override
	public void updateFontSize(float fontSize) {
		if (mTime != null) {
			mTime.updateFontSize(fontSize);
		}
	}

	@Override
	public boolean isTimeShown() {
		return true;
	}

	@Override
	public void detach() {
		if (mTime != null) {
			// The time view drops its state too, so its later updates do nothing until new state
			// is given.
			mTime.detach();
		}
		mData = null;
		mChatStateData = null;
	}

	@Override
	public void hideTime() {
		if (mTime != null) {
			mTime.setVisibility(GONE);
		}
	}

	@Override
	public void showTime() {
		if (mTime != null) {
			mTime.setVisibility(VISIBLE);
		}
	}

	private final View.OnClickListener onStickerClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (onBubbleHighlight != null) {
				// A null callback means taps on the sticker are ignored.
				onBubbleHighlight.onBubbleHighlighted();
			}
		}
	};


	@Override
	public int getResizeFontSize() {

		return 0;
	}
}
