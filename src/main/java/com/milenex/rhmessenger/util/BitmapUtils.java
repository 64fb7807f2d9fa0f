/*
 * Loads sticker bitmaps at two square sizes and deletes a file on a background task. The sizes are
 * set in dp and converted to pixels on every call, so they follow the density ScreenUtils reports.
 */
package com.milenex.rhmessenger.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.BitmapLoader;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.FilesUtils;

public class BitmapUtils {
	public static final int stickerSize = 125;
	public static final int stickerThumbsSize = 50;
	private static final Logger logger = LoggerFactory.getLogger(BitmapUtils.class);
	
	/**
	 * 125 dp for full stickers and 50 dp for thumbnails; BitmapLoader gets the same pixel limit
	 * for width and height.
	 */
	private static int getStickersDp(){
		return ScreenUtils.getInstance().convertDpToPixel(stickerSize);
	}

	private static int getStickersThumbsDp(){
		return ScreenUtils.getInstance().convertDpToPixel(stickerThumbsSize);
	}
	
	public static Bitmap getStickersBitmap(String imagePath){
		int maxSize = getStickersDp();
		return BitmapLoader.loadBitmapForStickers(imagePath, maxSize, maxSize);
	}
	public static Bitmap getStickersThumbsBitmap(String imagePath){
		int maxSize = getStickersThumbsDp();
		return BitmapLoader.loadBitmapForStickers(imagePath, maxSize, maxSize);
	}
	
	/**
	 * Returns at once, because the deletion runs on a parallel background task; any exception
	 * there is caught and only logged, so the caller never sees it.
	 */
	public static void deleteMandatoryFile(){
		DeleteMandatoryFileTask task = new DeleteMandatoryFileTask();
		AsynctaskUtils.executeAsyncTaskParallel(task, new Void[0]);
	}
	
	private static class DeleteMandatoryFileTask extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean b;
			try{
				FilesUtils.deleteMandatoryFileAfterFreshInstall();
				b = true;
			}catch(Exception ex){
				logger.error("Exception ", ex);
				b = false;
			}
			return b;
		}
	}
}
