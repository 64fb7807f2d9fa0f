/*
 * Loads sticker images into ImageViews off the UI thread. downloadImage first asks
 * cancelPotentialWork whether the view already has a task for the same sticker. It then wraps a
 * placeholder bitmap in an AsyncDrawable that points back to a new BitmapWorkerTask, puts it on
 * the view and starts the task in parallel. The task decodes the sticker file and stores it in
 * BitmapCache. Back on the UI thread, it sets the image only if the view's AsyncDrawable still
 * points to that task, so a view reused for another sticker never gets a stale image.
 */
package com.milenex.rhmessenger.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.stickers.manager.StickerManager;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.LoggerUtils;

import java.io.File;
import java.lang.ref.WeakReference;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class StickerImageLoaderTask {

	private static StickerImageLoaderTask instance = new StickerImageLoaderTask();

	public static StickerImageLoaderTask getInstance() {
		return instance;
	}

	private static final Logger logger = LoggerFactory
			.getLogger(StickerImageLoaderTask.class);

	/**
	 * ref must still hold a context, since its resources are read unconditionally, and a non-null
	 * drawable must be a BitmapDrawable. A bitmap argument takes priority over the drawable; with
	 * neither, the placeholder is empty.
	 */
	public void downloadImage(final WeakReference<Context> ref,
			final ImageView imageView,
			final String ckey,
			final String skey,
			final String gcode, Bitmap bitmap,
			Drawable drawable,
			final ProgressBar pbar) {
		if (skey == null) {
			return;
		}
		// False when the view's current task already loads skey, in which case nothing new is
		// started.
		if (cancelPotentialWork(skey, imageView)) {
			final BitmapWorkerTask task = new BitmapWorkerTask(imageView,
					pbar, skey, gcode, ckey);

			Bitmap bitmapHolder = null;
			if (bitmap != null) {
				bitmapHolder = bitmap;
			} else if (drawable != null) {
				bitmapHolder = ((BitmapDrawable) drawable)
						.getBitmap();
			}

			final AsyncDrawable asyncDrawable = new AsyncDrawable(ref
					.get().getResources(), bitmapHolder, task);

			if (imageView != null) {
				imageView.setImageDrawable(asyncDrawable);
			}

			// The task runs even with a null imageView and still fills the cache, but it never
			// updates a view.
			AsynctaskUtils.executeAsyncTaskParallel(task, new String[0]);
		}
	}

	public static class AsyncDrawable extends BitmapDrawable {
		/**
		 * Weak, so the drawable does not keep a finished task alive; getBitmapWorkerTask then
		 * returns null once the task is collected.
		 */
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap,
				BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
					bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

		private final WeakReference<ImageView> imageViewReference;
		private final WeakReference<ProgressBar> progressBarRef;
		private String stickerKey;
		private String groupKey;
		private String cacheKey;

		public BitmapWorkerTask(ImageView imageView, ProgressBar progressBar,
				String skey, String gcode, String ckey) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			// A missing progress bar is stored as a null reference, so both callbacks skip it.
			if (progressBar == null) {
				progressBarRef = null;
			} else {
				progressBarRef = new WeakReference<ProgressBar>(progressBar);
			}
			this.stickerKey = skey;
			this.groupKey = gcode;
			this.cacheKey = ckey;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressBarRef != null && progressBarRef.get() != null) {
				progressBarRef.get().setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			try {
				File imgFile = StickerManager.getInstance().getStickerImagePath(
						groupKey, stickerKey);
				if (imgFile != null && imgFile.exists()) {
					// With no caller key, the derived key carries the thumbs prefix, so the
					// thumbnail decoder is chosen. An explicit key without that prefix selects the
					// full-size decoder.
					if (cacheKey == null && stickerKey != null) {
						cacheKey = "cache_thumbs_" + StickerManager.getInstance().getStickerBitmapCacheKey(stickerKey);
					}
					Bitmap bmp = null;
					if (cacheKey != null && cacheKey.startsWith("cache_thumbs_")) {
						bmp = BitmapUtils.getStickersThumbsBitmap(imgFile.getAbsolutePath());
					} else {
						bmp = BitmapUtils.getStickersBitmap(imgFile.getAbsolutePath());
					}

					if (bmp != null) {
						BitmapCache.getInstance().addBitmapToMemoryCache(cacheKey, bmp);
					}
					return bmp;
				}
			} catch (Exception e) {
				LoggerUtils.getInstance().writeLogError(logger, e.getMessage(), e);
			}
			// Null when the file is absent or any step throws; the view then keeps its
			// placeholder.
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (isCancelled()) {
				bitmap = null;
			}

			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
				// Identity check: since this task started, the view may have been given a newer
				// task for another sticker.
				if (this == bitmapWorkerTask && imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}

			// The progress bar is hidden whether or not a bitmap was applied.
			if (progressBarRef != null && progressBarRef.get() != null) {
				progressBarRef.get().setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns true if the current download has been canceled or if there was no
	 * download in progress on this image view. Returns false if the download in
	 * progress deals with the same sticker. The download is not stopped in that
	 * case.
	 */
	public static boolean cancelPotentialWork(String data, ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			final String bitmapData = bitmapWorkerTask.stickerKey;
			// If the running task loads a different sticker
			if (!bitmapData.equals(data)) {

				// Cancel previous task
				bitmapWorkerTask.cancel(true);
			} else {
				// The same work is already in progress
				return false;
			}
		}
		// No task associated with the ImageView, or an existing task was
		// cancelled
		return true;
	}

	/**
	 * Null when the view is null, when it holds a drawable not made by downloadImage, or when the
	 * task has been collected.
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}
}
