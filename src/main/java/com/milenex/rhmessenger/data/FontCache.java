/*
 * Returns one shared Typeface per asset path, loading it from the assets on the first request for
 * that path.
 */
package com.milenex.rhmessenger.data;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces loaded from assets, each loaded once per asset path.
 */
public class FontCache {

    private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

    public static Typeface get(String name, Context context) {
        // Locking the map makes lookup, load and insert one step, so concurrent first calls for a
        // new path load it only once.
        synchronized (cache) {
            Typeface tf = cache.get(name);
            if (tf == null) {
                try {
                    tf = Typeface.createFromAsset(context.getAssets(), name);
                } catch (Exception e) {
                    // On failure nothing is cached, so the next call for the same path tries
                    // again.
                    return null;
                }
                cache.put(name, tf);
            }
            return tf;
        }
    }
}
