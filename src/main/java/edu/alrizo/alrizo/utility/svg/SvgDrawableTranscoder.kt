/*
 * Glide transcoder that turns a decoded SVG into a bitmap-backed Drawable by drawing it once onto
 * an ARGB_8888 bitmap at the picture's intrinsic size.
 */
package edu.alrizo.alrizo.utility.svg

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.PictureDrawable
import androidx.compose.runtime.internal.StabilityInferred
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import com.caverock.androidsvg.SVG

@StabilityInferred(parameters = 0)
class SvgDrawableTranscoder(private val resources: Resources) : ResourceTranscoder<SVG, Drawable> {

    override fun transcode(toTranscode: Resource<SVG>, options: Options): Resource<Drawable> {
        val svg = toTranscode.get()
        val picture = PictureDrawable(svg.renderToPicture())
        // Size comes from the rendered picture; a 200x100 picture gives a 200x100 bitmap of 80,000
        // bytes, 4 per pixel. createBitmap throws when either side is zero or less.
        val bitmap = Bitmap.createBitmap(picture.intrinsicWidth, picture.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawPicture(picture.picture)
        return SimpleResource(BitmapDrawable(resources, bitmap))
    }
}
