/*
 * Each private decode helper reads its source twice: once for the bounds only, then for the pixels
 * at the sample size those bounds allow, so a large image need not be fully decoded when a smaller
 * one is asked for. Public methods are thin wrappers that pick the pixel config and the asked
 * size, and some then pass the result to fitInside, cover or a centre crop. Errors thrown while
 * decoding, out-of-memory ones included, are logged through LoggerUtils and become null. A missing
 * file, empty bytes or malformed Base64 return null without a log entry.
 */
package com.milenex.inphochat.cache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Base64;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.sharingfile.ShareImages;
import com.milenex.inphochat.utils.LoggerUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Decodes bitmaps from files, bytes, Base64 thumbnails, content URIs and resources, sampled down
 * to the size they are shown at. Every method returns null when the source cannot be decoded.
 * String sources are file paths, or Base64 thumbnails (as carried in messages) when no such file
 * exists. The boolean of the loadBitmap family asks for the low-quality config (ARGB_4444).
 */
public class BitmapLoader {
    private static final Logger logger = LoggerFactory.getLogger(BitmapLoader.class);

    /**
     * Radius in pixels, used for both axes of the rounded rectangle that getRoundedCornerBitmap
     * draws.
     */
    private static final float ROUNDED_CORNER_RADIUS = 12f;

    // ---- sampling ----

