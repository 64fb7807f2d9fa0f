/*
 * Loads images from URLs into ImageViews, only while online. The view first gets an AsyncDrawable
 * showing a placeholder and weakly holding the BitmapWorkerTask. A later request for the same view
 * can therefore find that task and cancel it, or skip the request if it is for the same URL. The
 * worker adjusts a quality query parameter, downloads to a uniquely named temp file, resizes the
 * image and caches it under the key, then deletes the file. On the UI thread it hides the progress
 * bar and, only if it is still the view's current task, sets the bitmap on the view and on an
 * optional thumbnail.
 */
package com.milenex.rhmessenger.task;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.cache.BitmapHelper.ImageQuality;
import com.milenex.inphochat.cache.BitmapLoader;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.DownloadUtils;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.inphochat.utils.NetworkManager;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.ZoomImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class UrlDownloader {

	/**
	 * Created eagerly when the class loads; every caller shares this single instance.
	 */
	private static UrlDownloader instance = new UrlDownloader();

	private static final Logger logger = LoggerFactory.getLogger(UrlDownloader.class);

	public static UrlDownloader getInstance() {
		return instance;
	}

	/**
	 * Uses the given Bitmap as the placeholder and passes no default drawable, so a failed
	 * download leaves the placeholder in place. context.get() must still be non-null here.
	 */
	public void loadImage1(WeakReference<Context> context, String key, String imageURL, ImageView image, ImageView thumnail, Bitmap defaultBitmap, ImageQuality imageQuality, ProgressBar progressBar, Integer minWidth) {

		if (NetworkManager.getInstance().isConnectingToInternet()) {
			// false means this view is already loading the same URL, so nothing new starts.
			if (cancelPotentialWork(imageURL, image)) {
				final BitmapWorkerTask task = new BitmapWorkerTask(image, thumnail, null, key, imageURL, imageQuality, progressBar, minWidth);
				final AsyncDrawable asyncDrawable = new AsyncDrawable(context.get().getResources(), defaultBitmap, task);
				// With a null view the task still downloads and caches the bitmap under key, but
				// has nothing to draw into.
				if (image != null) {
					image.setImageDrawable(asyncDrawable);
				}
				AsynctaskUtils.executeAsyncTaskParallel(task);
			}

		}
	}

	/**
	 * defaultImage must be a BitmapDrawable because of the cast. Its bitmap is the placeholder,
	 * and the drawable is also the fallback when the download throws.
	 */
	public void loadImage(WeakReference<Context> context, String key, String imageURL, ImageView image, ImageView thumnail, Drawable defaultImage, ImageQuality imageQuality, ProgressBar progressBar, Integer minWidth) {
		if (NetworkManager.getInstance().isConnectingToInternet()) {
			if (cancelPotentialWork(imageURL, image)) {
				final BitmapWorkerTask task = new BitmapWorkerTask(image, thumnail, defaultImage, key, imageURL, imageQuality, progressBar, minWidth);
				Bitmap tmpBitmap = null;
				if (defaultImage != null) {
					tmpBitmap = ((BitmapDrawable) defaultImage).getBitmap();
				}
				final AsyncDrawable asyncDrawable = new AsyncDrawable(context.get().getResources(), tmpBitmap, task);
				if (image != null) {
					image.setImageDrawable(asyncDrawable);
				}
				AsynctaskUtils.executeAsyncTaskParallel(task);
			}

		}
	}

	/**
	 * Compares against the task's original URL, not the quality-adjusted one. For example, a
	 * second request for "…?id=5" with Low quality is skipped even though the running task fetches
	 * "…?id=5&q=low".
	 */
	public static boolean cancelPotentialWork(String data, ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			final String bitmapData = bitmapWorkerTask.realImageURL;
			// If it differs from the new data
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
	 * Returns null when the view is null, when its drawable is no longer an AsyncDrawable (for
	 * example after setImageBitmap), or when the task has been collected.
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}

	/**
	 * Shows the placeholder bitmap while holding its task only weakly, so the drawable does not
	 * keep a finished task alive.
	 */
	public static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	/**
	 * realImageURL keeps the requested URL for cancelPotentialWork, while imageURL may be
	 * rewritten with the quality parameter before download.
	 */
	public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		private final String realImageURL;
		private String imageURL;
		private final String imageKey;
		private final ImageQuality imageQuality;
		private final Integer minWidth;
		private final WeakReference<ImageView> imageViewReference;
		private final WeakReference<ImageView> thumnailReference;
		private final WeakReference<ProgressBar> progressRef;
		private final Drawable defaultDrawable;

		public BitmapWorkerTask(ImageView imageView, ImageView thumbnail, Drawable defaultDrawable, String imageKey, String imageURL, ImageQuality imageQuality, ProgressBar progressBar, Integer minWidth) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			this.thumnailReference = new WeakReference<ImageView>(thumbnail);
			this.defaultDrawable = defaultDrawable;
			this.imageURL = imageURL;
			realImageURL = imageURL;
			this.imageKey = imageKey;
			this.imageQuality = imageQuality;
			progressRef = new WeakReference<ProgressBar>(progressBar);
			this.minWidth = minWidth;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (progressRef != null && progressRef.get() != null) {
				progressRef.get().setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressRef != null && progressRef.get() != null) {
				progressRef.get().setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmapToDraw = null;
			try {
				// Only URLs starting with "http" are downloaded. Any other URL returns null
				// without using the default fallback, so nothing is drawn.
				if (imageURL != null && imageURL.startsWith("http")) {
					if (imageQuality != null) {
						switch (imageQuality) {
						case Low:
							if (!imageURL.endsWith("q=low")) {
								imageURL += "&q=low";
							}
							break;
						case High:
							if (imageURL.endsWith("q=low")) {
								imageURL = imageURL.replaceAll("&q=low", "");
							}
							break;

						default:
							break;
						}
					}

					Date date = CalendarUtils.getInstance().getSentTime();
					String sentTime = CalendarUtils.getInstance().getSentTime(date);
					String uuid = UUID.randomUUID().toString();
					File dir = new File(FilesUtils.getPathTempImage());
					if (!dir.exists()) {
						dir.mkdirs();
					}
					// The sent-time text plus a random UUID keeps temp names distinct when several
					// downloads run in parallel.
					String fileName = FilesUtils.getPathTempImage() + sentTime + uuid + ".jpg";

					Bitmap result = DownloadUtils.download(fileName, imageURL);

					// Only a non-null resized bitmap goes into the memory cache, under imageKey
					// rather than the URL.
					bitmapToDraw = BitmapLoader.resizeBitmap(result, minWidth, false);
					if (bitmapToDraw != null) {
						BitmapCache.getInstance().addBitmapToMemoryCache(imageKey, bitmapToDraw);
					}

					// delete temp image
					File file = new File(fileName);
					if (file.exists()) {
						file.delete();
					}

				}

			} catch (Exception ex) {
				logger.error("Exception in downloading from url ", ex);
				// The fallback bitmap is returned for display but is not added to the cache.
				if (defaultDrawable != null) {
					bitmapToDraw = ((BitmapDrawable) defaultDrawable).getBitmap();
				}
			}

			return bitmapToDraw;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {

			// A cancelled task's bitmap is dropped, so it never replaces the view's content.
			if (isCancelled()) {
				bitmap = null;
			}

			if (progressRef != null && progressRef.get() != null) {
				progressRef.get().setVisibility(View.GONE);
			}

			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
				// Draws only if this task is still the one attached to the view. setImageBitmap
				// then replaces the AsyncDrawable, so the view no longer points to any task.
				if (this == bitmapWorkerTask && imageView != null) {
					// ZoomImageView is the one view type that gets no fade-in animation.
					if (!(imageView instanceof ZoomImageView)) {
						Animation myFadeInAnimation = AnimationUtils.loadAnimation(ContextUtils.getContext(), R.anim.image_animation_in);
						imageView.setAnimation(myFadeInAnimation);
					}
					Log.d("Bitmap Download", "Bitmap set for url : " + imageURL);
					imageView.setImageBitmap(bitmap);
					// The content description becomes the final, possibly quality-adjusted URL,
					// while the thumbnail's description is cleared.
					imageView.setContentDescription(this.imageURL);

					if (thumnailReference != null && thumnailReference.get() != null) {
						ImageView thumbnail = thumnailReference.get();
						thumbnail.setImageBitmap(bitmap);
						thumbnail.setContentDescription(null);
					}

				}
			}
		}

	}
}
