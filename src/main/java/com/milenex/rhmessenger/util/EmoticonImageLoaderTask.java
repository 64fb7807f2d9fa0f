/*
 * Loads an emoticon from a local drawable resource into an ImageView on a background task, using
 * the same placeholder-and-task pattern as the coupon downloader. The view is keyed by resource ID
 * instead of a packet ID. loadImage puts an AsyncDrawable placeholder with a weak link to its task
 * into the view and starts the task. The task decodes the resource at SMALL_SIZE, stores it in the
 * shared BitmapCache under the key, and sets it on the view only if the view still points at that
 * task. An optional ProgressBar is shown before decoding and hidden when the result arrives.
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
import com.milenex.inphochat.cache.BitmapHelper;
import com.milenex.inphochat.cache.BitmapLoader;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;

import java.lang.ref.WeakReference;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class EmoticonImageLoaderTask {

    private static final Logger logger = LoggerFactory
            .getLogger(EmoticonImageLoaderTask.class);

    private static EmoticonImageLoaderTask instance = new EmoticonImageLoaderTask();

    public static EmoticonImageLoaderTask getInstance() {
        return instance;
    }

    /**
     * The placeholder is the bitmap argument if it is given. Otherwise it is the drawable's
     * bitmap, which requires a BitmapDrawable. If both are null, the placeholder is an
     * AsyncDrawable with a null bitmap.
     */
    public void loadImage(WeakReference<Context> context, ImageView image,
                          String key, int resource, Bitmap bitmap, Drawable drawable, final ProgressBar progressBar) {

        // A task already running for the same resource in this view is left alone, and nothing new
        // starts.
        if (cancelPotentialWork(resource, image)) {
            final BitmapWorkerTask task;
            if (progressBar != null) {
                task = new BitmapWorkerTask(image, progressBar, key, resource);
            } else {
                task = new BitmapWorkerTask(image, null, key, resource);

            }
            Bitmap bitmapHolder = null;
            if (bitmap != null) {
                bitmapHolder = bitmap;
            } else if (drawable != null) {
                bitmapHolder = ((BitmapDrawable) drawable)
                        .getBitmap();
            }
            final AsyncDrawable asyncDrawable = new AsyncDrawable(context
                    .get().getResources(), bitmapHolder, task);
            if (image != null) {
                image.setImageDrawable(asyncDrawable);
            }
            // An empty params array is passed because the task reads everything from its own
            // fields.
            AsynctaskUtils.executeAsyncTaskParallel(task, new String[0]);
        }

    }

    public static class AsyncDrawable extends BitmapDrawable {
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

    /**
     * Same rule as the coupon loader, compared by resource ID. Example: the view is loading
     * resource 5; a call for 7 cancels that task and returns true, while a call for 5 returns
     * false.
     */
    public static boolean cancelPotentialWork(int data, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {

            final int bitmapData = bitmapWorkerTask.resource;
            if (bitmapData != data) {
                bitmapWorkerTask.cancel(true);
            } else {
                return false;
            }
        }
        return true;
    }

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

    public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {


        private final WeakReference<ImageView> imageViewReference;
        /**
         * Null when no progress bar was given, which is why both uses check the reference itself
         * before calling get().
         */
        private final WeakReference<ProgressBar> progressBarRef;
        private int resource;
        private String cacheKey;

        public BitmapWorkerTask(ImageView imageView, ProgressBar progressBar,
                                String cacheKey, int resource) {
            imageViewReference = new WeakReference<ImageView>(imageView);
            if (progressBar == null) {
                progressBarRef = null;
            } else {
                progressBarRef = new WeakReference<>(progressBar);
            }
            this.resource = resource;
            this.cacheKey = cacheKey;
        }

        /**
         * Runs on the UI thread before doInBackground, so the bar is visible for the whole decode.
         */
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

                // Decodes through the application context from ContextUtils, not the context
                // passed to loadImage.
                Bitmap bitmap = BitmapLoader.loadBitmapEfficient(
                        ContextUtils.getContext(), resource, BitmapHelper.SMALL_SIZE, BitmapHelper.SMALL_SIZE);
                if (bitmap != null) {
                    // The bitmap is cached here on the background thread even if the view is later
                    // rebound to another task. The coupon task, by contrast, caches only in
                    // onPostExecute for the bound view.
                    BitmapCache.getInstance().addBitmapToMemoryCache(cacheKey, bitmap);
                    return bitmap;
                }

            } catch (Exception e) {
                LoggerUtils.getInstance().writeLogError(logger, e.getMessage(),
                        e);
            }
            return null;

        }

        // Once complete, see if ImageView is still around and set bitmap.
        @Override
        protected void onPostExecute(Bitmap bitmap) {

            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference != null && bitmap != null) {

                final ImageView imageView = imageViewReference.get();
                final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
                // Skips the image if the view was recycled for another resource or has been
                // collected.
                if (this == bitmapWorkerTask && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
            // This runs whether or not an image was set, so the bar is hidden after a failed
            // decode too.
            if (progressBarRef != null && progressBarRef.get() != null) {
                progressBarRef.get().setVisibility(View.GONE);
            }
        }
    }
}
