package com.brivitra.patientengagement.svgrasterizer.platform

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import com.brivitra.patientengagement.svgrasterizer.ISVGCanvas

/**
 * Draws the SVG into an Android bitmap of the size given to [initCanvas].
 */
class SVGCanvas : ISVGCanvas {
    private lateinit var bitmap: Bitmap
    private lateinit var canvas: Canvas

    override fun initCanvas(width: Int, height: Int) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        canvas = Canvas(bitmap)
    }

    override fun getSVGImage(): Bitmap = bitmap

    override fun getWidth(): Int = bitmap.width

    override fun getHeight(): Int = bitmap.height

    override fun clipPath(clipPath: Path?) {
        // Each clip is saved so that restoreClipPath can undo it; a null path saves the current
        // clip unchanged so that the calls stay paired.
        canvas.save()
        clipPath?.let { canvas.clipPath(it) }
    }

    override fun drawPath(path: Path, fillPaint: Paint) {
        canvas.drawPath(path, fillPaint)
    }

    override fun restoreClipPath() {
        canvas.restore()
    }
}
