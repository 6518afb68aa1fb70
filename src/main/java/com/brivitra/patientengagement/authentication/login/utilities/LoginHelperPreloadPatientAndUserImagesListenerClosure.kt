package com.brivitra.patientengagement.authentication.login.utilities

import android.graphics.drawable.BitmapDrawable

import com.brivitra.patientengagement.core.images.IImageDataSource
import com.brivitra.patientengagement.core.images.IImageLoaderListener

/**
 * An empty implementation of [IImageLoaderListener] in order to preload images.
 */
internal class LoginHelperPreloadPatientAndUserImagesListenerClosure: IImageLoaderListener {

    /**
     * Loading alone fills the image cache; the result is not needed here.
     */
    override fun onImageLoaded(image: BitmapDrawable, source: IImageDataSource?) {
        // Do nothing, just preloading
    }

    /**
     * A failed preload is ignored and does not affect login.
     */
    override fun onImageLoadFailed(source: IImageDataSource) {
        // Do nothing, just preloading
    }

}
