/*
 * Shows a thumbnail in an ImageView at once and, when the full file exists and is not still in
 * progress, decodes a stretched replacement off the main thread. loadImage takes the thumbnail
 * from BitmapCache by key, or decodes it and registers it with BitmapManagement. It wraps the
 * thumbnail in an AsyncDrawable that weakly points to a new BitmapWorkerTask, then starts the task
 * in parallel with path, key, width and height as strings. The drawable is how a view remembers
 * its task: cancelPotentialWork and onPostExecute both read it back through getBitmapWorkerTask,
 * so a reused view keeps only its newest task's result.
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
import com.milenex.inphochat.cache.BitmapHelper;
import com.milenex.inphochat.cache.BitmapLoader;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.bitmap.BitmapManagement;

import java.lang.ref.WeakReference;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ImageThumbnailLoader {
    /**
     * Eagerly created single instance; it holds no per-call state, so one object serves every
     * view.
     */
    private static ImageThumbnailLoader instance = new ImageThumbnailLoader();
    public static ImageThumbnailLoader getInstance() {
        return instance;
    }

    private static final Logger logger = LoggerFactory.getLogger(ImageThumbnailLoader.class);

    /**
     * key names the thumbnail's cache entry and path the file the task decodes; if the view's
     * attached task already has this path, the call does nothing.
     */
    public void loadImage(String path,String key, String thumbnail,ImageView image, int imageQuality, boolean isFileExist, boolean inProgress) {

        if (cancelPotentialWork(path, image)) {
            try {

                final BitmapWorkerTask task = new BitmapWorkerTask(image);
                // On a cache miss the thumbnail is decoded with imageQuality as both bounds and
                // registered under key, so the next call with the same key skips the decode.
                Bitmap bitmapHolder = BitmapCache.getInstance().getBitmapFromMemCache(key);
                if (bitmapHolder == null){
                    bitmapHolder = BitmapLoader.loadBitmapScaled( thumbnail,imageQuality,imageQuality);
                    BitmapManagement.getInstance().addBitmapCache(key, bitmapHolder);
                }
                // The drawable must be on the view before the task runs, because onPostExecute
                // applies its bitmap only while the view's drawable still points back at this
                // task.
                final AsyncDrawable asyncDrawable =
                        new AsyncDrawable(ContextUtils.getContext().getResources(), bitmapHolder, task);
                if (image != null) {
                    image.setImageDrawable(asyncDrawable);
                }
                // With inProgress true or no file on disk, the task is created and attached but
                // never run, so the view keeps the thumbnail.
                if (!inProgress && isFileExist) {
                    // The full image takes the thumbnail's size, e.g. a 120x90 thumbnail makes the
                    // task fill 120x90; with no thumbnail both sides fall back to MEDIUM_SIZE.
                    int width = bitmapHolder != null ? bitmapHolder.getWidth() : BitmapHelper.MEDIUM_SIZE;
                    int height = bitmapHolder != null ? bitmapHolder.getHeight() : BitmapHelper.MEDIUM_SIZE;
                    AsynctaskUtils.executeAsyncTaskParallel(task, path, key,String.valueOf(width),String.valueOf( height));
                }
            } catch (NullPointerException e){
                // A null pointer from the context, the cache or the decode is logged rather than
                // thrown, leaving the view with whatever was already set.
                LoggerUtils.getInstance().writeLogError(logger,"Null Pointer Bitmap Holder",e);
            }
        }
    }

    /**
     * Expects four string parameters in order: path, key, width and height.
     */
    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

        private final WeakReference<ImageView> imageViewReference;
        /**
         * path is filled in only when doInBackground runs, so until then cancelPotentialWork
         * compares against this initial value.
         */
        private String path = "";
        private String key = "";
        private int width = BitmapHelper.MEDIUM_SIZE;
        private int height = BitmapHelper.MEDIUM_SIZE;
        public BitmapWorkerTask(ImageView imageView) {
            // Use a WeakReference to ensure the ImageView can be garbage collected
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        // Decode image in background.
        @Override
        protected Bitmap doInBackground(String... params) {

            path = params[0];
            key = params[1];

            // A width or height that does not parse keeps the MEDIUM_SIZE default.
            width = getInt(params[2],width);
            height = getInt(params[3],height);

            try {
                // Decodes at a third of each side and then stretches to the full size, e.g. a
                // 300x240 target is decoded for about 100x80 and scaled up to 300x240.
                Bitmap result = BitmapLoader.loadBitmapEfficient(BitmapHelper.ImageQuality.Low,path,width/3,height/3);
                if (result != null){
                    result = BitmapHelper.strechToFill(result,width,height);
                    // The thumbnail entry under key is dropped and the new bitmap is registered
                    // under path instead.
                    BitmapCache.getInstance().deleteBitmapFromMemoryCache(key);
                    BitmapManagement.getInstance().addBitmapCache(path, result);
                    return result;
                }
            }
            catch (NullPointerException e){
                LoggerUtils.getInstance().writeLogError(logger, "Null Pointer " +path,e);
            }
            catch (IllegalArgumentException e) {
                LoggerUtils.getInstance().writeLogError(logger, "Bad path" + path, e);
            }

            // Null means nothing was decoded; onPostExecute then leaves the thumbnail in place.
            return null;
        }


        //Assigns the image to the ImageView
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
                // If the view was reused for another path, its drawable points to a newer task and
                // this result is dropped.
                if (this == bitmapWorkerTask && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    };


    //Checks if another running task is already associated with the ImageView
    public static boolean cancelPotentialWork(String data, ImageView imageView) {
        // Returns false only when the attached task's path equals data; a different path cancels
        // that task and returns true so the caller starts fresh.
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.path;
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
     * Returns null for a null view, a drawable that is not an AsyncDrawable, or a task that has
     * been garbage collected.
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
     * Placeholder drawable that links a view to its loading task; the weak reference means the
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
     * Returns the parsed value or, after logging, the default, e.g. ("abc", 200) gives 200; a null
     * string also gives the default because parseInt throws.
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
