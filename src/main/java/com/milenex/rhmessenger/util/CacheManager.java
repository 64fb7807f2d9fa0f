/*
 * Clears cached error responses first, then the cached default drawables.
 */
package com.milenex.rhmessenger.util;

import android.app.Activity;

public class CacheManager {
	
	public static void removeCache(Activity activity){
		ResponseErrorUtils.removeErrorCache(activity);
		DefaultDrawable.getInstance().removeCacheDrawable();
	}
}