    /**
     * Power-of-two step down from the decoded bounds that still leaves both sides at least the
     * asked size; 1 (full size) when no size is asked.
     */
    private static int sampleSize(BitmapFactory.Options bounds, int reqWidth, int reqHeight) {
        // A zero or negative size on either side means full size.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return 1;
        }
        // Integer division gives how many times each side holds the asked size, and the smaller
        // count is rounded down to a power of two. Example: bounds 4000x3000, asked 1000x1000:
        // min(4, 3) = 3 and highestOneBit(3) = 2, so the decode is 2000x1500, still at least 1000
        // on both sides. A source smaller than asked gives 0 and stays at 1.
        int room = Math.min(bounds.outWidth / reqWidth, bounds.outHeight / reqHeight);
        return room > 1 ? Integer.highestOneBit(room) : 1;
    }

    private static BitmapFactory.Options options(Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        return options;
    }

    private static Bitmap.Config config(boolean lowQuality) {
        return lowQuality ? BitmapHelper.ImageQuality.Low.getConfig() : BitmapHelper.ImageQuality.High.getConfig();
    }

    private static Bitmap decodeFile(String path, int reqWidth, int reqHeight, Bitmap.Config config) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        try {
            BitmapFactory.Options options = options(config);
            // With inJustDecodeBounds set, the decoder fills only outWidth and outHeight and
            // returns no bitmap; the flag must be cleared before the second pass, or that pass
            // returns null too.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);
        } catch (Throwable e) {
            LoggerUtils.getInstance().writeLogError(logger, "Error decoding file " + path, e);
            return null;
        }
    }

    private static Bitmap decodeBytes(byte[] bytes, int reqWidth, int reqHeight, Bitmap.Config config) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        try {
            BitmapFactory.Options options = options(config);
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } catch (Throwable e) {
            LoggerUtils.getInstance().writeLogError(logger, "Error decoding bytes", e);
            return null;
        }
    }

    private static Bitmap decodeUri(Uri uri, Context context, int reqWidth, int reqHeight, Bitmap.Config config) {
        if (uri == null || context == null) {
            return null;
        }
        InputStream in = null;
        try {
            BitmapFactory.Options options = options(config);
            options.inJustDecodeBounds = true;
            in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Throwable e) {
            LoggerUtils.getInstance().writeLogError(logger, "Error decoding uri " + uri, e);
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
        }
    }

    private static Bitmap decodeResource(Resources res, int resId, int reqWidth, int reqHeight) {
        // A resource id of 0 is treated as no resource.
        if (res == null || resId == 0) {
            return null;
        }
        try {
            // Unlike the other helpers, this sets no pixel config, so the decoder's default config
            // applies.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resId, options);
            options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeResource(res, resId, options);
        } catch (Throwable e) {
            LoggerUtils.getInstance().writeLogError(logger, "Error decoding resource " + resId, e);
            return null;
        }
    }

    private static byte[] base64(String value) {
        try {
            // Base64.decode throws IllegalArgumentException on malformed text; that becomes null
            // here, which decodeBytes then returns as null.
            return value == null ? null : Base64.decode(value, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * A file path when such a file exists, a Base64 image otherwise.
     */
    private static Bitmap decodeString(String value, int reqWidth, int reqHeight, Bitmap.Config config) {
        if (value == null) {
            return null;
        }
        // An existing file always wins, even when the same text would also decode as Base64.
        if (new File(value).exists()) {
            return decodeFile(value, reqWidth, reqHeight, config);
        }
        return decodeBytes(base64(value), reqWidth, reqHeight, config);
    }

    // ---- scaling ----

    /**
     * Fits the bitmap inside width x height, keeping its aspect ratio.
     */
    private static Bitmap fitInside(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        return BitmapHelper.scaleToFill(bitmap, width, height);
    }

    /**
     * Scales the bitmap, keeping its aspect ratio, until it covers width x height.
     */
    private static Bitmap cover(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        // The larger of the two ratios makes both sides reach the target. Example: 400x300 into
        // 200x200 gives ratios 0.5 and 0.667, so 0.667 yields 267x200, which covers the square
        // with the width overflowing.
        float ratio = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Each side is kept at 1 pixel or more, since a scaled bitmap cannot have a zero side.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
    }

    // ---- public API ----

    public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
        return decodeFile(path, reqWidth, reqHeight, BitmapHelper.ImageQuality.High.getConfig());
    }

    /**
     * A drawable resource scaled to exactly width x height (the resource's own size when null).
     */
    public static Bitmap getResizedBitmap(Context context, int resId, Integer width, Integer height) {
        // A null size becomes 0, which decodes at full size; otherwise the decode is sampled
        // toward the size before the exact scale below.
        Bitmap bitmap = decodeResource(context.getResources(), resId,
                width != null ? width : 0, height != null ? height : 0);
        if (bitmap == null || width == null || height == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        // Scaled to exactly width by height, so the aspect ratio is not kept.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // ARGB_8888 whatever the source config is, so the cut corners can be transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        // The canvas starts fully transparent; the black rounded rectangle is only a mask, and its
        // colour never shows.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.BLACK);
        canvas.drawRoundRect(new RectF(rect), ROUNDED_CORNER_RADIUS, ROUNDED_CORNER_RADIUS, paint);
        // SRC_IN keeps source pixels only where the mask already drew, so the mask must be drawn
        // before the bitmap; outside the rounded rectangle the output stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public static Bitmap loadBitmap(String thumbnail, boolean lowQuality) {
        // A size of 0 by 0 means no sampling: the image is decoded at full size.
        return decodeString(thumbnail, 0, 0, config(lowQuality));
    }

    public static Bitmap loadBitmap(String source, int width, int height, boolean lowQuality) {
        return decodeString(source, width, height, config(lowQuality));
    }

    public static Bitmap loadBitmap(byte[] bytes) {
        return decodeBytes(bytes, 0, 0, BitmapHelper.ImageQuality.High.getConfig());
    }

    public static Bitmap loadBitmap(byte[] bytes, int width, int height, boolean lowQuality) {
        return decodeBytes(bytes, width, height, config(lowQuality));
    }

    public static Bitmap loadBitmap(byte[] bytes, Context context, boolean lowQuality) {
        // Sampled so both sides stay at least MEDIUM_SIZE where the image allows.
        return decodeBytes(bytes, BitmapHelper.MEDIUM_SIZE, BitmapHelper.MEDIUM_SIZE, config(lowQuality));
    }

    public static Bitmap loadBitmap(Uri uri, Context context) {
        return decodeUri(uri, context, BitmapHelper.MEDIUM_SIZE, BitmapHelper.MEDIUM_SIZE,
                BitmapHelper.ImageQuality.High.getConfig());
    }

    public static Bitmap loadBitmap(Uri uri, Context context, boolean lowQuality) {
        return decodeUri(uri, context, BitmapHelper.MEDIUM_SIZE, BitmapHelper.MEDIUM_SIZE, config(lowQuality));
    }

    public static Bitmap loadBitmap(Resources res, int resId) {
        // Full size, with the decoder's default config.
        return decodeResource(res, resId, 0, 0);
    }

    public static Bitmap loadBitmapEfficient(String path, int width, int height) {
        return decodeFile(path, width, height, BitmapHelper.ImageQuality.High.getConfig());
    }

    public static Bitmap loadBitmapEfficient(byte[] bytes, int width, int height) {
        return decodeBytes(bytes, width, height, BitmapHelper.ImageQuality.High.getConfig());
    }

    public static Bitmap loadBitmapEfficient(Uri uri, Context context, int width, int height) {
        return decodeUri(uri, context, width, height, BitmapHelper.ImageQuality.High.getConfig());
    }

    public static Bitmap loadBitmapEfficient(Context context, int resId, int width, int height) {
        return decodeResource(context.getResources(), resId, width, height);
    }

    public static Bitmap loadBitmapEfficient(BitmapHelper.ImageQuality quality, String path, int width, int height) {
        // The caller picks the config directly instead of through the low-quality flag.
        return decodeFile(path, width, height, quality.getConfig());
    }

    /**
     * Stickers keep their alpha and are fitted inside width x height.
     */
    public static Bitmap loadBitmapForStickers(String path, int width, int height) {
        // ARGB_8888 is fixed here so transparent sticker pixels are kept; the sample step only
        // brings the decode near the size, and fitInside does the final fit.
        return fitInside(decodeFile(path, width, height, Bitmap.Config.ARGB_8888), width, height);
    }

    public static Bitmap loadBitmapFromPath(String path, boolean lowQuality) {
        return decodeFile(path, 0, 0, config(lowQuality));
    }

    /**
     * Wallpapers: covers width x height and is cropped to it around the centre.
     */
    public static Bitmap loadBitmapPathScaledFillEfficient(String path, int width, int height) {
        // The decode is sampled to at least the target, then cover scales it so both sides reach
        // the target, leaving only the overflow to crop.
        Bitmap bitmap = cover(decodeFile(path, width, height, BitmapHelper.ImageQuality.High.getConfig()), width, height);
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        // Centre crop. Example: a 200x200 target after cover gives 267x200, so x = 33, y = 0 and
        // the crop is 200x200. Math.max and Math.min guard against a side that came out smaller
        // than the target.
        int x = Math.max(0, (bitmap.getWidth() - width) / 2);
        int y = Math.max(0, (bitmap.getHeight() - height) / 2);
        return Bitmap.createBitmap(bitmap, x, y, Math.min(width, bitmap.getWidth()), Math.min(height, bitmap.getHeight()));
    }

    public static Bitmap loadBitmapScaled(String thumbnail, int width, int height) {
        // A path or Base64 text, decoded near the size and then fitted inside it.
        return fitInside(decodeString(thumbnail, width, height, BitmapHelper.ImageQuality.High.getConfig()), width, height);
    }

    public static Bitmap loadBitmapScaled(Bitmap bitmap, int width, int height) {
        return fitInside(bitmap, width, height);
    }

    /**
     * Scaled so that both sides are at least width x height.
     */
    public static Bitmap loadBitmapScaledWithMinimum(String thumbnail, int width, int height) {
        return cover(decodeString(thumbnail, width, height, BitmapHelper.ImageQuality.High.getConfig()), width, height);
    }

    public static Bitmap loadBitmapThumbnailEfficient(String base64, int width, int height) {
        // Always read as Base64 and never as a file path, unlike the String overloads of
        // loadBitmap.
        return decodeBytes(base64(base64), width, height, BitmapHelper.ImageQuality.High.getConfig());
    }

    /**
     * Scales the bitmap to the given width, keeping its aspect ratio; filter smooths the scaling.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, boolean filter) {
        if (bitmap == null || width <= 0) {
            return bitmap;
        }
        // Height follows the width ratio. Example: an 800x600 bitmap taken to width 200 gives 600
        // x 0.25 = 150.
        int height = Math.max(1, Math.round(bitmap.getHeight() * ((float) width / bitmap.getWidth())));
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }

    /**
     * Turns the image file upright as its EXIF orientation says, writing the turned image back to
     * the file (JPEG), and returns the upright bitmap.
     */
    public static Bitmap rotateBitmap(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        Bitmap bitmap = decodeFile(file.getAbsolutePath(), 0, 0, BitmapHelper.ImageQuality.High.getConfig());
        if (bitmap == null) {
            return null;
        }
        try {
            // A file without the tag reads as ORIENTATION_NORMAL.
            int orientation = new ExifInterface(file.getAbsolutePath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int degrees;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                // Normal, mirrored and unknown orientations return the decoded bitmap and leave
                // the file as it is.
                default:
                    return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            FileOutputStream out = new FileOutputStream(file);
            try {
                // The file is rewritten as JPEG at quality 100 whatever its format was; the output
                // stream is closed even if compressing throws.
                rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
            // createBitmap can return the same instance, so the source is recycled only when a new
            // bitmap was made, keeping the returned one usable.
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            return rotated;
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Error rotating " + file, e);
            // On any failure here, the unrotated bitmap is returned.
            return bitmap;
        }
    }

    /**
     * The Base64 JPEG thumbnail that messages carry (see ShareImages.thumbnailFromBitmap).
     */
    public static String thumbnail(Bitmap bitmap) {
        return ShareImages.getInstance().thumbnailFromBitmap(bitmap);
    }
}
