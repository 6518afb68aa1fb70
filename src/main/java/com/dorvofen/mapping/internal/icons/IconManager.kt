/*
 * Keeps one lazily created, shared IconManager holding an optional IconProvider and asks it for a
 * point's bitmap on the IO dispatcher; getCustomIcon yields null until setIconProvider is called,
 * and again after resetIconProvider.
 */
package com.dorvofen.mapping.internal.icons

import android.graphics.Bitmap
import com.dorvofen.mapping.model.IconProvider
import com.dorvofen.mapping.model.PointOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class IconManager {

    companion object {
        private val iconManager by lazy { IconManager() }

        @JvmStatic
        fun getManager(): IconManager {
            return iconManager
        }
    }

    private var iconProvider: IconProvider? = null

    /**
     * Suspends while the provider runs on Dispatchers.IO, then resumes on the caller's context
     * with the provider's result.
     */
    internal suspend fun getCustomIcon(pointOptions: PointOptions): Bitmap? {

        var bitmap : Bitmap? = null

        iconProvider?.let {
            // Load the icon off the main thread
            withContext(Dispatchers.IO) {
                bitmap = it.getImage(pointOptions)
            }
        }

        return bitmap
    }

    fun setIconProvider(iconProvider: IconProvider) {
        this.iconProvider = iconProvider
    }

    fun resetIconProvider() {
        iconProvider = null
    }

}
