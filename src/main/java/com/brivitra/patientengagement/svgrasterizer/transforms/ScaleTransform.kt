/*
 * Applies an SVG scale() with one or two factors to an Android Matrix.
 */
package com.brivitra.patientengagement.svgrasterizer.transforms

import android.graphics.Matrix

/**
 * Transform to scale an element given x, y scales
 */
class ScaleTransform(parameters: String) : Transform() {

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
            // A missing or unparsable y reuses x, so scale(2) doubles both axes while scale(2 3)
            // stretches y by 3.
            val y = this.y ?: x
            // preScale acts on points before whatever the matrix already holds.
            matrix.preScale(x, y)
        } else {
            return Pair(null, "Invalid parameters for Scale")
        }
        return Pair(matrix, null)
    }

}
