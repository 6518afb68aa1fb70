package edu.alrizo.alrizo.interfaces;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

/**
 * LRU image cache interface.
 */
public interface LruImageCache
{
    /**
     * Creates and initializes LRU cache
     */
    LruCache<String, Bitmap> createCache();
    
    /**
     * Adds a bitmap to the memory cache
     * @param data - Key of the image
     * @param bitmap - Image to be saved, with reference to data
     */
    void addBitmapToCache(final String data, final Bitmap bitmap);

    /**
     * Get an image from the memory cache.
     * @param data - Key of the image
     * @return Bitmap containing cached data
     */
    Bitmap getBitmapFromCache(final String data);
}
