/*
 * Turns a drawable resource name into a BitmapDrawable, resolved once at construction and kept in
 * fallbackBitmap. The primary key is tried first, then the fallback key if it is not blank.
 * Whichever key resolves first is tinted when a color resource is given. There is no remote
 * address, so imageURL is always null.
 */
package com.brivitra.patientengagement.core.images

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import androidx.annotation.ColorRes
import com.brivitra.patientengagement.core.utilities.StringUtils
import com.brivitra.patientengagement.core.utilities.UiUtil
import com.brivitra.patientengagement.core.utilities.color.ColorUtil

internal class ImageKeyDataSource(
        context: Context,
        val imageKey: String,
        fallbackKey: String?,
        @ColorRes tintColor: Int?
) : IImageDataSource {

    override val imageURL: String?
        get() = null
    val fallbackBitmap = getBitmapFromKey(context, imageKey, fallbackKey, tintColor)

    companion object{
        private fun getBitmapFromKey(context: Context, imageKey:String, fallbackKey: String?, @ColorRes tintColor: Int?): BitmapDrawable? {
            getIconFromImageKey(context, imageKey)?.let { bitmap ->
                tintColor?.let { bitmap.setTint(ColorUtil.getColorOrNull(context, it) ?: Color.BLACK) }
                return bitmap }
            if (!fallbackKey.isNullOrBlank()) {
                getIconFromImageKey(context, fallbackKey)?.let { bitmap ->
                    tintColor?.let { bitmap.setTint(ColorUtil.getColorOrNull(context, it) ?: Color.BLACK) }
                    return bitmap }
            }
            return null
        }

        private fun getIconFromImageKey(context: Context, imageKey: String): BitmapDrawable? {
            if (StringUtils.isNullOrWhiteSpace(imageKey)) {
                return null
            } else {
                // getIdentifier returns 0 when no drawable of that name exists in the app package,
                // which makes this method return null.
                val id = context.resources.getIdentifier(imageKey, "drawable", context.packageName)
                if (id != 0) {
                    return UiUtil.drawableToBitmapDrawable(context, id)
                }
            }
            return null
        }
    }
}
