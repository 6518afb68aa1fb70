package com.brivitra.patientengagement.core.session.theme

import android.graphics.Bitmap
import com.brivitra.patientengagement.core.images.ImageLoader

internal interface IBrandedAssetsProvider {

    /**
     * Relative image path to the header background image for this brand
     */
    val relativeHeaderBackgroundImageUrl: String

    /**
     * Relative base image directory relative to the assets directory of this brand
     */
    val relativeBaseImageDirectory: String

    /**
     * The brand's main website Url
     */
    val websiteUrl: String

    /**
     * Whether this brand has an Acordex license configured.
     * @return true if acordex license is set, otherwise false.
     */
    fun hasAcordexLicense():Boolean

    /**
     * Call this to refresh any data the brand provider requires to be cached.
     */
    fun precacheDataIfNeeded()

    /**
     * Default for brands with no image source: the listener is told of failure at once, never left
     * waiting.
     */
    fun getImageForKey(key: String?, listener: ImageLoader.ILoadingListener){
        listener.onFailure()
    }

    /**
     * Default returns null, so callers must treat a missing local bitmap as the normal case.
     */
    fun getImageForKeyFromLocal(key: String?):Bitmap?{
        return null
    }
}
