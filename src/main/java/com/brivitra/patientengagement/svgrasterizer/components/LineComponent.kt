/*
 * Builds the path for an SVG line: a move to (x1, y1), then one straight segment to (x2, y2),
 * paired with null. Each read of drawPath creates a new Path.
 */
package com.brivitra.patientengagement.svgrasterizer.components

import android.graphics.Path

/** An SVG Line Component */
class LineComponent(id: String?, val x1: Float, val y1: Float, val x2: Float, val y2: Float, attributes: PresentationAttributes): PresentationAttributeSVGComponent(id, attributes) {

    /** Draws itself onto a path object */
    override val drawPath: Pair<Path?, String?>
        get() {
            val drawPath = Path()
            drawPath.moveTo(x1, y1)
            drawPath.lineTo(x2, y2)
            return Pair<Path?, String?>(drawPath, null)
        }
}
