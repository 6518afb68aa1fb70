package com.brivitra.patientengagement.svgrasterizer.transforms

import android.graphics.Matrix
import android.graphics.Rect

import com.brivitra.patientengagement.svgrasterizer.ISVGCanvas

import kotlin.math.max

/**
 * Contains static methods that provide functionality for the various SVG Transforms
 */
class TransformHelper {

    companion object {
        /**
         * Transform an X value into the respective Viewport coordinate
         */
        fun convertXToVP(x: Float, viewBox: Rect, canvas: ISVGCanvas): Float {
            // Offsets are not added here. The drawer that places the SVG is expected to handle the
            // origin shift.
            return convertValueToVP(x, viewBox, canvas)
            // we don't have to account for additional offsets (Eg. the SVG being shifted from [0, 0]) here since that shift will be accounted for
            // in the initial placement of the SVG which should be taken care of by whatever drawer has called this SVG.
            // If we need an offset here it'll be a pixel constant of the form: value = offsetFactor * canvasWidth
        }

        /**
         * Transform a Y value into the respective Viewport coordinate
         */
        private fun convertYToVP(y: Float, viewBox: Rect, canvas: ISVGCanvas): Float {
            return convertValueToVP(y, viewBox, canvas)
            // we don't have to account for additional offsets (Eg. the SVG being shifted from [0, 0]) here since that shift will be accounted for
            // in the initial placement of the SVG which should be taken care of by whatever drawer has called this SVG.
            // If we need an offset here it'll be a pixel constant of the form: value = offsetFactor * canvasHeight
        }

        /**
         * Transform a given value into the respective Viewport coordinate
         * Note that we use the smaller of the two dimension scales (Eg. width, height) here
         */
        private fun convertValueToVP(value: Float, viewBox: Rect, canvas: ISVGCanvas): Float {
            // Dividing by the larger viewBox-to-canvas ratio keeps the aspect ratio while fitting.
            // A 200x100 viewBox on a 100x100 canvas gives ratios 2 and 1, so 1 becomes 0.5. A zero
            // canvas dimension gives an infinite ratio.
            return value / (max(viewBox.width().toFloat() / canvas.width, viewBox.height().toFloat() / canvas.height))
        }

        /**
         * Take a given string of transform functions and split them into a list of their respective
         * Transform classes
         */
        private fun parseFunctions(functions: String): Pair<List<Transform>?, String?> {
            // Expects repeated "name(params)" groups separated only by spaces. Commas between
            // functions end up in the next function name.
            var parsedFunctions = mutableListOf<Transform>()

            var currentIndex = 0;
            while (currentIndex < functions.length) {
                // A missing "(" or ")" gives -1, which makes substring throw. getTransformMatrix
                // catches that and returns it as an error.
                val start_parens = functions.indexOf("(", currentIndex)
                val function = functions.substring(currentIndex, start_parens)
                val end_parens = functions.indexOf(")", start_parens + 1)
                val parameters = functions.substring(start_parens + 1, end_parens)
                // Names must match exactly. Leading or trailing spaces, or an unsupported function
                // such as skewX, make the whole transform string fail.
                when (function) {
                    "matrix" -> {
                        parsedFunctions.add(MatrixTransform(parameters))
                    }
                    "rotate" -> {
                        parsedFunctions.add(RotateTransform(parameters))
                    }
                    "scale" -> {
                        parsedFunctions.add(ScaleTransform(parameters))
                    }
                    "translate" -> {
                        parsedFunctions.add(TranslateTransform(parameters))
                    }
                    else -> {
                        return Pair(null, "Invalid transform function $function")
                    }
                }
                // Skips the spaces after ")" so the next function name starts cleanly.
                currentIndex = end_parens + 1
                while (currentIndex < functions.length && functions[currentIndex] == ' ') {
                    currentIndex++
                }
            }
            return Pair(parsedFunctions, null)
        }

        /**
         * Given a string of transform functions, parse that string and apply the given transforms.
         * Uses pre-concatenation when multiple transforms are present.
         * Note that transformations are dependent on the order in which they are called, and this
         * is expected to work in a similar fashion.
         */
        fun getTransformMatrix(transform:String?, canvas: ISVGCanvas, viewBox: Rect) : Pair<Matrix?, String?> {
            // A null transform string skips parsing and yields only the viewport scale.
            var matrix = Matrix()
            try {
                transform?.let {
                    val functions = parseFunctions(it)
                    if (functions.second != null) {
                        return Pair(null, functions.second)
                    }
                    functions.first?.let { parsedFunctions ->
                        for (function in parsedFunctions) {
                            val transformResult = function.transform(matrix)
                            if (transformResult.second == null) {
                                matrix = transformResult.first ?: return Pair(null, "Failed to perform transform")
                            } else {
                                return Pair(null, transformResult.second)
                            }
                        }
                    } ?: run {
                        return Pair(null, "Failed to parse transforms")
                    }
                }
            } catch (e : Exception) {
                // Constructor exceptions from the transform classes are turned into an error
                // message here instead of propagating.
                return Pair(null, e.message.toString())
            }

            // Now that we've applied all the given transforms we can apply our own ScaleX, ScaleY values
            matrix.postScale(convertXToVP(1f, viewBox, canvas), convertYToVP(1f, viewBox, canvas))

            return Pair(matrix, null)
        }
    }
}
