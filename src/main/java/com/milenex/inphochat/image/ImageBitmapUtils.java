/*
 * Loads a group's picture as a bitmap scaled to a requested size. It tries three sources in order:
 * the image file already stored at the group's path, a download from the group's URL into that
 * path, and the group's thumbnail image. Before downloading, the URL is switched between high and
 * low quality by adding or removing a suffix. Any exception is logged, and the method returns
 * whatever bitmap it had, which may be null.
 */
package com.milenex.inphochat.image;

import android.graphics.Bitmap;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.BitmapHelper;
import com.milenex.inphochat.cache.BitmapLoader;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.utils.DownloadUtils;
import com.milenex.inphochat.utils.ImageDirectoryUtils;
import com.milenex.inphochat.utils.StringHelper;

import java.io.File;

public class ImageBitmapUtils {
    /**
     * Suffix appended to a group URL to request the low-quality image.
     */
    public static final String TAG_LOW_URL = "&q=low";
    private final static Logger logger = LoggerFactory.getLogger(ImageBitmapUtils.class);




    /**
     * Note : Do not run this in main thread
     */

    public static final Bitmap getBitmapFromGroup(Group group, int reviseSize, boolean isEnabledURL, BitmapHelper.ImageQuality imageQuality) {
        Bitmap bitmap = null;
        if (group != null) {

            try {
                String imagePath = ImageDirectoryUtils.getPathGroup(group);
                File file = null;
                if (imagePath != null) {
                    file = new File(imagePath);
                    if (file.exists()) {
                        // A stored file is returned at once without looking at the URL, so this
                        // method never re-downloads an image that is already on disk.
                        bitmap = BitmapLoader.loadBitmapEfficient(imagePath, reviseSize, reviseSize);
                        return bitmap;
                    }

                }

                if (isEnabledURL && !StringHelper.isNull(group.getUrl())) {
                    String url = group.getUrl();
                    // For example, with High, "a?id=1&q=low" becomes "a?id=1", and with any other
                    // quality "a?id=1" becomes "a?id=1&q=low". replace removes every occurrence of
                    // the suffix, not only the trailing one.
                    switch (imageQuality) {
                        case High:
                            //strip out TAG_LOW_URL from url
                            if (url.endsWith(TAG_LOW_URL)) {
                                url = url.replace(TAG_LOW_URL, "");
                            }
                            break;
                        default:
                            //add TAG_LOW_URL to url if not already exist
                            if (!url.endsWith(TAG_LOW_URL)) {
                                url += TAG_LOW_URL;
                            }
                    }
                    // The returned bitmap only signals success and is recycled at once; the image
                    // is then reloaded from imagePath at the requested size.
                    Bitmap bit = DownloadUtils.download(imagePath, url);

                    if (bit != null) {
                        bit.recycle();
                        bitmap = BitmapLoader.loadBitmapEfficient(imagePath, reviseSize, reviseSize);
                        return bitmap;
                    }

                }

                // Reached when no stored file exists and the download is disabled, has no URL, or
                // returns null.
                if (!StringHelper.isNull(group.getThumbnailImage())) {
                    bitmap = BitmapLoader.loadBitmapThumbnailEfficient(group.getThumbnailImage(), reviseSize, reviseSize);

                }

            } catch (Exception ex) {
                logger.error("Exception in getting group bitmap", ex);
            }
        }
        return bitmap;
    }
}
