/*
 * Applies an SVG translate() with one or two offsets to an Android Matrix.
 */
package com.brivitra.patientengagement.svgrasterizer.transforms

import android.graphics.Matrix

/**
 * Transform to translate an element given x, y modifiers
 */
class TranslateTransform(parameters: String) : Transform() {

    var x : Float? = null
    var y : Float? = null

    init {
        val params = parameters.split(" ")
        if (params.size == 1) {
            x = params[0].toFloatOrNull()
        } else if (params.size == 2) {
            x = params[0].toFloatOrNull()
            y = params[1].toFloatOrNull()
        } else {
            throw Exception("Invalid Translate Parameters")
        }
    }

    override fun transform(matrix: Matrix): Pair<Matrix?, String?> {
        val x = this.x
        if (x != null) {
            // A missing or unparsable y becomes 0, so translate(5) moves 5 along x only. The shift
            // is pre-concatenated, so it acts before the existing transform.
            matrix.preTranslate(x , y ?: 0f)
        } else {
            return Pair(null, "Invalid parameters for Translate")
        }
        return Pair(matrix, null)
    }

}
