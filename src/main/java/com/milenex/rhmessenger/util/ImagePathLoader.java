/*
 * Decodes an image file from a path in the background and shows it in an ImageView. loadImage keys
 * the work on the path: it cancels any task bound to the view for a different path, shows a
 * placeholder through an AsyncDrawable that links the view to the new task, and passes the path,
 * key and type to the task. The type string picks the decode size. The result goes into a
 * short-lived or a long-lived bitmap cache, and is only shown when the view is still bound to that
 * task.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.cache.BitmapHelper;
import com.milenex.inphochat.cache.BitmapLoader;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.bitmap.BitmapManagement;
import com.milenex.rhmessenger.widget.ZoomImageView;

import java.lang.ref.WeakReference;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ImagePathLoader {

    /**
     * Created eagerly and shared by all callers, including ImageDownloaderTask for files already
     * on disk.
     */
    private static ImagePathLoader instance = new ImagePathLoader();
    /**
     * logger
     */
    private final static Logger logger = LoggerFactory
            .getLogger(ImagePathLoader.class);

    public static ImagePathLoader getInstance() {
        return instance;
    }

    /**
     * isShortLifeTime picks which cache receives the bitmap: BitmapManagement when true,
     * BitmapCache otherwise.
     */
    public void loadImage(WeakReference<Context> context, String key,
                          String path, ImageView image, String type, Bitmap bitmap,
                          Drawable defaultDrawable, boolean isShortLifeTime) {
        // The path identifies the work; the same path on the same view while a task is running
        // does not start a second decode.
        if (cancelPotentialWork(path, image)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(image,
                    defaultDrawable, isShortLifeTime);
            Bitmap bitmapHolder = null;
            if (bitmap != null) {
                bitmapHolder = bitmap;
            } else if (defaultDrawable != null) {
                bitmapHolder = ((BitmapDrawable) defaultDrawable).getBitmap();
            }
            // The context reference must still hold a Context, because its resources are needed to
            // build the placeholder.
            final AsyncDrawable asyncDrawable = new AsyncDrawable(context.get()
                    .getResources(), bitmapHolder, task);
            // With a null image the decode still runs, but onPostExecute finds no task for a null
            // view and neither shows nor caches the result.
            if (image != null) {
                image.setImageDrawable(asyncDrawable);
            }
            // The order is fixed: doInBackground reads params[0] as the path, params[1] as the key
            // and params[2] as the type.
            AsynctaskUtils.executeAsyncTaskParallel(task, new String[]{path,
                    key, type});
        }
    }

    public static boolean cancelPotentialWork(String data, ImageView imageView) {
        boolean canStart = true;
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.path;
            // If bitmapData is not yet set or it differs from the new data
            if (bitmapData == null || !bitmapData.equals(data)) {
                // Cancel previous task
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress
                canStart = false;
            }
        }
        return canStart;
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

    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                             BitmapWorkerTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference = new WeakReference<ImagePathLoader.BitmapWorkerTask>(
                    bitmapWorkerTask);
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    /**
     * One decode of one file for one view; path, key and type are filled from the params when the
     * background step starts.
     */
    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        private String path = "";
        private String key = "";
        private String type = "";
        private final WeakReference<ImageView> imageViewReference;
        private final Drawable defaultDrawable;
        private final boolean isShortLifeTime;

        public BitmapWorkerTask(ImageView imageView, Drawable defaultDrawable,
                                boolean isShortLifeTime) {
            imageViewReference = new WeakReference<ImageView>(imageView);
            this.defaultDrawable = defaultDrawable;
            this.isShortLifeTime = isShortLifeTime;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            path = params[0];
            // A blank path returns null before the key and type are read, so onPostExecute does
            // nothing.
            if (path == null || "".equals(path.trim())) {
                return bitmap;
            }
            key = params[1];
            type = params[2];
            try {
                // The type is matched ignoring case. Example: "Thumbnail" decodes within 100x100
                // and "detail_decode" within 300x300; each returns at once and skips the
                // MEDIUM_SIZE decode below.
                if (type != null) {
                    if (type.equalsIgnoreCase("thumbnail")) {
                        bitmap = BitmapLoader.loadBitmap(path, 100, 100, false);
                        return bitmap;
                    } else if (type.equalsIgnoreCase("detail_decode")) {
                        bitmap = BitmapLoader
                                .decodeSampledBitmapFromPath(path, 300, 300);
                        return bitmap;
                    }
                }

                // Any other type, or a null type, decodes within MEDIUM_SIZE bounds.
                bitmap = BitmapLoader.loadBitmapEfficient(path,
                        BitmapHelper.MEDIUM_SIZE, BitmapHelper.MEDIUM_SIZE);
                if (type != null && bitmap != null) {
                    // "detail_minimum" additionally scales the decoded bitmap to MEDIUM_SIZE.
                    if (type.equalsIgnoreCase("detail_minimum")) {
                        bitmap = BitmapLoader.loadBitmapScaled(bitmap,
                                BitmapHelper.MEDIUM_SIZE,
                                BitmapHelper.MEDIUM_SIZE);
                        return bitmap;
                    }
                }
            } catch (Exception e) {
                // On any failure the default drawable's bitmap is used if there is one, and is
                // then shown and cached like a decoded result.
                LoggerUtils.getInstance().writeLogError(logger, "Null Pointer " + path, e);
                if (defaultDrawable != null) {
                    bitmap = ((BitmapDrawable) defaultDrawable).getBitmap();
                } else {
                    bitmap = null;
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Guards against a cancelled task changing the view.
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
                if (this == bitmapWorkerTask && imageView != null) {
                    // Unlike the other loaders, the bitmap is added here without first checking
                    // whether the key is already cached.
                    if (isShortLifeTime) {
                        BitmapManagement.getInstance().addBitmapCache(key,
                                bitmap);
                    } else {
                        BitmapCache.getInstance().addBitmapToMemoryCache(key,
                                bitmap);
                    }

                    BitmapHelper.checkBitmapSize(bitmap);
                    // Instances of ZoomImageView get no fade-in; every other view gets the fade-in
                    // animation before its bitmap is set.
                    if (!(imageView instanceof ZoomImageView)) {
                        Animation myFadeInAnimation = AnimationUtils
                                .loadAnimation(ContextUtils.getContext(),
                                        R.anim.image_animation_in);
                        imageView.setAnimation(myFadeInAnimation);
                    }
                    imageView.setImageBitmap(bitmap);
                }
            }

        }
    }


}
