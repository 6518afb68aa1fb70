/*
 * Builds an affine transform from the six numbers of an SVG matrix() function and folds it into an
 * existing Android Matrix. The constructor parses the numbers, and transform checks that all six
 * parsed before combining them.
 */
package com.brivitra.patientengagement.svgrasterizer.transforms

import android.graphics.Matrix

/**
 * Transform to scale, translate, rotate and shear an element given 6 values.
 */
class MatrixTransform(parameters: String) : Transform() {
    private fun trimTrailingComma(s: String) = s.trimEnd(',')

    var a : Float? = null
    var b : Float? = null
    var c : Float? = null
    var d : Float? = null
    var e : Float? = null
    var f : Float? = null

    init {
        // Splits on single spaces only: "1, 0, 0, 1, 10, 20" gives six tokens once commas are
        // trimmed, but "1,0,0,1,10,20" gives one and throws.
        val params = parameters.split(" ")
        if (params.size == 6) {
            a = trimTrailingComma(params[0]).toFloatOrNull()
            b = trimTrailingComma(params[1]).toFloatOrNull()
            c = trimTrailingComma(params[2]).toFloatOrNull()
            d = trimTrailingComma(params[3]).toFloatOrNull()
            e = trimTrailingComma(params[4]).toFloatOrNull()
            f = trimTrailingComma(params[5]).toFloatOrNull()
        } else {
            throw Exception("Invalid Matrix Parameters")
        }
    }

    override fun transform(matrix: Matrix): Pair<Matrix?, String?> {
        if (a != null && b != null && c != null && d != null
            && e != null && f != null
        ) {
            // Construct our transform matrix (row-major 3x3 values)
            var transformationMatrix = Matrix()
            // The values a to f fill the columns, so matrix(1 0 0 1 10 20) becomes a shift of 10
            // right and 20 down, applied before the caller's matrix acts.
            transformationMatrix.setValues(
                floatArrayOf(
                    a ?: 0f, c ?: 0f, e ?: 0f,
                          b ?: 0f, d ?: 0f, f ?: 0f,
                          0f, 0f, 1f))
            // Apply to our current transform
            matrix.preConcat(transformationMatrix)
        } else {
            return Pair(null, "Invalid parameters for Matrix")
        }
        return Pair(matrix, null)
    }
}
