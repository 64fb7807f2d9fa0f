/*
 * Shows a promotion image in an ImageView and downloads it when it is not yet on disk. Offline, or
 * when a file already exists at path, the work goes to ImagePathLoader. Otherwise a
 * BitmapWorkerTask fetches the image bytes for the packetID, writes them to path and decodes a
 * medium-size copy. While the download runs, an AsyncDrawable placeholder sits in the view and
 * holds a weak reference to its task, so the view records which download belongs to it.
 * cancelPotentialWork uses that link to drop stale tasks or skip duplicate ones, and onPostExecute
 * sets the bitmap only if the view still points at the same task.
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
import android.widget.ImageView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.cache.BitmapHelper;
import com.milenex.inphochat.cache.BitmapLoader;
import com.milenex.inphochat.json.model.JSONPromotionRequest;
import com.milenex.inphochat.serverservices.PromotionRequest;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.NetworkManager;

import java.io.File;
import java.lang.ref.WeakReference;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CouponImageDownloaderTask {

    private static final Logger logger = LoggerFactory
            .getLogger(CouponImageDownloaderTask.class);

    /**
     * Eager singleton with no state of its own. BitmapWorkerTask is an inner class, so each
     * running task keeps a reference to this instance.
     */
    private static CouponImageDownloaderTask instance = new CouponImageDownloaderTask();

    public static CouponImageDownloaderTask getInstance() {
        return instance;
    }

    public void downloadImage(WeakReference<Context> context, ImageView image,
                              String key, String path, String packetID, Drawable drawable) {

        // With no connection, no download is tried: the path goes to ImagePathLoader exactly as in
        // the file-exists case.
        if (NetworkManager.getInstance().isConnectingToInternet()) {
            File check = new File(path);
            // A file already at path counts as downloaded, so later calls for the same coupon skip
            // the network.
            if (check.exists()) {
                ImagePathLoader.getInstance().loadImage(context,
                        key, path, image,
                        "detail", null, drawable,
                        false);
            } else {
                // Returns false when this view already has a running task for the same packetID,
                // so no second download starts. A task for a different packetID is cancelled
                // first.
                if (cancelPotentialWork(packetID, image)) {

                    BitmapWorkerTask task = new BitmapWorkerTask(image,
                            packetID, key, path);
                    // The cast requires drawable to be a BitmapDrawable, or it throws
                    // ClassCastException. Its bitmap is the placeholder shown until the download
                    // finishes. context.get() must also still be non-null here.
                    Bitmap bitmapHolder = ((BitmapDrawable) drawable)
                            .getBitmap();

                    AsyncDrawable asyncDrawable = new AsyncDrawable(context
                            .get().getResources(), bitmapHolder, task);
                    if (image != null) {
                        // Binding the AsyncDrawable to the view before execution lets a later call
                        // for the same view find this task through cancelPotentialWork.
                        image.setImageDrawable(asyncDrawable);
                    }
                    // The key and packetID params are passed, but doInBackground reads the task's
                    // own fields and ignores them.
                    AsynctaskUtils.executeAsyncTaskParallel(task, new String[]{key, packetID});
                }

            }

        } else {
            ImagePathLoader.getInstance().loadImage(context,
                    key, path, image,
                    "detail", null, drawable,
                    false);
        }

    }

    /**
     * The reference to the task is weak, so the placeholder does not keep a finished or cancelled
     * task alive. getBitmapWorkerTask may return null once that task has been collected.
     */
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
     * Returns true when the caller should start new work. Example: a view bound to packet "A",
     * called with "B", cancels the "A" task and returns true. Called with "A", it returns false
     * and leaves that task running. A null view, or one showing any other drawable, gives true.
     */
    public static boolean cancelPotentialWork(String data, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {

            final String bitmapData = bitmapWorkerTask.packetID;
            if (!bitmapData.equals(data)) {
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

    /**
     * Non-static inner class, so it can only be created through an instance of the outer class, as
     * downloadImage does.
     */
    public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {


        private final WeakReference<ImageView> imageViewReference;
        private final String packetID;
        private final String key;
        private final String filepath;

        public BitmapWorkerTask(ImageView imageView, String packetID,
                                String key, String filepath) {
            imageViewReference = new WeakReference<ImageView>(imageView);
            this.packetID = packetID;
            this.key = key;
            this.filepath = filepath;
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            try {

                // A blocking network call, run here on the background thread.
                JSONPromotionRequest jsonPromotionRequest = PromotionRequest
                        .getInstance().requestPromotion(
                                PromotionRequest.RequestType.viewPromoPicture,
                                packetID);
                if (jsonPromotionRequest != null) {
                    byte[] b = jsonPromotionRequest.getByteArray();
                    if (b != null) {
                        Bitmap bitmapFull = BitmapLoader.loadBitmap(b);
                        if (bitmapFull != null) {
                            // The full-size image is saved to disk first and its memory freed.
                            // Then a copy sampled down to MEDIUM_SIZE is read back from the same
                            // file, so the disk keeps the full image while memory holds only the
                            // reduced one.
                            File file = new File(filepath);
                            FilesUtils.saveFile(bitmapFull, file);
                            bitmapFull.recycle();
                            Bitmap bitmap = BitmapLoader.loadBitmapEfficient(
                                    filepath,
                                    BitmapHelper.MEDIUM_SIZE, BitmapHelper.MEDIUM_SIZE);
                            return BitmapLoader.resizeBitmap(
                                    bitmap, BitmapHelper.MEDIUM_SIZE, false);
                        }

                    }
                }

            } catch (Exception e) {
                // On any exception the error is logged and null is returned, so onPostExecute
                // changes nothing and the placeholder stays.
                LoggerUtils.getInstance().writeLogError(logger, e.getMessage(),
                        e);
            }
            return null;

        }

        // Once complete, see if ImageView is still around and set bitmap.
        @Override
        protected void onPostExecute(Bitmap bitmap) {

            // A result from a cancelled task is discarded, so it never reaches the view or the
            // cache.
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference != null && bitmap != null) {

                final ImageView imageView = imageViewReference.get();
                final BitmapWorkerTask bitmapWorkerTask = CouponImageDownloaderTask.getBitmapWorkerTask(imageView);
                // A recycled view may have been rebound to another task in the meantime. Only the
                // task the view currently points to may set its image.
                if (this == bitmapWorkerTask && imageView != null) {
                    // An existing cache entry for key is kept, not replaced.
                    if (BitmapCache.getInstance().getBitmapFromMemCache(key) == null) {
                        BitmapCache.getInstance().addBitmapToMemoryCache(
                                key, bitmap);
                    }
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }
}
