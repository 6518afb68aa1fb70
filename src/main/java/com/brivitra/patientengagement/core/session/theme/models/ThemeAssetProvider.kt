package com.brivitra.patientengagement.core.session.theme.models

import android.graphics.Bitmap

import com.brivitra.patientengagement.core.images.ImageLoader
import com.brivitra.patientengagement.core.session.theme.IBrandedAssetsProvider
import com.brivitra.patientengagement.core.session.theme.ThemeImageLoader

import java.io.Serializable

/**
 * Provides branded image assets based on the asset data of a theme's ThemeSettings.
 */
internal class ThemeAssetProvider(themeSettings: ThemeSettings, provider: IBrandedAssetsProvider?, loadImageLoader: Boolean): IBrandedAssetsProvider, Serializable {

    /**
     * Captured once at construction, so later changes to the settings object's assets are not seen
     * by this provider.
     */
    private val assets: ThemeAssets? = themeSettings.assets

    /**
     * Transient: after deserialization the loader is null and is rebuilt lazily by getImageLoader,
     * not by the init block.
     */
    @Transient
    private var imageLoader: ThemeImageLoader? = null

    private fun getBaseImageDirectory(): String {
        // Plain string concatenation, so any separator between the website URL and the relative
        // directory must already be in one of the two values.
        return websiteUrl + relativeBaseImageDirectory
    }

    private val isUsingSVGRasterizer: Boolean
        get() {
            // SVG rasterization is currently disabled
            return false
        }

    private fun getImageLoader(): ThemeImageLoader? {
        // Without both parts there is no usable base directory, so no loader is ever created or
        // cached.
        if (relativeBaseImageDirectory.isBlank() || websiteUrl.isBlank()) {
            return null
        }
        if (imageLoader == null) {
            imageLoader = ThemeImageLoader(getBaseImageDirectory(), isUsingSVGRasterizer)
        }
        return imageLoader
    }

    init {
        // Eager creation lets a loader from the previous provider be reused; otherwise creation
        // waits until first use.
        if (loadImageLoader) {
            initImageLoader(provider)
        }
    }

    override fun getImageForKey(key: String?, listener: ImageLoader.ILoadingListener) {
        if (isUsingSVGRasterizer) {
            // A null loader or a null result from the elvis chain still reports failure, so the
            // listener is always answered exactly once.
            getImageLoader()?.getImageForKey(getRealImageKey(key), listener)
                ?: listener.onFailure()
        } else {
            listener.onFailure()
        }
    }

    override fun getImageForKeyFromLocal(key: String?): Bitmap? {
        if (isUsingSVGRasterizer) {
            return getImageLoader()?.getImageForKeyFromLocal(getRealImageKey(key))
        }
        return null
    }

    /**
     * Appends the theme's icon library to the key when the SVG rasterizer is in use.
     * Returns null if the key is null, no icon library is set, or the SVG rasterizer is not in use.
     */
    private fun getRealImageKey(key: String?): String? {
        key ?: return null
        // Example: key "logo" with icon library "blue" gives "logo_blue".
        assets?.iconLibrary?.let {
            if (!isUsingSVGRasterizer) {
                return null
            }
            return "${key}_${it}"
        }
        return null
    }

    private fun initImageLoader(provider: IBrandedAssetsProvider?) {
        // Skip when the base image directory or the website url is blank.
        if (relativeBaseImageDirectory.isBlank() || websiteUrl.isBlank()) {
            return
        }
        // Check if the previous provider already has an imageLoader that can be reused.
        val existingImageLoader = (provider as? ThemeAssetProvider)?.imageLoader
        // Only reuse the old imageLoader if it matches the current theme--otherwise, create a new one
        if (existingImageLoader != null && existingImageLoader.matchOld(getBaseImageDirectory(), isUsingSVGRasterizer)) {
            imageLoader = existingImageLoader
        } else {
            imageLoader = ThemeImageLoader(getBaseImageDirectory(), isUsingSVGRasterizer)
        }
    }

    override val relativeBaseImageDirectory: String get() {
        // Blank results here disable image loading entirely, because both loader paths check for
        // blank values.
        return assets?.baseImageDirectory ?: ""
    }

    override val relativeHeaderBackgroundImageUrl: String get() {
        return assets?.headerBackgroundImage ?: ""
    }

    override val websiteUrl: String get() {
        return assets?.websiteUrl ?: ""
    }

    override fun hasAcordexLicense(): Boolean {
        return assets?.hasAcordexLicense ?: false
    }
    override fun precacheDataIfNeeded() {
        // Does nothing when no loader has been created yet; it does not force creation.
        imageLoader?.precacheImages()
    }

    /**
     * Reads the field directly, so it is null until a loader has been created.
     */
    val imageLoaderDebug: ThemeImageLoader? get() = this.imageLoader
}
