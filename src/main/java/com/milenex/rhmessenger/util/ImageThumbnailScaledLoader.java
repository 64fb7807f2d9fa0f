/*
 * Loads a scaled thumbnail into an ImageView in the background while a caller-supplied default
 * bitmap is shown. loadImage builds a BitmapWorkerTask that carries key, thumbnail and
 * imageQuality in its fields, wraps the default bitmap in an AsyncDrawable that weakly references
 * the task, sets it on the view and starts the task with no parameters. doInBackground decodes the
 * thumbnail and stores it in BitmapCache under key. onPostExecute shows it only while the view
 * still points to that task. Since key is fixed at construction, cancelPotentialWork can tell
 * duplicate work apart even before the task has run.
 */
package com.milenex.rhmessenger.util;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
public class ImageThumbnailScaledLoader {
    private static ImageThumbnailScaledLoader instance = new ImageThumbnailScaledLoader();
    public static ImageThumbnailScaledLoader getInstance() {
        return instance;
    }

    private static final Logger logger = LoggerFactory.getLogger(ImageThumbnailScaledLoader.class);

    /**
     * No cache lookup happens here, so every accepted call decodes the thumbnail again; a second
     * call with the same key is ignored while the view still holds that key's placeholder.
     */
    public void loadImage(String key,String thumbnail,ImageView image, int imageQuality, Drawable defaultDrawable) {

        if (cancelPotentialWork(key, image)) {
            try {
                final BitmapWorkerTask task = new BitmapWorkerTask(image,key, thumbnail,imageQuality);
                Bitmap bitmapHolder = null;
                // defaultDrawable must be a BitmapDrawable; when it is null the placeholder has no
                // bitmap until the task finishes.
                if (defaultDrawable != null){
                    bitmapHolder = ((BitmapDrawable)defaultDrawable).getBitmap();
                }
                final AsyncDrawable asyncDrawable =
                        new AsyncDrawable(ContextUtils.getContext().getResources(), bitmapHolder, task);
                if (image != null) {
                    image.setImageDrawable(asyncDrawable);
                }
                // Started without parameters because the task reads its inputs from its own
                // fields.
                AsynctaskUtils.executeAsyncTaskParallel(task);

            } catch (NullPointerException e){
                LoggerUtils.getInstance().writeLogError(logger,"Null Pointer Bitmap Holder",e);
            }
        }
    }

    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

        private final WeakReference<ImageView> imageViewReference;
        /**
         * Final and set in the constructor, so cancelPotentialWork sees the real key as soon as
         * the task is attached, not only after it starts.
         */
        private final String key;
        private final String thumbnail;
        private final int imageQuality;

        public BitmapWorkerTask(ImageView imageView, String key, String thumbnail,int imageQuality) {
            // Use a WeakReference to ensure the ImageView can be garbage collected
            imageViewReference = new WeakReference<ImageView>(imageView);
            this.key = key;
            this.thumbnail = thumbnail;
            this.imageQuality = imageQuality;
        }

        // Decode image in background.
        @Override
        protected Bitmap doInBackground(String... params) {

            Bitmap result = null;
            try {
                // Decodes with imageQuality as both bounds and caches the result under key before
                // returning it.
                result = BitmapLoader.loadBitmapScaledWithMinimum(thumbnail,imageQuality,imageQuality);
                BitmapCache.getInstance().addBitmapToMemoryCache(key,result);

            }
            catch (Exception e){
                // Any exception during decode or caching is logged and turns into a null result,
                // which leaves the placeholder on the view.
                LoggerUtils.getInstance().writeLogError(logger,"Exception",e);
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task's result is discarded even if decoding finished.
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                final BitmapWorkerTask bitmapWorkerTask =
                        getBitmapWorkerTask(imageView);
                // Only the task the view's drawable still points to may set the bitmap; a reused
                // view's older task is ignored.
                if (this == bitmapWorkerTask && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    };


    //Checks if another running task is already associated with the ImageView
    public static boolean cancelPotentialWork(String data, ImageView imageView) {
        // Returns false only when the attached task's key equals data; any other key cancels that
        // task and returns true.
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.key;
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
     * Placeholder drawable tying a view to its loading task through a weak reference, so the
     * drawable alone does not keep the task alive.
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

    /**
     * Returns the parsed integer or, after logging, the default, e.g. ("12", 5) gives 12 and ("x",
     * 5) gives 5.
     */
    public static int getInt(String size,int sizeDefault){

        try {
            sizeDefault = Integer.parseInt(size);
        }
        catch (Exception e){
            LoggerUtils.getInstance().writeLogError(logger, "Size parsing error for " + size,e);
        }
        return sizeDefault;
    }

}
