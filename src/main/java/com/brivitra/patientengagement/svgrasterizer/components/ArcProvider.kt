package com.brivitra.patientengagement.svgrasterizer.components

import android.graphics.Path
import android.graphics.RectF
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Adds SVG elliptical arcs ("A" path commands) to a path, converting the SVG endpoint form to the
 * center form that [Path.arcTo] takes (SVG 1.1, appendix F.6).
 */
internal class ArcProvider {

    /**
     * Adds an arc from (x0, y0) to (x, y) to the path.
     *
     * @param rx the x radius, @param ry the y radius, both taken as absolute values and enlarged
     * when too small to reach the end point
     * @param xAxisRotation the rotation of the ellipse in degrees
     * @param largeArcFlag non-zero for the larger of the two possible arcs
     * @param sweepFlag non-zero for the arc drawn in the positive-angle direction
     */
    fun arcTo(path: Path, x0: Float, y0: Float, rx: Float, ry: Float, xAxisRotation: Float, largeArcFlag: Float, sweepFlag: Float, x: Float, y: Float) {
        if (x0 == x && y0 == y) {
            return
        }
        var radiusX = abs(rx.toDouble())
        var radiusY = abs(ry.toDouble())
        if (radiusX == 0.0 || radiusY == 0.0) {
            path.lineTo(x, y)
            return
        }
        val phi = Math.toRadians(xAxisRotation.toDouble())
        val cosPhi = cos(phi)
        val sinPhi = sin(phi)

        // Step 1: the start point in the ellipse's own axes
        val dx2 = (x0 - x) / 2.0
        val dy2 = (y0 - y) / 2.0
        val x1p = cosPhi * dx2 + sinPhi * dy2
        val y1p = -sinPhi * dx2 + cosPhi * dy2

        // Radii too small to span the two points are scaled up
        val lambda = (x1p * x1p) / (radiusX * radiusX) + (y1p * y1p) / (radiusY * radiusY)
        if (lambda > 1) {
            radiusX *= sqrt(lambda)
            radiusY *= sqrt(lambda)
        }

        // Step 2: the center in the ellipse's own axes
        val sign = if ((largeArcFlag != 0f) == (sweepFlag != 0f)) -1.0 else 1.0
        val numerator = radiusX * radiusX * radiusY * radiusY - radiusX * radiusX * y1p * y1p - radiusY * radiusY * x1p * x1p
        val denominator = radiusX * radiusX * y1p * y1p + radiusY * radiusY * x1p * x1p
        val coefficient = sign * sqrt((numerator / denominator).coerceAtLeast(0.0))
        val cxp = coefficient * radiusX * y1p / radiusY
        val cyp = -coefficient * radiusY * x1p / radiusX

        // Step 3: the center in user space
        val cx = cosPhi * cxp - sinPhi * cyp + (x0 + x) / 2.0
        val cy = sinPhi * cxp + cosPhi * cyp + (y0 + y) / 2.0

        // Step 4: the start angle and the sweep
        val startAngle = angle(1.0, 0.0, (x1p - cxp) / radiusX, (y1p - cyp) / radiusY)
        var sweepAngle = angle((x1p - cxp) / radiusX, (y1p - cyp) / radiusY, (-x1p - cxp) / radiusX, (-y1p - cyp) / radiusY) % (2 * PI)
        if (sweepFlag == 0f && sweepAngle > 0) {
            sweepAngle -= 2 * PI
        } else if (sweepFlag != 0f && sweepAngle < 0) {
            sweepAngle += 2 * PI
        }

        // Path.arcTo draws axis-aligned ovals, so the arc is drawn unrotated around the center and
        // then rotated into place.
        val arc = Path()
        arc.arcTo(
            RectF((cx - radiusX).toFloat(), (cy - radiusY).toFloat(), (cx + radiusX).toFloat(), (cy + radiusY).toFloat()),
            Math.toDegrees(startAngle).toFloat(),
            Math.toDegrees(sweepAngle).toFloat(),
            true
        )
        if (xAxisRotation != 0f) {
            val matrix = android.graphics.Matrix()
            matrix.setRotate(xAxisRotation, cx.toFloat(), cy.toFloat())
            arc.transform(matrix)
        }
        path.addPath(arc)
        path.lineTo(x, y)
    }

    private fun angle(ux: Double, uy: Double, vx: Double, vy: Double): Double =
        atan2(ux * vy - uy * vx, ux * vx + uy * vy)
}
