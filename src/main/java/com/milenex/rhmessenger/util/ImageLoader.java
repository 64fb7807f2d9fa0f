/*
 * Decodes a thumbnail string into a bitmap in the background and shows it in an ImageView with a
 * fade-in. loadImage cancels any task already bound to the view for a different thumbnail, shows
 * the default drawable through an AsyncDrawable that links the view to the new task, and runs the
 * task in parallel. The task falls back to the default drawable's bitmap when decoding fails. It
 * only applies and caches its result when the view is still bound to it.
 */
package com.milenex.rhmessenger.util;

import android.annotation.TargetApi;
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

import java.lang.ref.WeakReference;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ImageLoader {

    /**
     * Created eagerly when the class loads and shared by all callers; each request's state is held
     * in its own task.
     */
    private static ImageLoader instance = new ImageLoader();
    /**
     * logger
     */
    private final static Logger logger = LoggerFactory.getLogger(ImageLoader.class);

    public static ImageLoader getInstance() {
        return instance;
    }

    /**
     * The thumbnail string itself identifies the work on the view; image must be non-null, since
     * it is used without a check.
     */
    public void loadImage(String key, String thumbnail, ImageView image, Drawable defaultDrawable) {
        if (cancelPotentialWork(thumbnail, image)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(image, defaultDrawable);
            Bitmap bitmapHolder = null;
            if (defaultDrawable != null) {
                // The default drawable must be a BitmapDrawable, or this cast throws.
                bitmapHolder = ((BitmapDrawable) defaultDrawable).getBitmap();
            }
            final AsyncDrawable asyncDrawable = new AsyncDrawable(
                    ContextUtils.getContext().getResources(), bitmapHolder, task);
            image.setImageDrawable(asyncDrawable);
            // The task reads params[0] as the cache key and params[1] as the thumbnail string.
            AsynctaskUtils.executeAsyncTaskParallel(task, new String[]{
                    key, thumbnail});
        }
    }

    public static boolean cancelPotentialWork(String data, ImageView imageView) {
        boolean canStart = true;
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.base64;
            // If bitmapData is not yet set or it differs from the new data
            if (bitmapData == null ? data != null : !bitmapData.equals(data)) {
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

    /**
     * Placeholder drawable with a weak link to its loading task, letting getBitmapWorkerTask find
     * the task through the view.
     */
    static class AsyncDrawable extends BitmapDrawable {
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
     * One decode for one view; the base64 field is compared by cancelPotentialWork to detect
     * duplicate requests.
     */
    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        private String base64 = "";
        private String key = "";
        private final WeakReference<ImageView> imageViewReference;
        private final Drawable defaultDrawable;

        public BitmapWorkerTask(ImageView imageView, Drawable defaultDrawable) {
            imageViewReference = new WeakReference<ImageView>(imageView);
            this.defaultDrawable = defaultDrawable;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            key = params[0];
            base64 = params[1];
            try {
                // A null thumbnail skips decoding and goes straight to the default bitmap.
                if (base64 != null) {
                    // A null returned by the loader is passed on as is, without falling back to
                    // the default.
                    return BitmapLoader.loadBitmapThumbnailEfficient(base64, BitmapHelper.LARGE_SIZE,
                            BitmapHelper.LARGE_SIZE);
                }
            } catch (NullPointerException e) {
                LoggerUtils.getInstance().writeLogError(logger, "Null Pointer base64 : " + base64, e);
            } catch (IllegalArgumentException e) {
                LoggerUtils.getInstance().writeLogError(logger, "Bad thumbnail", e);
            }
            // Only NullPointerException and IllegalArgumentException lead here; other exceptions
            // from the loader propagate out of the task.
            if (defaultDrawable == null) {
                return null;
            }
            return ((BitmapDrawable) defaultDrawable).getBitmap();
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
                    // The fallback default bitmap is also stored under the key when the key is
                    // absent, because it reaches this point like any decoded result.
                    if (BitmapCache.getInstance().getBitmapFromMemCache(key) == null) {
                        BitmapCache.getInstance().addBitmapToMemoryCache(key, bitmap);
                    }

                    // The fade-in animation is set on the view just before the bitmap, so the new
                    // image animates in.
                    Animation myFadeInAnimation = AnimationUtils.loadAnimation(
                            ContextUtils.getContext(),
                            R.anim.image_animation_in);

                    imageView.setAnimation(myFadeInAnimation);
                    imageView.setImageBitmap(bitmap);
                }
            }

        }
    }


}
