/*
 * Least-recently-used store of bitmaps keyed by string, holding at most four entries, since
 * LruCache counts each entry as one by default.
 */
package com.brivitra.patientengagement.pdfviewer.utilities;

import android.graphics.Bitmap;
import android.util.LruCache;

public class BitmapCache {

    private static final int MAX_CACHE_SIZE = 4;

    private final LruCache cache;

    public BitmapCache() {
        this.cache = new LruCache(MAX_CACHE_SIZE);
    }

    /**
     * Ignores null bitmaps and keeps an existing entry for the key rather than replacing it.
     */
    public void put(String key, Bitmap value) {
        if (value != null && get(key) == null)
            cache.put(key, value);
    }

    public Bitmap get(String key) {
        return (Bitmap) cache.get(key);
    }

}
