/*
 * Downloads a user's profile picture on a parallel AsyncTask and shows the default drawable until
 * a bitmap arrives. The bitmap is cached under imageKey. It is set on the view only if the view's
 * tag still matches, which drops results for rows reused for another user. Failures are logged
 * with the jid and end the same way as a missing picture.
 */
package com.milenex.rhmessenger.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.cache.BitmapHelper;
import com.milenex.inphochat.utils.AsynctaskUtils;

import java.lang.ref.WeakReference;

/**
 * Fetches a user's picture from the network (vCard URL or avatar, see
 * ChatThreadUtils.loadImageUserXMPP), saves it to imagePath and caches it under imageKey. The
 * default drawable stays while loading and when nothing is found.
 */
public class ProfileDownloader {

    private static final Logger logger = LoggerFactory.getLogger(ProfileDownloader.class);

    private static final ProfileDownloader instance = new ProfileDownloader();

    public static ProfileDownloader getInstance() {
        return instance;
    }

    public void downloadProfile(WeakReference<Context> context, final String jid, final String imageKey, ImageView image,
                                Drawable defaultDrawable, final String imagePath,
                                final BitmapHelper.ImageQuality imageQuality) {
        // The default drawable goes in first, so a reused view does not keep showing the previous
        // user's picture while this one loads.
        image.setImageDrawable(defaultDrawable);
        // onPostExecute checks this tag, so it must be set before the task starts.
        image.setTag(imageKey);
        final WeakReference<ImageView> imageRef = new WeakReference<ImageView>(image);
        AsynctaskUtils.executeAsyncTaskParallel(new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    // Any exception is caught here, so the task ends with null instead of failing
                    // on the background thread.
                    return ChatThreadUtils.loadImageUserXMPP(jid, imageKey, imageQuality, imagePath, true);
                } catch (Exception e) {
                    logger.error("Profile download failed for " + jid, e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // A null result leaves the default drawable in place and caches nothing.
                if (bitmap != null) {
                    BitmapCache.getInstance().addBitmapToMemoryCache(imageKey, bitmap);
                    ImageView view = imageRef.get();
                    // The weak reference is empty once the view has been collected. The tag check
                    // skips views that are now bound to another key.
                    if (view != null && imageKey.equals(view.getTag())) {
                        view.setImageBitmap(bitmap);
                    }
                }
            }
        });
    }
}
