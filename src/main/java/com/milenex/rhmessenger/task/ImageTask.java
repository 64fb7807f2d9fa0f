/*
 * Loads one bitmap for the image viewer off the main thread. LoadImageWorker first tries the
 * memory cache by key, then loads by source type: file path, content URI, HTTP, or an XMPP user
 * image with a local-file, server and contact fallback chain. The bitmap, or an error message,
 * goes to an ImageViewerFragmentActivity if one is still alive.
 */
package com.milenex.rhmessenger.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.exception.InphoChatException;
import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.cache.BitmapHelper;
import com.milenex.inphochat.cache.BitmapLoader;
import com.milenex.inphochat.deviceinfo.OSInfo;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.GetServerResponse;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.ImageViewerFragmentActivity;
import com.milenex.rhmessenger.util.ChatThreadUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class ImageTask {
    private static final Logger logger = LoggerFactory.getLogger(ImageTask.class);

    public static class LoadImageWorker extends AsyncTask<Void, Void, Boolean> { // SUPPRESS CHECKSTYLE

        private final WeakReference<Activity> activityRef;
        private final ImageViewerFragmentActivity.ImageViewerType imageType;
        /**
         * Error text shown on failure; set on the background thread and read in onPostExecute.
         */
        String message = "";
        private final String imageDetail;
        private final String imageKey;
        /**
         * The loaded or cached bitmap; set in doInBackground and handed to the viewer in
         * onPostExecute.
         */
        Bitmap bitmap;

        public LoadImageWorker(final Activity activity, final ImageViewerFragmentActivity.ImageViewerType type, final String imageDetail, final String imageKey) {
            this.activityRef = new WeakReference<Activity>(activity);
            this.imageType = type;
            this.imageDetail = imageDetail;
            this.imageKey = imageKey;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if ((this.activityRef != null) && (this.activityRef.get() != null)) {
                final Activity activity = this.activityRef.get();
                if (activity instanceof ImageViewerFragmentActivity) {
                    ((ImageViewerFragmentActivity) activity).showProgress();
                }
            }
        }

        @Override
        protected Boolean doInBackground(final Void... params) {
            try {
                // use the cached bitmap if available
                if (this.imageKey != null) {
                    this.bitmap = BitmapCache.getInstance().getBitmapFromMemCache(this.imageKey);
                }

                // Only a cache miss, or a null key, reaches the loaders.
                if (this.bitmap == null) {
                    switch (this.imageType) {
                    case Path:
                        // File paths are decoded with loadBitmapEfficient, bounded by the device
                        // width and height from OSInfo; the XMPP local-file case uses the same
                        // bounds.
                        this.bitmap = BitmapLoader.loadBitmapEfficient(this.imageDetail, OSInfo.getInstance().getWidth(), OSInfo.getInstance().getHeight());
                        break;
                    case Uri:
                        this.bitmap = BitmapLoader.loadBitmap(Uri.parse(this.imageDetail), ContextUtils.getContext());
                        break;
                    case HTTP:
                        this.bitmap = GetServerResponse.getInstance().getImageResponseFromServer(this.imageDetail);
                        break;
                    case XMPP:
                        // For XMPP, imageDetail identifies the user and the image file path is
                        // derived from it. The order is: existing local file, then a high-quality
                        // download to imagePath, then the contact image.
                        final String imagePath = ChatThreadUtils.getUserImagePath(this.imageDetail);
                        final File file = new File(imagePath);

                        if (file.exists()) {
                            this.bitmap = BitmapLoader.loadBitmapEfficient(imagePath, OSInfo.getInstance().getWidth(), OSInfo.getInstance().getHeight());

                        } else {

                            try {
                                this.bitmap = ChatThreadUtils.loadImageUserXMPP(this.imageDetail, this.imageDetail, BitmapHelper.ImageQuality.High, imagePath, false);
                            } catch (InphoChatException e) {
                                // A failed download is not fatal: its message is kept and the
                                // contact image is still tried.
                                this.message = e.getMessage();
                            }

                        }

                        if (this.bitmap == null) {
                            this.bitmap = ChatThreadUtils.loadImageContact(this.imageDetail, this.imageDetail);
                        }
                        break;
                    // Any other type leaves bitmap null, which leads to the no-image message.
                    default:
                        break;
                    }

                }

                if (this.bitmap != null) {
                    return true;
                }

                // Reached only when no bitmap was found; this overwrites any earlier message,
                // including one from a failed XMPP download.
                this.message = activityRef.get().getString(R.string.alert_dialog_error_no_image);

            } catch (Exception e) {
                LoggerUtils.getInstance().writeLogError(logger, "Exceptionr ", e);

            }

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            if ((activityRef != null) && (activityRef.get() != null)) {
                final Activity activity = activityRef.get();

                if (activity instanceof ImageViewerFragmentActivity) {
                    if (result) {
                        ((ImageViewerFragmentActivity) activity).updateImage(this.bitmap);
                    } else {
                        ((ImageViewerFragmentActivity) activity).showErrorMessage(this.message);
                    }

                }
            }
        }
    }
}
