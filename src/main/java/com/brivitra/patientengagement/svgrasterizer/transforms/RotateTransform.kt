/*
 * Applies an SVG rotate() to an Android Matrix, either about the origin or about a given point.
 */
package com.brivitra.patientengagement.svgrasterizer.transforms

import android.graphics.Matrix

/**
 * Transform to rotate an element around a given x, y
 */
class RotateTransform(parameters: String) : Transform() {

    var angle : Float? = null
    var x : Float? = null
    var y : Float? = null

    init {
        val params = parameters.split(" ")
        // One token is just the angle and three are angle, x and y; any other count throws.
        if (params.size == 1) {
            angle = params[0].toFloatOrNull()
        } else if (params.size == 3) {
            angle = params[0].toFloatOrNull()
            x = params[1].toFloatOrNull()
            y = params[2].toFloatOrNull()
        } else {
            throw Exception("Invalid Rotation Parameters")
        }
    }

    override fun transform(matrix: Matrix): Pair<Matrix?, String?> {
        val angle = this.angle
        if (angle != null) {
            // The angle is in degrees. If either centre value failed to parse, the rotation uses
            // the origin, so rotate(90 50 50) turns about (50, 50) but rotate(90 50 q) about (0,
            // 0).
            if (x != null && y != null) {
                matrix.preRotate(angle, x ?: 0f, y ?: 0f)
            } else {
                matrix.preRotate(angle)
            }
        } else {
            return Pair(null, "Invalid parameters for Rotation")
        }

        return Pair(matrix, null)
    }

}
