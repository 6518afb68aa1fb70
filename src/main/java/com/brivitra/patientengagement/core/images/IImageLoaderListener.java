package com.brivitra.patientengagement.core.images;

import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The listening contract allowing an image loading service to inform callers when an image has succcessfully loaded some image data.
 */
public interface IImageLoaderListener {

    /**
     * Callback, provides the bitmap drawable corresponding to the data source request and an optional data source to be used to connect a new data source request.
     * @param bitmap Bitmap drawable of the image
     * @param nextDataSource Data source to be used to connect a new data source request.
     */
    void onImageLoaded(@NonNull BitmapDrawable bitmap, @Nullable IImageDataSource nextDataSource);

    /**
     * Callback, failed to load image, provide the data source that failed to download.
     * @param dataSource Data source that failed to download
     */
    void onImageLoadFailed(@NonNull IImageDataSource dataSource);
}
