/*
 * Loads group avatar bitmaps into ImageViews. It answers from the shared memory cache when it can,
 * and otherwise fetches the group on a parallel background task. While a load runs, the view shows
 * an AsyncDrawable holding a weak link to its task. A later request for the same view finds that
 * task through the drawable: it leaves the task running for the same group key and cancels it for
 * a different key. A finished task shows its bitmap only if the view still points to that same
 * task, so a reused view never shows an older group's image.
 */
package com.milenex.rhmessenger.task.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.cache.BitmapHelper;
import com.milenex.inphochat.data.GroupRepository;
import com.milenex.inphochat.image.ImageBitmapUtils;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;

import java.lang.ref.WeakReference;

public class ImageGroupLoader {
    private static final ImageGroupLoader instance = new ImageGroupLoader();
    private static final Logger logger = LoggerFactory.getLogger(ImageGroupLoader.class);

    private ImageGroupLoader(){
    }

    public static ImageGroupLoader getInstance() {
        return instance;
    }

    /**
     * A cache hit is shown at once with no task; otherwise a task starts only when
     * cancelPotentialWork allows it, so repeated calls for one key on one view start a single
     * load.
     */
    public void downloadImage(WeakReference<Context> context, ImageView image, String groupKey, Drawable defaultDrawable, BitmapHelper.ImageQuality imageQuality) {
        Bitmap bitmap = BitmapCache.getInstance().getBitmapFromMemCache(groupKey);
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
        } else if (cancelPotentialWork(groupKey, image)) {
            final BitmapWorkerTask task = new BitmapWorkerTask(image, groupKey, imageQuality);
            if(defaultDrawable != null){
                // defaultDrawable must be a BitmapDrawable or this cast throws; with no default,
                // the placeholder wraps the null bitmap left from the cache miss.
                bitmap = ((BitmapDrawable) defaultDrawable).getBitmap();
            }
            // The placeholder goes on the view before the task runs, because cancelPotentialWork
            // and onPostExecute find the task only through the view's drawable; the context's
            // referent is read without a null check, so it must still be alive.
            AsyncDrawable asyncDrawable = new AsyncDrawable(context.get().getResources(), bitmap, task);
            if(image != null){
                image.setImageDrawable(asyncDrawable);
            }
            AsynctaskUtils.executeAsyncTaskParallel(task, new String[0]);
        }
    }

    public static class AsyncDrawable extends BitmapDrawable {
        /**
         * Weak, so the placeholder alone does not keep its task reachable; once the task is
         * collected, getBitmapWorkerTask returns null.
         */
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
     * Returns false when the view already loads this same key, so the caller starts nothing; a
     * load for another key is cancelled and true returned, as it is when no load is attached.
     */
    public static boolean cancelPotentialWork(String data, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.groupKey;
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
     * Gives null for a null view or any drawable that is not an AsyncDrawable, e.g. after a
     * finished load has set the real bitmap.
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

    public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;
        private final String groupKey;
        private final BitmapHelper.ImageQuality imageQuality;

        public BitmapWorkerTask(ImageView imageView, String groupKey, BitmapHelper.ImageQuality imageQuality) {
            imageViewReference = new WeakReference<>(imageView);
            this.groupKey = groupKey;
            this.imageQuality = imageQuality;
        }

        /**
         * params are ignored and the work is keyed only by groupKey; a missing group or any
         * exception yields null, which onPostExecute does not show, leaving the placeholder.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            try{
                Group group = GroupRepository.getInstance().getGroupByGroupJID(groupKey);
                if(group != null){
                    bitmap = ImageBitmapUtils.getBitmapFromGroup(group, BitmapHelper.MEDIUM_SIZE, true, imageQuality);
                }
            }catch(Exception ex){
                LoggerUtils.getInstance().writeLogError(logger, ex.getMessage(), ex);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
                // If the view has since been given a placeholder for another load, this task is no
                // longer the one it points to and the bitmap is dropped.
                if (this == bitmapWorkerTask && imageView != null) {
                    // Only Low quality results are cached, and an entry already cached for the key
                    // is never replaced.
                    if(imageQuality == BitmapHelper.ImageQuality.Low){
                        if(BitmapCache.getInstance().getBitmapFromMemCache(groupKey) == null){
                            BitmapCache.getInstance().addBitmapToMemoryCache(groupKey, bitmap);
                        }
                    }
                    Animation myFadeInAnimation = AnimationUtils.loadAnimation(ContextUtils.getContext(), R.anim.image_animation_in);
                    imageView.setAnimation(myFadeInAnimation);
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

}
