/*
 * Holds a thumbnail cache key and a detail cache key, and each setter makes sure the key starts
 * with its own prefix.
 */
package com.milenex.inphochat.cache.model;

public class CacheKey {

    public static final String KEY_THUMBS = "cache_thumbs_";

    public static final String KEY_DETAIL = "cache_detail_";

    protected String cacheThumbnailKey;

    protected String cacheDetailKey;
    
    public String getCacheThumbnailKey() {
        return cacheThumbnailKey;
    }

    public void setCacheThumbnailKey(String key) {
        // A key that already has the prefix is kept so the prefix is never doubled. For example
        // "42" becomes "cache_thumbs_42", and null becomes "cache_thumbs_null" through string
        // concatenation.
        if (key != null && key.startsWith(KEY_THUMBS)) {
            this.cacheThumbnailKey = key;
        } else {
            this.cacheThumbnailKey = KEY_THUMBS + key;
        }
    }

    public String getCacheDetailKey() {
        return cacheDetailKey;
    }

    public void setCacheDetailKey(String key) {
        if (key != null && key.startsWith(KEY_DETAIL)) {
            this.cacheDetailKey = key;
        } else {
            this.cacheDetailKey = KEY_DETAIL + key;
        }
    }

}
