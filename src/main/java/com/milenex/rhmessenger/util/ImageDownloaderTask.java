/*
 * Loads an image into an ImageView, either from a local file or by downloading it in the
 * background while a placeholder is shown. downloadImage decides the route: when online and no
 * file exists at path, it cancels any other task already bound to the view, binds a new
 * BitmapWorkerTask to the view through an AsyncDrawable placeholder, and runs the task in
 * parallel; otherwise it hands the path to ImagePathLoader. The task fetches the bitmap by URL or
 * by id, then only shows and caches it if the view still points at that same task. An optional
 * progress bar is shown before the work starts and hidden when it ends or is cancelled.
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
import com.milenex.inphochat.serverservices.PromotionRequest;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.DownloadUtils;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.inphochat.utils.GetServerResponse;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.NetworkManager;

import java.io.File;
import java.lang.ref.WeakReference;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ImageDownloaderTask {

    /**
     * Created eagerly when the class loads, so every caller of getInstance shares this one object;
     * it keeps no per-request state, since each request's state lives in its own BitmapWorkerTask.
     */
    private static ImageDownloaderTask instance = new ImageDownloaderTask();
    /**
     * logger
     */
    private final static Logger logger = LoggerFactory
            .getLogger(ImageDownloaderTask.class);

    public static ImageDownloaderTask getInstance() {
        return instance;
    }

    /**
     * Chooses the branch in doInBackground: HTTP fetches from the url, PRIVATE asks
     * PromotionRequest for the image by id.
     */
    public enum DownloadType {
        HTTP, PRIVATE
    }

    public void downloadImage(WeakReference<Context> context, ImageView image,
                              String url, String key, String path, String type, String id,
                              Bitmap bitmap, Drawable defaultDrawable, ProgressBar progressBar,
                              DownloadType downloadType) {
        // When offline, no download is tried and the path is handed to ImagePathLoader whether or
        // not the file exists.
        if (NetworkManager.getInstance().isConnectingToInternet()) {
            File check = new File(path);

            // An existing file at path is taken as already downloaded, so it is decoded from disk
            // rather than fetched again.
            if (check.exists()) {
                ImagePathLoader.getInstance().loadImage(context, key, path,
                        image, type, bitmap, defaultDrawable, false);
            } else {
                // A false result means this view already has a task running for the same key, so
                // nothing new is started and the placeholder stays as it is.
                if (cancelPotentialWork(key, image)) {
                    final BitmapWorkerTask task = new BitmapWorkerTask(image,
                            progressBar, downloadType, url, key, path);
                    // The placeholder is the caller's bitmap if given, else the default drawable's
                    // bitmap; the default must be a BitmapDrawable or the cast throws.
                    Bitmap bitmapHolder = null;
                    if (bitmap != null) {
                        bitmapHolder = bitmap;
                    } else if (defaultDrawable != null) {
                        bitmapHolder = ((BitmapDrawable) defaultDrawable)
                                .getBitmap();
                    }
                    // The context reference must still hold a Context here, because its resources
                    // are needed to build the placeholder drawable.
                    final AsyncDrawable asyncDrawable = new AsyncDrawable(
                            context.get().getResources(), bitmapHolder, task);
                    // With a null image the task still runs and saves the file, but onPostExecute
                    // finds no task bound to a view and shows or caches nothing.
                    if (image != null) {
                        image.setImageDrawable(asyncDrawable);
                    }
                    // The order matters: doInBackground reads params[0] as the key and params[1]
                    // as the id.
                    AsynctaskUtils.executeAsyncTaskParallel(task, new String[]{
                            key, id});
                }
            }
        } else {
            ImagePathLoader.getInstance().loadImage(context, key, path, image,
                    type, bitmap, defaultDrawable, false);
        }
    }

    /**
     * Returns true when the caller should start a new task. Example: the view's task has key "a"
     * and data is "b", so that task is cancelled and true is returned; with data "a" it is left
     * running and false is returned. A view with no bound task also gives true.
     */
    public static boolean cancelPotentialWork(String data, ImageView imageView) {
        boolean canStart = true;
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.key;
            // If bitmapData is not yet set or it differs from the new data
            if (!bitmapData.equals(data)) {
                // Cancel previous task
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress
                canStart = false;
            }
        }
        return canStart;
    }

    /**
     * A view is linked to its task only through its current drawable: view, then AsyncDrawable,
     * then the weakly held task. Any other drawable, or a null view, gives null.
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
     * Placeholder drawable that carries a weak link to the task loading the real image, so the
     * view can find and cancel that task without keeping it alive once it is otherwise
     * unreferenced.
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
     * Inner, non-static task that does one download for one view; it is bound to the view by the
     * AsyncDrawable created in downloadImage.
     */
    public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        private String key = "";
        private String id = "";
        private final WeakReference<ImageView> imageViewReference;
        private final WeakReference<ProgressBar> progressBarRef;
        private String url;
        private String filepath;
        private DownloadType downloadType;
        private String filename;

        public BitmapWorkerTask(ImageView imageView, ProgressBar progressBar,
                                DownloadType downloadType, String url, String filename,
                                String filepath) {
            imageViewReference = new WeakReference<ImageView>(imageView);
            // The reference is null when no bar was given, so every later use checks both the
            // reference and what it holds.
            if (progressBar == null) {
                progressBarRef = null;
            } else {
                progressBarRef = new WeakReference<ProgressBar>(progressBar);
            }
            this.downloadType = downloadType;
            this.url = url;
            this.filename = filename;
            this.filepath = filepath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (progressBarRef != null) {
                if (progressBarRef.get() != null) {
                    progressBarRef.get().setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            // The key is replaced here by params[0], which downloadImage fills with the same key
            // it passed to the constructor as filename.
            key = params[0];
            id = params[1];
            try {
                switch (downloadType) {
                    case HTTP:
                        try {
                            // A null url, or one not starting with "http", leaves the bitmap null,
                            // so nothing is shown.
                            if (url != null && url.startsWith("http")) {
                                // URLs containing "promoPicture" are fetched through
                                // GetServerResponse and written to filepath, then decoded again
                                // from that file.
                                if (url.contains("promoPicture")) {
                                    final Bitmap result = GetServerResponse
                                            .getInstance()
                                            .getImageResponseFromServer(url);
                                    if (result != null) {
                                        File tempF = new File(filepath);
                                        FilesUtils.saveFile(result, new File(
                                                filepath));
                                        // The fetched bitmap is released once saved, because the
                                        // displayed bitmap is reloaded from the file within
                                        // LARGE_SIZE bounds.
                                        result.recycle();
                                        bitmap = BitmapLoader
                                                .loadBitmapEfficient(
                                                        tempF.getAbsolutePath(),
                                                        BitmapHelper.LARGE_SIZE,
                                                        BitmapHelper.LARGE_SIZE);
                                    } else {
                                        // If the server call returns null, the generic download
                                        // into filepath is tried instead.
                                        bitmap = DownloadUtils.download(
                                                filepath, url);
                                    }
                                } else {
                                    bitmap = DownloadUtils.download(filepath,
                                            url);
                                }
                            }
                        } catch (Exception e) {
                            logger.error("Exception ", e);
                        }
                        break;
                    case PRIVATE:
                        bitmap = PromotionRequest.getInstance().getImage(id);
                        break;
                }
            } catch (Exception ex) {
                // Catches failures in the PRIVATE branch and a null downloadType, since a switch
                // on a null enum throws a NullPointerException; the result then stays null.
                LoggerUtils.getInstance().writeLogError(logger, ex.getMessage(), ex);
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Guards against a cancelled task setting its result, so a bitmap that arrives late is
            // dropped.
            if (isCancelled()) {
                bitmap = null;
            }
            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
                // Only the task still bound to the view may set its image. Example: a list row
                // reused for a new key gets a new task, so the old task's result no longer matches
                // the row's drawable and is discarded.
                if (this == bitmapWorkerTask && imageView != null) {
                    // An existing cache entry for this key is kept, and the new bitmap is only
                    // added when the key is absent.
                    if (BitmapCache.getInstance().getBitmapFromMemCache(key) == null) {
                        BitmapCache.getInstance().addBitmapToMemoryCache(key,
                                bitmap);
                    }
                    imageView.setImageBitmap(bitmap);
                }
            }

            // The bar is hidden on success and failure; a cancelled task hides it in onCancelled.
            if (progressBarRef != null) {
                if (progressBarRef.get() != null) {
                    progressBarRef.get().setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // The bar is left alone when a newer task on the same view has taken it over.
            if (progressBarRef != null && progressBarRef.get() != null) {
                // If the view has been collected, its task lookup gives null and the bar is
                // hidden.
                final BitmapWorkerTask current = getBitmapWorkerTask(imageViewReference.get());
                if (current == null || current == this || current.progressBarRef == null
                        || current.progressBarRef.get() != progressBarRef.get()) {
                    progressBarRef.get().setVisibility(View.GONE);
                }
            }
        }
    }
}
