package com.milenex.rhmessenger.bitmap;

import android.graphics.Bitmap;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.BitmapCache;

import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide record of the keys this class has put into BitmapCache, so they can be evicted
 * together.
 */
public class BitmapManagement {

	private static final BitmapManagement instance = new BitmapManagement();

	private final Set<String> bitmapKey = new HashSet<>();

	private static final Logger logger = LoggerFactory.getLogger(BitmapManagement.class);

	public static BitmapManagement getInstance() {
		return instance;
	}

	/**
	 * Add the bitmap to class first and then add to cache inside
	 * @param key
	 * @param bitmap
	 */
	public void addBitmapCache(String key, Bitmap bitmap) {
		if(bitmapKey != null) {
			// Keys are kept in a set, so adding the same key twice records it once.
			bitmapKey.add(key);
		}
		BitmapCache.getInstance().addBitmapToMemoryCache(key, bitmap);
	}

	/**
	 * Should call this to delete the bitmap from memory
	 */
	public void destroy() {
		try {
			// Only keys recorded here are evicted; entries added to BitmapCache directly are
			// untouched, and the set is not cleared afterwards.
			if(bitmapKey != null) {
				for(String key : bitmapKey) {
					BitmapCache.getInstance().deleteBitmapFromMemoryCache(key);
				}
			}
		} catch(Exception e) {
			logger.error("Exception ", e);
		}
	}

}
