/*
 * Loads a bitmap from a Uri into an ImageView in the background, showing a default drawable before
 * the load and when nothing comes back. loadImage wraps the default's bitmap in an AsyncDrawable
 * weakly tied to a new BitmapWorkerTask, sets it on the view and runs the task with the Uri.
 * doInBackground loads the bitmap and falls back to the default's bitmap. onPostExecute caches the
 * bitmap under the Uri string when no entry exists yet and shows it if the view still belongs to
 * this task; when the bitmap is null it puts defaultDrawable back.
 */
package com.milenex.rhmessenger.util;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.cache.BitmapLoader;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;

import java.lang.ref.WeakReference;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ImageURILoader {
    private static ImageURILoader instance = new ImageURILoader();
    public static ImageURILoader getInstance() {
        return instance;
    }
    private static final Logger logger = LoggerFactory.getLogger(ImageURILoader.class);

    /**
     * defaultDrawable must be a non-null BitmapDrawable, since its bitmap is read here without a
     * check.
     */
    public void loadImage( Uri uri, ImageView image, Drawable defaultDrawable) {

        if (cancelPotentialWork(uri, image)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(image,defaultDrawable);
            Bitmap bitmapHolder = ((BitmapDrawable)defaultDrawable).getBitmap();
            final AsyncDrawable asyncDrawable = new AsyncDrawable(ContextUtils.getContext().getResources(), bitmapHolder, task);
            if (image != null) {
                image.setImageDrawable(asyncDrawable);
            }
            // The Uri is passed as the task's only parameter and recorded by doInBackground.
            AsynctaskUtils.executeAsyncTaskParallel(task,uri);
        }
    }

    class BitmapWorkerTask extends AsyncTask<Uri, Void, Bitmap> {

        private final WeakReference<ImageView> imageViewReference;
        private final Drawable defaultDrawable;
        /**
         * Set only when doInBackground starts, so before then cancelPotentialWork sees null here.
         */
        private Uri uri;
        public BitmapWorkerTask(ImageView imageView, Drawable defaultDrawable) {
            // Use a WeakReference to ensure the ImageView can be garbage collected
            imageViewReference = new WeakReference<ImageView>(imageView);
            this.defaultDrawable = defaultDrawable;
        }

        // Decode image in background.
        @Override
        protected Bitmap doInBackground(Uri... params) {

            uri = params[0];
            try {
                if (uri != null) {
                    // A null Uri skips loading and falls through to the default bitmap.
                    return BitmapLoader.loadBitmap(uri, ContextUtils.getContext(), true);
                }
            } catch (NullPointerException e) {
                LoggerUtils.getInstance().writeLogError(logger, "Null Pointer", e);
            }
            // Fallback for a null Uri or a NullPointerException during loading; only that
            // exception type is caught here.
            return ((BitmapDrawable)defaultDrawable).getBitmap();
        }


        //Assigns the image to the ImageView
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Cancellation turns the result into null, which sends the view to the default branch
            // below.
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                final BitmapWorkerTask bitmapWorkerTask =
                        getBitmapWorkerTask(imageView);
                if (this == bitmapWorkerTask && imageView != null) {
                    // Only the first bitmap for a Uri string is cached; when loading threw a
                    // NullPointerException, the default's bitmap is what gets cached under that
                    // Uri.
                    if (uri != null && BitmapCache.getInstance().getBitmapFromMemCache(uri.toString()) == null){
                        BitmapCache.getInstance().addBitmapToMemoryCache(uri.toString(),bitmap);
                    }
                    imageView.setImageBitmap(bitmap);
                }
            }
            else if (imageViewReference != null && bitmap == null){
                // A null bitmap, from cancellation or loading, restores defaultDrawable on any
                // view still reachable.
                final ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    imageView.setImageDrawable(defaultDrawable);
                }
            }
        }
    };


    //Checks if another running task is already associated with the ImageView
    public static boolean cancelPotentialWork(Uri data, ImageView imageView) {
        // Uris are compared by reference: only the very same Uri object counts as work in
        // progress, so an equal Uri built anew cancels the attached task and starts another.
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            final Uri bitmapData = bitmapWorkerTask.uri;
            if (bitmapData != data) {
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
     * Returns null for a null view, a drawable that is not an AsyncDrawable, or a task already
     * garbage collected.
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
     * Placeholder drawable linking a view to its task through a weak reference, so the drawable
     * does not keep the task alive.
     */
    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                             BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference =
                    new WeakReference<BitmapWorkerTask>(bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }
}
