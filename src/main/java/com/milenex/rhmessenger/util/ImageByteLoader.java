/*
 * Shows a contact card's photo in a circle image. The default drawable is set at once, the photo
 * bytes are decoded on a parallel AsyncTask, and on the main thread the bitmap is cached and shown
 * if the view still belongs to the same card. The display name serves as both the view tag and the
 * cache key, so two cards with the same name share one cache entry.
 */
package com.milenex.rhmessenger.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.cache.BitmapHelper;
import com.milenex.inphochat.cache.BitmapLoader;
import com.milenex.inphochat.sharingfile.contact.modeldata.Contact;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.rhmessenger.widget.RHMCircleImageView;

import java.lang.ref.WeakReference;

/**
 * Decodes the photo of a shared contact card in the background and caches it under the card's
 * display name. The default drawable stays when the card has no photo.
 */
public class ImageByteLoader {

    private static final ImageByteLoader instance = new ImageByteLoader();

    public static ImageByteLoader getInstance() {
        return instance;
    }

    public void loadImage(final Contact contact, RHMCircleImageView image, Drawable defaultDrawable) {
        image.setImageDrawable(defaultDrawable);
        // The weak reference lets a destroyed view be collected while the task runs.
        final WeakReference<ImageView> imageRef = new WeakReference<ImageView>(image);
        final String key = contact.getDisplayName();
        // The tag records which card the view shows now. A later call with another name overwrites
        // it, and the stale result is then dropped by the check in onPostExecute.
        image.setTag(key);
        AsynctaskUtils.executeAsyncTaskParallel(new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                byte[] photo = contact.getPhoto();
                if (photo == null) {
                    return null;
                }
                // The photo bytes are decoded with BitmapHelper.SMALL_SIZE passed as both the
                // target width and the target height.
                return BitmapLoader.loadBitmapEfficient(photo, BitmapHelper.SMALL_SIZE, BitmapHelper.SMALL_SIZE);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    // The bitmap is cached even when the view has moved on to another card, so the
                    // entry is there for this name later.
                    BitmapCache.getInstance().addBitmapToMemoryCache(key, bitmap);
                    ImageView view = imageRef.get();
                    if (view != null && key.equals(view.getTag())) {
                        view.setImageBitmap(bitmap);
                    }
                }
            }
        });
    }
}
