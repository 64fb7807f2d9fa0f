package com.milenex.inphochat.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * App-wide memory cache of decoded bitmaps by key (file path, JID, thumbnail key...), limited to
 * an eighth of the heap; least recently used entries go first.
 */
public class BitmapCache {
    private static final BitmapCache instance = new BitmapCache();

    private final LruCache<String, Bitmap> memoryCache;

    private BitmapCache() {
        // Sizes are counted in KB.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        memoryCache = new LruCache<String, Bitmap>(maxMemory / 8) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, BitmapHelper.getBitmapSize(bitmap));
            }
        };
    }

    public static BitmapCache getInstance() {
        return instance;
    }

    /**
     * Replaces any bitmap under the same key. A null key or bitmap is ignored.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            memoryCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return key == null ? null : memoryCache.get(key);
    }

    public void deleteBitmapFromMemoryCache(String key) {
        if (key != null) {
            memoryCache.remove(key);
        }
    }

    public void clearCache() {
        memoryCache.evictAll();
    }
}
