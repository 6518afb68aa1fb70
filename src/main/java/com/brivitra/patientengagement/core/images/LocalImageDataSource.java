package com.brivitra.patientengagement.core.images;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.brivitra.patientengagement.core.utilities.UiUtil;

/**
 * Use this IImageDataSource to load a local drawable without any subsequent requests, loading, or other overhead.
 */
public class LocalImageDataSource implements IImageDataSource {
    /**
     * This may be null, and canLoadImage then rejects the source.
     */
    private final BitmapDrawable _localImage;

    /**
     * Create a new LocalImageDataSource from a BitmapDrawable
     */
    public LocalImageDataSource(BitmapDrawable localImage) {
        _localImage = localImage;
    }

    /**
     * Create a new LocalImageDataSource from an Android Drawable id
     */
    public LocalImageDataSource(@NonNull Context context, @DrawableRes int drawableId) {
        // The drawable resource is converted once, when the object is constructed.
        _localImage = UiUtil.drawableToBitmapDrawable(context,drawableId);
    }

    @Override
    public String getImageURL() {
        // This source has no URL, so ImageLoader never fetches it over the network.
        return null;
    }

    public BitmapDrawable getLocalImage() {
        return _localImage;
    }
}
