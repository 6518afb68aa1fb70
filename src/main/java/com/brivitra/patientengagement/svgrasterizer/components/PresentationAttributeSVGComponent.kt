/*
 * Base for shapes that draw a Path using presentation attributes; each subclass only supplies
 * drawPath. draw merges the shape's attributes with its parent's, builds the transform matrix and
 * the paints, and then transforms the path and any clip path. It clips the canvas, draws the path
 * once per paint and restores the clip. Errors come back as strings, and null means the draw
 * succeeded.
 */
package com.brivitra.patientengagement.svgrasterizer.components

import android.graphics.Path
import android.graphics.Rect

import com.brivitra.patientengagement.svgrasterizer.ISVGCanvas
import com.brivitra.patientengagement.svgrasterizer.SVGDefinition
import com.brivitra.patientengagement.svgrasterizer.SVGFile
import com.brivitra.patientengagement.svgrasterizer.transforms.TransformHelper

abstract class PresentationAttributeSVGComponent(id: String?, val attributes: PresentationAttributes) :
    SVGComponent(id) {

    /**
     * Pairs the shape's outline with an error. The path is still drawn when both are set, and the
     * error is then returned after drawing.
     */
    abstract val drawPath: kotlin.Pair<Path?, String?>

    /**
     * Accepts "url(#id)", looked up in forSvg, or "path('...')", parsed by PathParser. A missing
     * clipPath gives (null, null), meaning no clip, and any other form is an error. For example,
     * "url(#c1)" yields key "c1".
     */
    private fun getClipPath(forSvg: SVGDefinition, attributes: PresentationAttributes): kotlin.Pair<Path?, String?> {
        var clipPathData = attributes.clipPath ?: return kotlin.Pair(null, null)

        var startIndex = 0
        var endIndex = 0

        if (clipPathData.startsWith("url(#")) {
            try {
                startIndex = 5
                endIndex = clipPathData.indexOf(")")
                clipPathData = clipPathData.substring(startIndex, endIndex)
                return forSvg.getClipPath(clipPathData)?.let {
                    kotlin.Pair(it, null)
                } ?: kotlin.Pair(null, "Unable to find clip path for key")
            } catch (e: Exception) {
                // A missing ')' makes indexOf return -1, so substring throws and its message is
                // returned.
                return kotlin.Pair(null, e.message.toString())
            }
        } else if (clipPathData.startsWith("path('")) {
            try {
                startIndex = 6
                endIndex = clipPathData.indexOf("')")
                clipPathData = clipPathData.substring(startIndex, endIndex)
                val clipPath = PathParser(clipPathData).parse()
                if (clipPath.error != null) return Pair(null, clipPath.error)
                return Pair(clipPath.path, null)
            } catch (e: Exception) {
                return Pair(null, e.message.toString())
            }
        }

        return kotlin.Pair(null, "Invalid Clip Path Pointer")
    }

    final override fun draw(
        canvas: ISVGCanvas,
        viewBox: Rect?,
        svgFile: SVGFile,
        forSvg: SVGDefinition,
        parentAttributes: PresentationAttributes?
    ): String? {
        if (viewBox == null)
            return "Invalid ViewBox"

        // Attributes are merged first so that the transform, paint and clip lookups below all see
        // the combined values.
        val attributes: PresentationAttributes = PresentationAttributes.join(this.attributes, parentAttributes)

        val (transformMatrix, transformError) = TransformHelper.getTransformMatrix(attributes.transform, canvas, viewBox)
        if (transformError != null)
            return transformError

        if (transformMatrix == null) return "Invalid transform matrix"

        val (path, drawError) = drawPath

        if (path == null) return "Invalid path"

        val paint = PresentationPaint.getPaint(canvas, viewBox, attributes)
        if (paint.error != null)
            return paint.error

        // Transforms the path in place before drawing.
        path.transform(transformMatrix)

        val (clipPath, clipPathError) = getClipPath(forSvg, attributes)
        if (clipPathError != null)
            return clipPathError

        // The clip gets the same matrix so that it stays aligned with the transformed shape.
        clipPath?.transform(transformMatrix)

        // Every early return happens before this call, so each clip set here is matched by the
        // restore below.
        canvas.clipPath(clipPath)

        for (itPaint in paint.paints) {
            canvas.drawPath(path, itPaint)
        }

        canvas.restoreClipPath()

        return drawError
    }
}
