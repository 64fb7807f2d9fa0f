/*
 * Loads a user's picture from the phone's contacts on a parallel AsyncTask while the image view
 * shows the default drawable. The result is cached under imageKey. It is shown only if the view's
 * tag still equals imageKey, the same tag check the other loaders here use against recycled rows.
 */
package com.milenex.rhmessenger.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.utils.AsynctaskUtils;

import java.lang.ref.WeakReference;

/**
 * Offline fallback for a user's picture: the photo of the phone contact with the user's number,
 * cached under imageKey. The default drawable stays when there is none.
 */
public class ImageContactLoader {

    private static final ImageContactLoader instance = new ImageContactLoader();

    public static ImageContactLoader getInstance() {
        return instance;
    }

    public void loadImage(WeakReference<Context> context, final String imageKey, final String userID, ImageView image,
                          Drawable defaultDrawable) {
        image.setImageDrawable(defaultDrawable);
        // The tag is set before the task starts, so a later bind of this view with a different key
        // makes the pending result skip the view.
        image.setTag(imageKey);
        final WeakReference<ImageView> imageRef = new WeakReference<ImageView>(image);
        AsynctaskUtils.executeAsyncTaskParallel(new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                // Runs off the main thread. A null result leaves the default drawable in place and
                // caches nothing.
                return ChatThreadUtils.loadImageContact(userID, imageKey);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    BitmapCache.getInstance().addBitmapToMemoryCache(imageKey, bitmap);
                    ImageView view = imageRef.get();
                    if (view != null && imageKey.equals(view.getTag())) {
                        view.setImageBitmap(bitmap);
                    }
                }
            }
        });
    }
}
