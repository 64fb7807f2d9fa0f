/*
 * Static helpers for bitmap cache keys, size reporting and scaling. Keys put a THUMBNAIL or DETAIL
 * prefix in front of a username. Sizes are reported in KB and logged only when the is_production
 * resource is not "Y". Each scale method computes target dimensions and calls createScaledBitmap
 * with filtering off. The size constants read dimension resources through ContextUtils once, when
 * the class is initialised.
 */
package com.milenex.inphochat.cache;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.R;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;

import java.io.File;

public class BitmapHelper {

	private final static Logger logger = LoggerFactory.getLogger(BitmapHelper.class);

	/**
	 * %s is replaced by the username, so "user1" gives "THUMBNAIL_user1".
	 */
	public static final String THUMBNAIL_KEY = "THUMBNAIL_%s";
	public static final String DETAIL_KEY = "DETAIL_%s";

	public static final int NOTIFICATION_SIZE = 100;

	public static final int THUMBNAIL = 0;
	public static final int DETAIL = 1;
	public static final int IMAGE_SIZE = 1;
	
	/**
	 * These are read from dimension resources a single time, during class initialisation.
	 */
	public static final int SMALL_SIZE = ContextUtils.getDimenValue(R.dimen.bitmap_small);
	public static final int MEDIUM_SIZE = ContextUtils.getDimenValue(R.dimen.bitmap_medium);
	public static final int LARGE_SIZE = ContextUtils.getDimenValue(R.dimen.bitmap_large);
	public static final int XLARGE_SIZE = ContextUtils.getDimenValue(R.dimen.bitmap_xlarge);

	public enum ImageQuality {
		/**
		 * High uses 4 bytes per pixel and Low uses 2, which halves memory at the cost of colour
		 * depth.
		 */
		High(Bitmap.Config.ARGB_8888), Low(Bitmap.Config.ARGB_4444);
		public final Bitmap.Config config;

		ImageQuality(Bitmap.Config config) {
			this.config = config;
		}

		public Bitmap.Config getConfig() {
			return this.config;
		}
	}

	/**
	 * Get keyImage.
	 */
	public static String getKeyImage(int imageSize, String username) {
		// Any value other than THUMBNAIL (0) gets the detail key; for example, 1 with "user1"
		// gives "DETAIL_user1".
		return imageSize == THUMBNAIL ? String.format(THUMBNAIL_KEY, username) : String.format(DETAIL_KEY, username);
	}

	/**
	 * Get Bitmap Size in KB.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	public static int getBitmapSize(final Bitmap bitmap) {

		// getByteCount is missing below API 12, so row bytes times height stands in for it.
		// Integer division truncates: a 100x100 ARGB_8888 bitmap is 40,000 bytes, which gives 39
		// KB.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			return (bitmap.getRowBytes() * bitmap.getHeight()) / 1024;
		} else {
			return bitmap.getByteCount() / 1024;
		}

	}

	/**
	 * Check Bitmap Size.
	 */
	public static void checkBitmapSize(String filepath, String url, Bitmap bitmap) {
		// Only non-production builds log. A null bitmap is reported as 0 KB and 0|0.
		if (!ContextUtils.getString(R.string.is_production).equalsIgnoreCase("Y")) {
			StringBuilder strBuilder = new StringBuilder();
			strBuilder.append("Bitmap Download Service \n");
			strBuilder.append("=======================\n");
			strBuilder.append("Bitmap Download URL : ").append(url).append("\n");
			strBuilder.append("Bitmap FilePath     : ").append(filepath).append("\n");
			strBuilder.append("Bitmap Size         : ").append(bitmap != null ? getBitmapSize(bitmap) : 0).append(" KB")
					.append("\n");
			strBuilder.append("Bitmap Width|Height : ")
					.append(bitmap != null ? bitmap.getWidth() + "|" + bitmap.getHeight() : "0|0").append("\n");
			strBuilder.append("========================\n");
			strBuilder.append("ENd Bitmap Download Service");

			Log.d("Bitmap Download", strBuilder.toString());
		}

	}

	/**
	 * Check Bitmap Size.
	 */
	public static void checkBitmapSize(Bitmap bitmap) {
		// The bitmap is passed straight to getBitmapSize, so it must not be null when logging is
		// on.
		if (!ContextUtils.getString(R.string.is_production).equalsIgnoreCase("Y")) {
			Log.d("Bitmap", "Bitmap Size : " + getBitmapSize(bitmap));
		}
	}

	/**
	 * Get Default Bitmap quality.
	 */
	public static int getBitmapQuality(String filepath) {
		// MEDIUM_SIZE is the fallback when the file can't be read, for example when filepath is
		// null.
		int quality = MEDIUM_SIZE;
		try {
			File file = new File(filepath);
			// Dividing by 1,048,576 in integer arithmetic means any file under 1 MiB yields 0,
			// which selects LARGE_SIZE. A missing file has length 0 and also gets LARGE_SIZE.
			quality = (Integer.parseInt(String.valueOf(file.length() / (1024 * 1024))) < 1) ? LARGE_SIZE : MEDIUM_SIZE;
		} catch (Exception ex) {
			LoggerUtils.getInstance().writeLogError(logger, "Exception get default image quality", ex);

		}

		return quality;
	}

	/**
	 * Scale bitmap to fit the width.
	 */
	public static Bitmap scaleToFitWidth(Bitmap originalBitmap, int maxWidth) {
		// Height follows the width ratio: 800x600 with maxWidth 400 gives a ratio of 0.5, so
		// 400x300. A larger maxWidth enlarges the bitmap, and the cast truncates the height.
		float ratio = (float) maxWidth / originalBitmap.getWidth();
		int newWidth = maxWidth;
		int newHeight = (int) (originalBitmap.getHeight() * ratio);

		return Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, false);
	}

	/**
	 * Scale bitmap to fit the height.
	 */
	public static Bitmap scaleToFitHeight(Bitmap originalBitmap, int maxHeight) {
		// Width follows the height ratio: 800x600 with maxHeight 300 gives 400x300.
		float ratio = (float) maxHeight / originalBitmap.getHeight();
		int newWidth = (int) (originalBitmap.getWidth() * ratio);
		int newHeight = maxHeight;

		return Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, false);
	}

	/**
	 * Scale bitmap with fill approach.
	 */
	public static Bitmap scaleToFill(Bitmap originalBitmap, int destWidth, int destHeight) {
		// The smaller ratio wins, so the result fits
		// inside both bounds: 400x200 into 100x100 gives 0.25, so 100x50.
		float ratioY = (float) destHeight / originalBitmap.getHeight();
		float ratioX = (float) destWidth / originalBitmap.getWidth();
		float minRatio = ratioY > ratioX ? ratioX : ratioY;

		int newWidth = (int) (originalBitmap.getWidth() * minRatio);
		int newHeight = (int) (originalBitmap.getHeight() * minRatio);

		return Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, false);
	}
	
	/**
	 * Strech Size.
	 */
	public static Bitmap strechToFill(Bitmap originalBitmap, int destWidth, int destHeight) {
		// Each axis is scaled separately, so the aspect ratio is not kept. The target is destWidth
		// x destHeight, with the float products truncated by the int casts.
		float ratioY = (float) destHeight / originalBitmap.getHeight();
		float ratioX = (float) destWidth / originalBitmap.getWidth();

		int newWidth = (int) (originalBitmap.getWidth() * ratioX);
		int newHeight = (int) (originalBitmap.getHeight() * ratioY);

		return Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, false);
	}

}
