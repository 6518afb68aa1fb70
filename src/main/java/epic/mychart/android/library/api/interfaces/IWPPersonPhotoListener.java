package epic.mychart.android.library.api.interfaces;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

/**
 * This interface is a listener that provides public functions for post bitmap load and fail to load
 * actions to be defined and invoked.
 */
public interface IWPPersonPhotoListener {
    /**
     * Called once loading finishes; the bitmap may still be null.
     */
    void onBitmapLoaded(@Nullable Bitmap bitmap);
    /**
     * Called instead of onBitmapLoaded when the photo could not be loaded.
     */
    void onBitmapFailedToLoad();
}
